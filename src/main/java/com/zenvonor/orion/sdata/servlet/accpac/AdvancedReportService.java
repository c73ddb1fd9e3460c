package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ServiceField;

/**
 * 
 * The report service that solely IS applicable to the Accpac advanced product. In other words,
 * this service does not carry SObject/Accpac-ness.
 */
public class AdvancedReportService extends ReportService {

    /**
     * The correct led to the installed reports selection list fields.
     */
    private final ServiceField installedReportsListField;

    /**
     * Constructor that assigns the context and its data members.    
     * @param applicationContext The application context origin.
     * @param resourceContext The resource context.
     * @param resource The resource name.
     * @param service The service name.
     * @param viewSet The sdata view set.
     */
    public AdvancedReportService(
            ApplicationContext applicationContext,
            ResourceContextImpl resourceContext,
            Resource resource,
            Service service,
            SDataViewSet viewSet) {
        super(applicationContext, resourceContext, resource, service, viewSet);
        
        // The first two characters of the report name are used as the prefix passed to
        // getInstalledReports. A name shorter than two characters throws
        // StringIndexOutOfBoundsException.
        installedReportsListField = 
                getReport().getInstalledReportsListField(
                        resourceContext.getAccpacProgram().getInstalledReports(
                                service.getReportName().substring(0, 2)));
        
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.accpac.ReportService
     *                                        #getReportFileField()
     */
    @Override
    protected ServiceField getReportFileField() {
        // The field is computed once in the constructor, so later changes to the installed reports
        // are not picked up.
        return installedReportsListField;
    }
}
