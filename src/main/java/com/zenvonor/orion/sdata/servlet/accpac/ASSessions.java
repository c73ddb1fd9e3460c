package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.ServiceOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * <b>ASSessions<b><br>
 * 
 * This implements the ResourceKind asSessions.
 * <p>
 * <blockquote>
 * 
 * <TABLE border="1">
 * <TR>
 * <TD>PutResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>PostResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>DeleteResource</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>GetScript (inactive)</TD>
 * <TD>N</TD>
 * </TR>
 * <TR>
 * <TD>Service</TD>
 * <TD>Y</TD>
 * </TR>
 * </TABLE>
 * 
 * </blockquote>
 * <p>
 * This ResourceKind supports service operations to open and close a session,
 * to open and close a CRM session, and to ping.
 */
public final class ASSessions implements ResourceKind
{

    /** List of supported operations. */
    private final List<BaseServiceOperation> operationList;

    /** store the context in this. */
    private final SystemResourceContext context;

    /**
     * Constructor
     * 
     * @param applicationContext
     * @param context
     */
    public ASSessions(final ApplicationContext applicationContext,
            final SystemResourceContext context)
    {
        this.context = context;
        operationList = new ArrayList<BaseServiceOperation>();
        // The order of this list sets the order of entries in the service list and which match
        // wins in getServiceOperation.
        operationList.add(new OpenSessionOperation(this.context));
        operationList.add(new CloseSessionOperation());
        operationList.add(new OpenCRMSessionOperation(this.context));
        operationList.add(new CloseCRMSessionOperation());
        operationList.add(new PingOperation());
    }

    @Override
    public ResourceResponse handleRequest(final SDataRequest request,
            final AsyncStatusListener listener)
    {
        // A service list request is answered before any operation lookup, so it never reaches
        // operationIs.
        if (request.isServiceListRequest())
        {
            return getServiceList(request);
        }

        if (request.isServiceRequest())
        {
            final ServiceOperation operation = getServiceOperation(request);
            if (operation != null)
            {
                return operation.handleRequest(request, listener);
            }
        }

        // A service request naming no known operation also gets 400, just like any non-service
        // request.
        return new ResourceResponseImpl(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * Builds a service list for the list of supported operations.
     * 
     * @param request
     * @return the service list.
     */
    private ResourceResponse getServiceList(final SDataRequest request)
    {
        final String idBase = request.getFullURL() + '/';
        final List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();
        for (final ServiceOperation op : operationList)
        {
            // Each operation's id is the request URL plus "/" and its name, and its description is
            // reused for both title and summary.
            list.add(SDataResponseEntry.newIntermediateEntry(Category.operation,
                    idBase + op.getName(), op.getDescription(),
                    op.getDescription() + " operation"));
        }
        return new ResourceResponseImpl(new SDataResponseFeed(list, null,
                request.getFullURL(), request.getFullURL(), null,
                Category.service), HttpServletResponse.SC_OK);
    }

    /**
     * Determine what operation to service.
     * 
     * @param request
     *            the request
     * @return the operation to perform
     */
    private ServiceOperation getServiceOperation(final SDataRequest request)
    {
        for (final BaseServiceOperation op : operationList)
        {
            if (operationIs(request, op.getName()))
            {
                return op;
            }
        }
        return null;
    }

    /**
     * Determine if the request is for a specified operation.
     * 
     * @param request
     *            the request
     * @param operation
     *            the operation
     * @return true is this request is for this operation
     */
    private static boolean operationIs(final SDataRequest request,
            final String operation)
    {
        // The request must have at least three resource elements, or get throws; the operation
        // name is matched against the first and third element names joined together.
        final String resourceName = request.getResourceElements().get(0)
                .getName();
        final String operationName = request.getResourceElements().get(2)
                .getName();
        // The match ignores ASCII case only, so "ASSESSIONSOPEN" and "asSessionsopen" compare
        // equal.
        return ASCIIComparer.equalsIgnoreCase(resourceName
                + operationName, operation);
    }

    @Override
    public void shutdown()
    {
        for (final ServiceOperation op : operationList)
        {
            // Every operation is shut down, even those never used.
            op.shutdown();
        }
    }

    @Override
    public String getInstance()
    {
        // The instance id is the hash code in decimal, so it is not guaranteed to be unique across
        // instances.
        return Integer.valueOf(hashCode()).toString();
    }

    @Override
    public String getName()
    {
        return "asSessions";
    }
}
