/*
 * Turns an SData service request into a generated report and replies with a URL where the output
 * can be fetched. The payload is split into a report file name, an output format and the remaining
 * name/value pairs, which become report parameters; a blank file name or an unknown format falls
 * back to the service defaults. execute opens the report, applies the parameters, exports or
 * previews it, closes it, and then stores the URL in the responseURL field. A single ServiceReport
 * built in the constructor is used by the template fields, by every execute call and by shutdown.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.RandomGUID;
import com.zenvonor.accpac.sm.ReportExportFormat;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource service that creates a report instance based on the resource filters
 * and content.
 */
public class ReportService extends BaseService {

    /**
     * Opened and closed around each execute call; between calls, the template fields read its
     * default file and parameter fields.
     */
    private final ServiceReport      report;

    public ReportService(final ApplicationContext applicationContext,
                         final ResourceContextImpl resourceContext,
                         final Resource resource,
                         final Service service,
                         final SDataViewSet viewSet) {
        super(applicationContext, resourceContext, resource, service, viewSet);
        // Built from the service's report name, the context's program and the resource; nothing is
        // opened here.
        report = new ServiceReport(service.getReportName(), resourceContext.getAccpacProgram(), resource, service);
    }

    @Override
    protected List<ServiceField> createRequestFields(final SDataRequest request) {
        final List<ServiceField> list = new ArrayList<ServiceField>();
        // Request fields are exactly the template fields: file, format, then the report
        // parameters.
        list.addAll(createTemplateFields(request));
        return list;
    }

    @Override
    protected List<ServiceField> createResponseFields(final SDataRequest request) {
        final List<ServiceField> list = new ArrayList<ServiceField>();
        // execute finds this field by name, ignoring case, to store the URL; a subclass that
        // renames it gets no URL filled in.
        list.add(new ServiceFieldString("responseURL", "Response URL", true));
        return list;
    }

    @Override
    protected List<ServiceField> createTemplateFields(final SDataRequest request) {
        final List<ServiceField> list = new ArrayList<ServiceField>();
        // The default value shown is the report's current file, which is also what
        // getReportParamValues falls back to.
        list.add(getReportFileField());
        list.add(ServiceReport.getReportFormatField());
        list.addAll(report.getServiceFields());
        return list;
    }

    @Override
    protected List<ServiceField> execute(final SDataResourceElement payload, final SDataRequest request, final AsyncStatusListener listener) {
        final ReportParamValues reportParamValues = getReportParamValues(payload);
        // Order matters: getResponseUrl exports or previews the opened report, so it must run
        // after the parameters are set and before close.
        report.open(reportParamValues.getReportFile());
        report.setParametersValue(reportParamValues.getReportElements());
        final String responseUrl = getResponseUrl(reportParamValues, request);
        report.close();
        final List<ServiceField> list = createResponseFields(request);
        // The null and empty checks only matter when an override of createResponseFields returns
        // no fields.
        if (list != null && !list.isEmpty()) {
            for (final ServiceField serviceField : list) {
                if (serviceField.getName().equalsIgnoreCase("responseURL")) { //$NON-NLS-1$
                    serviceField.setValue(responseUrl);
                }
            }
        }
        return list;
    }

    @Override
    public void shutdown() {
        if (report != null) {
            // There is no try/finally in execute, so a report left open by an exception there is
            // released here, before base shutdown.
            report.close();
        }
        super.shutdown();
    }

    protected ServiceReport getReport() {
        return this.report;
    }

    protected ServiceField getReportFileField() {
        return new ServiceFieldString("reportFile", //$NON-NLS-1$
                "Report File Name", false, report.getReportFile()); //$NON-NLS-1$
    }

    /**
     * Keys match case-insensitively, and a repeated key keeps its last value. Example:
     * reportFile="  ", reportOutput="html", CUSTID="1200" gives the default file, REPORT_PREVIEW
     * and one parameter CUSTID=1200. A null payload yields all defaults and an empty parameter
     * element.
     */
    protected ReportParamValues getReportParamValues(final SDataResourceElement payload) {
        String reportFile = "";
        ReportExportFormat reportFormat = null;
        final List<SDataResourceElement> contentReport =  new ArrayList<SDataResourceElement>();
        if (payload != null) {
            for (final SDataResourceElement elem : payload.getContents()) {
                final String name = elem.getName();
                final String value = elem.getValue();
                if (name.equalsIgnoreCase("reportFile")) { //$NON-NLS-1$
                    reportFile = value;
                }
                else if (name.equalsIgnoreCase("reportOutput")) { //$NON-NLS-1$
                    // Only PDF and RTF are recognised; any other value leaves the format null,
                    // which later becomes preview.
                    if (value.equalsIgnoreCase("PDF")) { //$NON-NLS-1$
                        reportFormat = ReportExportFormat.PDF;
                    }
                    else if (value.equalsIgnoreCase("RTF")) { //$NON-NLS-1$
                        reportFormat = ReportExportFormat.RTF;
                    }
                }
                else {
                    contentReport.add(new SDataResourceElement(name, value));
                }
            }
        }
        // A whitespace-only name counts as blank here.
        if (reportFile == null || reportFile.trim().isEmpty()) {
            reportFile = report.getReportFile();
        }
        if (reportFormat == null) {
            reportFormat = ServiceReport.REPORT_PREVIEW;
        }
        // All parameters are wrapped under one element named "report".
        return new ReportParamValues(reportFile, reportFormat, new SDataResourceElement("report", contentReport));
    }

    private String getResponseUrl(final ReportParamValues reportParamValues, final SDataRequest request) {
        String responseUrl;
        // The random GUID gives each run a distinct file name or viewer ID, so repeated runs of
        // the same report do not collide.
        String exportFileName = report.getReportName() + "-" + new RandomGUID().toString(); //$NON-NLS-1$
        final ReportExportFormat reportFormat = reportParamValues.getReportFormat();
        // Example: a report named Orders with RTF is written as Orders-<guid>.RTF in the reports
        // directory and served from <webapp>/reports/. Every other format goes to the preview
        // branch, which uses the name without an extension.
        if ((reportFormat == ReportExportFormat.PDF) || (reportFormat == ReportExportFormat.RTF)) {
            final String extension = (reportFormat == ReportExportFormat.RTF) ? "RTF" : "PDF"; //$NON-NLS-1$
            exportFileName = exportFileName + "." + extension;
            report.export(reportFormat, getApplicationContext().getReportsDirectory(), exportFileName);
            responseUrl = request.getWebappURL() + '/' + ("reports") + '/' + exportFileName; //$NON-NLS-1$
        }
        else {
            report.preview(request, exportFileName);
            responseUrl = request.getWebappURL() + "/ReportViewer.jsp?reportID=" + exportFileName; //$NON-NLS-1$
        }
        return responseUrl;
    }

    /**
     * An immutable result of parsing the payload, passed from getReportParamValues to execute and
     * getResponseUrl.
     */
    protected static class ReportParamValues {
        private final String reportFile;
        private final ReportExportFormat reportFormat;
        private final SDataResourceElement reportElements;

        ReportParamValues(final String reportFile, final ReportExportFormat reportFormat, final SDataResourceElement reportElements) {
            this.reportFile = reportFile;
            this.reportFormat = reportFormat;
            this.reportElements = reportElements;
        }

        String getReportFile() {
            return reportFile;
        }

        ReportExportFormat getReportFormat() {
            return reportFormat;
        }

        SDataResourceElement getReportElements() {
            return reportElements;
        }
    }
}
