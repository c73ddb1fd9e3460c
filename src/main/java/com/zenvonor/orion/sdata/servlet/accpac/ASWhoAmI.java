package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.GUIDMap;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * <b>ASWhoAmI</b>
 */
public final class ASWhoAmI implements ResourceKind
{

    /**
     * Constructor for the resource kind.
     * 
     * @param applicationContext
     *            the application context for instantiation provider
     * @param resourceContext
     *            the resource context
     */
    public ASWhoAmI(final ApplicationContext applicationContext,
            final ResourceContext resourceContext)
    {
    }

    @Override
    public ResourceResponse handleRequest(final SDataRequest request,
            final AsyncStatusListener listener)
    {
        // A session with no known program GUID gets 404 rather than an empty entry.
        final String accpacProgramGUID = getAccpacProgramGUID(request);
        if (accpacProgramGUID != null)
        {
            // The GUID map entry is cast to Program; a GUID that maps to nothing also gets 404.
            final Program program = (Program) GUIDMap.getInstance()
                    .getOfGUID(accpacProgramGUID);
            if (program != null)
            {
                return new ResourceResponseImpl(new SDataResponseEntry(result(program), null,
                        "CurrentSession"), HttpServletResponse.SC_OK);
            }
        }
        return new ResourceResponseImpl(HttpServletResponse.SC_NOT_FOUND);
    }

    /**
     * Get the program GUID associated with the session in use. The program GUID
     * is first looked for in the HTTP Session using the session ID from the
     * request. If it is not there, it is then looked for under the session ID
     * in the {@link CRMSessionMap}. If found, it will be moved into the current
     * HTTP Session.
     * 
     * @param request
     *            The request to extract the session ID from
     * @return The GUID, or null if not found
     */
    private String getAccpacProgramGUID(final SDataRequest request)
    {
        // The session ID is the key of the first resource element, not a header or cookie.
        final String sessionID = request.getResourceElements().get(0).getKey();
        final HttpSessionMap session = HttpSessionMap.getInst(request.getHttpSession());
        // The HTTP session is checked first, so the CRM map is only used when this session lacks
        // the GUID.
        final String programGUID = session.get(sessionID);
        if (programGUID != null)
        {
            return programGUID;
        }
        // The CRM map may not exist yet; then there is nothing to transfer and null is returned.
        final CRMSessionMap map = CRMSessionMap.getExistingInstance();
        if (map == null)
        {
            return null;
        }
        // The lookup also moves the GUID into this HTTP session, so later requests find it on the
        // first check.
        return map.getAndTransfer(sessionID, request.getHttpSession());
    }

    /**
     * Create an SDataResourceElement that contains information about the
     * current session.
     * 
     * @param program
     *            the program instance
     * @return An SDataResourceElement to add to the SDataResponseEntry
     */
    private static SDataResourceElement result(final Program program)
    {
        final List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
        final Session session = program.getSession();
        contents.add(new SDataResourceElement("userID", session.getUserID()));
        // The session date is formatted in SData date form instead of the raw date value.
        contents.add(new SDataResourceElement("sessionDate", SDataHelper.getSDataDate(session
                .getSessionDate())));
        return new SDataResourceElement("asWhoAmI", contents, null, null);
    }

    @Override
    public void shutdown()
    { /* Intentionally Blank */
    }

    @Override
    public String getInstance()
    {
        return Integer.valueOf(hashCode()).toString();
    }

    @Override
    public String getName()
    {
        return "asWhoAmI";
    }
}
