/*
 * Runs a service call that takes an application ID and version from the payload and returns that
 * application's license status as a single STATUS field. execute gathers both inputs, asks the
 * program's session for the status, and writes its ordinal into the response fields built by
 * createResponseFields. The request and response field lists, and the presentation table that
 * pairs each status code with its name, describe the service's inputs and outputs to callers.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.LicenseStatus;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.MalformedPayloadException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldPresentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the license status for a given application.
 *
 */
public class LicenseStatusService extends BaseService {

    private static final String ID = "ID";
    private static final String VERSION = "VERSION";
    private static final String STATUS = "STATUS";

    /**
     * Constructor for LicenseStatusService.
     * @param applicationContext the application context.
     * @param resourceContext the current resource context.
     * @param resource the resource.
     * @param service the service.
     * @param viewSet the view set.
     */
    public LicenseStatusService(ApplicationContext applicationContext, ResourceContextImpl resourceContext,
            Resource resource, Service service, SDataViewSet viewSet) {
        super(applicationContext, resourceContext, resource, service, viewSet);
    }

    @Override
    protected List<ServiceField> execute(final SDataResourceElement payload, final SDataRequest request,
            final AsyncStatusListener listener) {
        String appID = null;
        String appVersion = null;

        // Field names match case-insensitively; if a name repeats, the last value wins, and a null
        // value leaves that input unset.
        for (final SDataResourceElement elem : payload.getContents())
        {
            final String name = elem.getName();
            final String value = elem.getValue();

            if (name.equalsIgnoreCase(ID))
            {
                appID = value;
            }

            if (name.equalsIgnoreCase(VERSION))
            {
                appVersion = value;
            }
        }

        // ID is checked before VERSION, so a payload missing both reports only ID.
        if (appID == null)
        {
            throw new MalformedPayloadException(String.format("The request field for %s is not set.", ID));
        }

        if (appVersion == null)
        {
            throw new MalformedPayloadException(String.format("The request field for %s is not set.", VERSION));
        }

        // Same session lookup as LicenseStatusResourceKind; a null status becomes not found.
        final LicenseStatus status = this.getResourceContext().getAccpacProgram().getSession().getLicenseStatus(appID, appVersion);

        if (null == status)
        {
            throw new NotFoundException("The requested resource or property is not found");
        }


        // The response list is built fresh on each call, so setting STATUS here never alters a
        // list held elsewhere.
        final List<ServiceField> list = this.createResponseFields(request);

        if (list != null && !list.isEmpty())
        {
            for (ServiceField serviceField: list) {
                // Only the STATUS field gets the value, written as the ordinal in decimal, for
                // example "0" for the first enum constant.
                if (serviceField.getName().equalsIgnoreCase(STATUS))
                {
                    serviceField.setValue(Integer.valueOf(status.ordinal()).toString());
                }
            }
        }

        return list;
    }

    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request) {
        List<ServiceField> list = new ArrayList<ServiceField>();
        list.add(new ServiceField(ID));
        list.add(new ServiceField(VERSION));
        return list;
    }

    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request) {
        List<ServiceField> list = new ArrayList<ServiceField>();
        // STATUS is declared as a SHORT field with the presentation table below attached, so
        // clients can map its code to a name.
        list.add(new ServiceField(STATUS, STATUS, true, ServiceField.ServiceFieldType.SHORT, this.getLicenseStatusPresentationList()));
        return list;
    }

    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request) {
        // This service offers no template fields.
        return null;
    }

    /*
     * Fill up the license status presentation table using the LicenseStatus enumeration. The ordinal value
     * is transmitted to the client when the LicenseStatus field is accessed. This is consistent with the resource
     * kind.
     */
    private List<ServiceFieldPresentItem> getLicenseStatusPresentationList() {
        // Each item pairs an ordinal string with the constant's toString text, for example the
        // ordinal of Expired with "Expired"; only OK, NotKnown and Expired are listed, in that
        // order.
        List<ServiceFieldPresentItem> presentsList = new ArrayList<ServiceFieldPresentItem>();
        presentsList.add(new ServiceFieldPresentItem(Integer.valueOf(LicenseStatus.OK.ordinal()).toString(),
                LicenseStatus.OK.toString()));
        presentsList.add(new ServiceFieldPresentItem(Integer.valueOf(LicenseStatus.NotKnown.ordinal()).toString(),
                LicenseStatus.NotKnown.toString()));
        presentsList.add(new ServiceFieldPresentItem(Integer.valueOf(LicenseStatus.Expired.ordinal()).toString(),
                LicenseStatus.Expired.toString()));
        return presentsList;
    }
}
