package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Company;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;

import java.util.ArrayList;
import java.util.List;

/**
 * The CompanyInfo service class retrieves the company information.
 */
public class CompanyInfoService extends BaseService
{
    /**
     * The company object from which to read company information.
     */
    private Company company;

    /**
     * Constructs and initializes the company info service.
     * @param applicationContext The application context.
     * @param resourceContext The resource context.
     * @param resource The associated resource.
     * @param service The associated service.
     * @param viewSet The SData view set.
     */
    public CompanyInfoService(ApplicationContext applicationContext, ResourceContextImpl resourceContext, Resource resource, Service service, SDataViewSet viewSet)
    {
        // The base class must be built first; the company is then read from the same resource
        // context.
        super(applicationContext, resourceContext, resource, service, viewSet);

        /* Save the company object */
        this.company = resourceContext.getAccpacProgram().getCompany();
    }

    /**
     * Creates and returns a list of company information.
     * @param payload The requesting record data set.
     * @param request The requesting SData request object.
     * @param listener The listener used to track when the operation is complete.
     * @return A list of service fields that were filled in with the company information.
     * @see BaseService#execute
     */
    @Override
    protected List<ServiceField> execute(SDataResourceElement payload, SDataRequest request, AsyncStatusListener listener)
    {
        // The response fields already hold the company values, so no input is read and the payload
        // is ignored.
        return createResponseFields(request);
    }

    /**
     * There are no request criteria for this service.
     * @param request The requesting SData request object.
     * @return null since no request fields are supported.
     * @see BaseService
     */
    @Override
    protected List<ServiceField> createRequestFields(SDataRequest request)
    {
        return null;
    }

    /**
     * Creates the response service field structures and fills it in with the company information.
     * @param request The requesting SData request object.
     * @return A list of ServiceField objects filled in with company data information.
     * @see BaseService#createResponseFields
     */
    @Override
    protected List<ServiceField> createResponseFields(SDataRequest request)
    {
        /* Setup the array of service fields */
        List<ServiceField> list = new ArrayList<ServiceField>();
        // These field values are read fresh from the company every time response fields are built.
        list.add(new ServiceFieldString("OrgID", "Organization ID", true, company.getOrgID()));
        list.add(new ServiceFieldString("CompanyName", "Company Name", true, company.getName()));
        list.add(new ServiceFieldString("HomeCurrency", "Home Currency", true, company.getHomeCurrency()));
        // The boolean is sent as its string form, "true" or "false".
        list.add(new ServiceField("MultiCurrency", "Multi Currency", true,
                                  ServiceField.ServiceFieldType.BOOLEAN, String.valueOf(company.isMulticurrency())));

        return list;
    }

    /**
     * Creates the template service field structures for the company information as needed.
     * @param request The requesting SData request object.
     * @return null since no template fields are supported.
     * @see BaseService
     */
    @Override
    protected List<ServiceField> createTemplateFields(SDataRequest request)
    {
        return null;
    }
}
