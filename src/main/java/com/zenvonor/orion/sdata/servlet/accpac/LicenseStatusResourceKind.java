/*
 * Serves a read-only resource kind that reports an application's license status, looked up by ID
 * and version through the session of the current program. handleRequest answers the schema special
 * request with a fixed file, sends GET to doGet, and rejects other methods and other special
 * requests. doGet splits the key of the last URL element into ID and version, queries the session,
 * and getResponseData builds one entry with ID, VERSION and STATUS fields. Program errors raised
 * during a request are moved into the request diagnostics on the way out.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.LicenseStatus;
import com.zenvonor.accpac.sm.Session;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.FileSchema;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.NotSupportedHttpMethodException;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseStatusResourceKind implements ResourceKind {

    private static final Logger logger = LoggerFactory.getLogger(LicenseStatusResourceKind.class);

    private static final String LICENSESTATUS_XSD_FILENAME = "licensestatus.xsd";

    /**
     * Cast in the constructor, so a ResourceContext of another class fails there with
     * ClassCastException.
     */
    private final ResourceContextImpl context;
    private final ApplicationContext applicationContext;
    /**
     * Taken once at construction, so every request handled by this object uses that same session.
     */
    private final Session session;

    /**
     * Constructor for LicenseStatusResourceKind.
     * @param applicationContext the application context.
     * @param context the current context.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public LicenseStatusResourceKind(final ApplicationContext applicationContext, final ResourceContext context) {
        this.context = (ResourceContextImpl)context;
        this.applicationContext = applicationContext;
        this.session = this.context.getAccpacProgram().getSession();
    }

    @Override
    public String getName() {
        return "licensestatus";
    }

    private String getPluralName() {
        return "licensestatuses";
    }

    @Override
    public ResourceResponse handleRequest(final SDataRequest request, final AsyncStatusListener statusListenter) {

        assert null != context;

        try
        {
            // Errors already pending on the program are logged and cleared first, so the finally
            // block reports only errors raised while handling this request.
            AccpacHelper.logAndClearErrors(logger, context.getAccpacProgram().getErrors());

            if (request.isSpecialRequest())
            {
                if(!request.isSchemaRequest())
                {
                    throw new MalformedURLException("The special request is not applicable to the specified resource");
                }
                // The schema comes from licensestatus.xsd under the "system" folder of the
                // application's schema directory, not from a view.
                String filename = SDataHelper.createFilePath(applicationContext.getSchemaDirectory(), "system", LICENSESTATUS_XSD_FILENAME);
                return new SchemaResponse(new FileSchema(filename));
            }

            // Only GET has a case; any other method leaves the switch and reaches the
            // unsupported-method exception below.
            switch (request.getMethod())
            {
                case GET:
                    return doGet(request);
            }

            // The specified method is not supported
            throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
        }
        finally
        {
            // Runs on success and on every exception, so diagnostics are attached even when a
            // malformed or not-found error is thrown.
            request.getSDataDiagnoses().addAll(AccpacHelper.logAndMoveErrors(logger, context.getAccpacProgram().getErrors()));
        }
    }

    private ResourceResponse doGet(SDataRequest request)
    {
        final List<ResourceElement> elements = request.getResourceElements();
        // Only the last path element carries the key; the list must hold at least one element or
        // get throws.
        final ResourceElement element = elements.get(elements.size() - 1);

        // A navigation after the key makes the URL malformed
        if (element.getNavigation() != null)
        {
            throw new MalformedURLException();
        }

        final String resourceKey = element.getKey();
        // The key must decode to exactly two parts, ID then version; a key with one or three
        // parts, or one that decodes to null, is malformed.
        final String [] idParts = SDataKey.fromSDataForm(resourceKey);

        if (idParts == null || idParts.length != 2)
        {
            // The key must consist of the ID and the VERSION
            throw new MalformedURLException();
        }

        // A null status from the session is reported as not found rather than as an empty entry.
        final LicenseStatus status = session.getLicenseStatus(idParts[0], idParts[1]); //ID, VERSION

        if (null == status)
        {
            throw new NotFoundException("The requested resource or property is not found");
        }

        return new ResourceResponseImpl(getResponseData(idParts, status), HttpURLConnection.HTTP_OK);
    }

    private SDataResponseEntry getResponseData(final String[] idPatts, final LicenseStatus status)
    {
        // The Resource is filled only to carry the kind's name into the returned element.
        final Resource resource = new Resource();
        resource.setName(getName());
        resource.setPluralName(getPluralName());
        final List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();
        fields.add(new SDataResourceElement("ID", idPatts[0]));
        fields.add(new SDataResourceElement("VERSION", idPatts[1]));
        // STATUS is the enum ordinal in decimal, so a status with ordinal 2 is sent as "2";
        // LicenseStatusService uses the same codes.
        fields.add(new SDataResourceElement("STATUS", Integer.valueOf(status.ordinal()).toString()));
        // The ID part also serves as the entry key, so two versions of one application share the
        // same key value.
        return new SDataResponseEntry(new SDataResourceElement(resource.getName(), fields, idPatts[0],null), null, idPatts[0]);
    }


    @Override
    public void shutdown() {
        // No Action
    }

    @Override
    public String getInstance() {
        // The instance id is this object's hash code in decimal, so it tells objects apart only as
        // far as their hash codes differ.
        return Integer.valueOf(hashCode()).toString();
    }

}
