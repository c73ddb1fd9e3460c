package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.MeterEventListener;
import com.zenvonor.accpac.sm.ViewFields;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;

import java.util.ArrayList;
import java.util.List;

/**
 * A service defined on Accpac that is associated with an
 * {@link com.zenvonor.accpac.sm.View Accpac View}.
 */
public class ViewProcessService extends BaseService {

    /**
     * The view representing the service.
     */
    protected final SDataView view;

    /**
     * The full constructor
     *
     * @param context The application context
     * @param resourceContext The resource context
     * @param resource The resource
     * @param service The service
     * @param viewSet The view set
     */
    public ViewProcessService(ApplicationContext context,
                              ResourceContextImpl resourceContext,
                              Resource resource,
                              Service service,
                              SDataViewSet viewSet) {
        
        // The super constructor must run first because getSDataView relies on the service,
        // resource and view set it stores.
        super(context, resourceContext, resource, service, viewSet);

        /* There are two ways a view can be specified.
           Either on the service, or obtained from the resource.
         */
        view = getSDataView();
        if (view == null) {
            throw new RuntimeException("No view is defined for either the service or the resource");
        }
    }

    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request) {
        assert request != null;
        List<ServiceField> list = new ArrayList<ServiceField>();

        /* If this is a stateless this is a brand new request so
           clear out any existing data from the view.
         */
        if (request.isStatelessRequest()) {
            // Stateless requests carry no state between calls, so leftover record values are
            // cleared before the fields are read.
            view.recordClear();
        }

        if (request.isCommitted()) {
            // The two boolean flags passed to getServiceFields differ between committed and
            // uncommitted requests.
            list.addAll(ServiceHelper.getServiceFields(view, false, false));
        } else {
            list.addAll(ServiceHelper.getServiceFields(view, true, true));
        }

        return list;
    }

    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request) {
        assert request != null;
        List<ServiceField> list = new ArrayList<ServiceField>();

        /* If this is a stateless this is a brand new request so
           clear out any existing data from the view.
         */
        if (request.isStatelessRequest()) {
            view.recordClear();
        }

        /* Process service includes uncommitted changed
           fields that are not read only. System level
           attributes are excluded
         */
        list.addAll(ServiceHelper.getServiceFields(view, true, true));

        return list;
    }

    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request) {
        assert request != null;
        List<ServiceField> list = new ArrayList<ServiceField>();

        /* Get a fresh new view */
        view.recordClear();

        list.addAll(ServiceHelper.getServiceFields(view, false, false));

        return list;
    }

    @Override
    protected List<ServiceField> execute(SDataResourceElement payload, SDataRequest request, AsyncStatusListener listener) {
        assert request != null;

        boolean isStateless = request.isStatelessRequest();

        if (isStateless) {
            view.recordClear();
        }

        // Existing values are only kept as a base when the request is not stateless.
        ServiceHelper.setFieldsValue(view, payload, !isStateless);

        /* Final call to process the service */
        if (request.isCommitted()) {
            MeterEventListener meterListener = null;
            if (listener != null) {
                // Meter progress is scaled from the listener's current percentage up to 98, which
                // leaves headroom for the work after processing.
                meterListener = new MeterListener(listener,
                        listener.getProgress().getProgressPct(),
                        98.0);
            }
            /* Process the service */
            int returnCode = view.process(meterListener);

            // Only a positive return code counts as failure. Zero and negative codes continue to
            // build the response.
            if (returnCode > 0) {
                /* Processing failed */
                throw new RuntimeException(null, null);
            }

            // The response fields are read from the view as process left it (createResponseFields
            // would clear it again on stateless requests).
            List<ServiceField> list = ServiceHelper.getServiceFields(view, true, true);

            /* If response fields are not empty then - populate them */
            if ((list != null) && !list.isEmpty()) {
                ViewFields viewFields = view.getFields();
                for (ServiceField serviceField : list) {
                    // This assumes each service field name is a view field name. An unknown name
                    // makes valueAsString fail.
                    serviceField.setValue(ViewHelper.valueAsString(viewFields.get(serviceField.getName())));
                }
            }
            return list;
            
        } else {
            /* We are on a uncommitted request, so return a populated list of service fields */
            return createRequestFields(request);
        }
    }

    @Override
    public void shutdown() {
        if (view != null) {
            // Only views this service created itself are disposed. The view set's shared view for
            // the resource stays alive.
            if (getViewSet() == null) {
                view.dispose();
            } else if (view != getViewSet().getView(getResource())) {
                view.dispose();
            }
        }
        super.shutdown();
    }

    /**
     * Gets an SData view which can be either explicitly declared or can be
     * the view managed by the surrounding view tree. If the view is explicitly
     * declared then a new SData view is created, which is disposed when
     * this service shuts down.
     *
     * @return An SDataView.
     */
    private SDataView getSDataView() {
        /* There are two ways a view can be specified.
           Either on the service, or obtained from the resource.
         */
        SDataView view = null;
        if ((getService().getViewID() != null) && !getService().getViewID().isEmpty()) {
            // An explicit view ID on the service takes precedence over the resource's view, and
            // the view created here is owned by this service.
            view = new SDataView(getResourceContext().getAccpacProgram(), getService().getViewID(), getResource());
            if (view != null) {
                view.recordClear();
            }
        }

        /* If view is null then a view has not been specified.
           In this case attempt to grab a view from the view set
         */
        if ((view == null) && (getViewSet() != null)) {
            view = getViewSet().getView(getResource());
        }

        return view;
    }
}
