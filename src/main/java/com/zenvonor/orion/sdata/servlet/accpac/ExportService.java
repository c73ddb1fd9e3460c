/*
 * Base for services whose result is a file download. A subclass supplies the data stream and the
 * file name, and execute writes them out through ExportToURL. It answers with two string fields,
 * the resulting URL and the request's session ID. It defines no request or template fields.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ExportService extends BaseService {

    protected static final String EXPORT_RESPONSE_URL = "responseURL";
    protected static final String SESSIONID = "sessionID";

    public ExportService(ApplicationContext applicationContext,
            ResourceContextImpl resourceContext,
            Resource resource,
            Service service,
            SDataViewSet viewSet) {

        super(applicationContext, resourceContext, resource, service, null);
    }

    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request) {
        return null;
    }

    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request) {
        List<ServiceField> list = new ArrayList<ServiceField>();
        // execute passes the values in the same order: the URL first, then the session ID.
        list.add(new ServiceFieldString(EXPORT_RESPONSE_URL, EXPORT_RESPONSE_URL, true));
        list.add(new ServiceFieldString(SESSIONID, SESSIONID, true));
        return list;
    }

    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request) {
        return null;
    }

    @Override
    protected List<ServiceField> execute(SDataResourceElement payload, SDataRequest request,
            AsyncStatusListener listener) {
        // Each abstract method is called once per execute. ExportToURL closes the stream after
        // copying it, so getExportDataStream must hand out a fresh stream on each call.
        String exportURL = ExportToURL.export(getApplicationContext(), getResourceContext(),
                request, getExportDataStream(), getFilename());
        return getResponseFields(request, exportURL, request.getAccpacSessionID());
    }

    protected abstract InputStream getExportDataStream();

    protected abstract String getFilename();
}
