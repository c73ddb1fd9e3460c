/*
 * Wraps a named program report as a service and refuses to build one for a user who is not
 * authorized to run it. It offers fields for choosing the installed report file, the output format
 * (preview, PDF or RTF) and each report parameter. setParametersValue resets all parameters to
 * their defaults and then applies the payload. export renders the report into a file under a
 * directory and replaces any older file, while preview stores a preview token in the HTTP session
 * under the report ID.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.Report;
import com.zenvonor.accpac.sm.ReportExportFormat;
import com.zenvonor.accpac.sm.ReportParamPresentItem;
import com.zenvonor.accpac.sm.ReportParameter;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldPresentItem;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;
import com.zenvonor.orion.sdata.servlet.UnauthorizedException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceReport extends Report{

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceReport.class);
    
    /**
     * The resource and service that this report was created for, kept only so callers can read
     * them back.
     */
    private final Resource resource;
    private final Service service;
   
    public static final String REPORT_FILE_NAME_TAG = "reportFile";
    public static final String REPORT_FILE_NAME_DESC = "Report File Name";    
    
    public static final String REPORT_OUTPUT_FORMAT_NAME = "reportOutput";
    public static final String REPORT_OUTPUT_FORMAT_DESC = "Report Output Format";    
    /**
     * These names are the values of the output format list, and PREVIEW is its default.
     */
    public static final String REPORT_FORMAT_PREVIEW_NAME = "PREVIEW";
    public static final String REPORT_FORMAT_PREVIEW_DESC = "Preview Report";
    public static final String REPORT_FORMAT_PDF_NAME = "PDF";
    public static final String REPORT_FORMAT_PDF_DESC = "Export to PDF";
    public static final String REPORT_FORMAT_RTF_NAME = "RTF";    
    public static final String REPORT_FORMAT_RTF_DESC = "Export to RTF";

    public static final String REPORT_RESPONSE_URL_NAME = "responseURL";
    public static final String REPORT_RESPONSE_URL_DESC = "Response URL";    
    /**
     * Ends in "reportID=", so a report ID can be appended to it.
     */
    public static final String REPORT_VIEWER_NAME = "/ReportViewer.jsp?reportID=";    
    
    public static final ReportExportFormat REPORT_PREVIEW = null;
    
    public ServiceReport(final String reportName, final Program accpacProgram,
            final Resource resource, final Service service) {
        // The authorization check runs after the base report is built, and its failure throws, so
        // no object is returned for an unauthorized user.
        super(accpacProgram, reportName);
        this.resource = resource;
        this.service = service;
        
        if(!Report.isAuthorizedForReport(accpacProgram, reportName)) {
            throw new UnauthorizedException("This User ID is not authorized to run the report: " + reportName);
        }
    }

    public Resource getResource() {
        return this.resource;
    }
    
    public Service getService() {
        return this.service;
    }
    
    /**
     * @return a field listing the installed reports
     */
    public ServiceField getInstalledReportsListField(String[] reportFileNames) {
        List<ServiceFieldPresentItem> presentsList = new ArrayList<ServiceFieldPresentItem>();
        for ( int i = 0, numReports = reportFileNames.length ; i < numReports ; i++ ){
            // Item values keep the extension and display strings drop the last one: "glrpt01.rpt"
            // becomes value "GLRPT01.RPT" and display "GLRPT01". Each name must contain a dot,
            // because lastIndexOf returns -1 otherwise and substring(0, -1) throws.
            String nameWithExt = ASCIIComparer.toUpperCase(reportFileNames[i]);
            String nameWithoutExt = nameWithExt.substring(0, nameWithExt.lastIndexOf('.'));
            presentsList.add(new ServiceFieldPresentItem(nameWithExt, nameWithoutExt));
        }
        // sort installed report names using presentation description (no extension)
        Collections.sort( presentsList, new ServiceFieldPresentItemComparator() );
        
        // The current report file is upper-cased as well, so the selected value matches the item
        // values built above.
        return new ServiceFieldString(REPORT_FILE_NAME_TAG, REPORT_FILE_NAME_DESC, false, presentsList, 
                ASCIIComparer.toUpperCase(getReportFile()));
    }
    
    public static ServiceField getReportFormatField() {    
        List<ServiceFieldPresentItem> presentsList = new ArrayList<ServiceFieldPresentItem>();
        presentsList.add(new ServiceFieldPresentItem(REPORT_FORMAT_PREVIEW_NAME, REPORT_FORMAT_PREVIEW_DESC));
        presentsList.add(new ServiceFieldPresentItem(REPORT_FORMAT_PDF_NAME, REPORT_FORMAT_PDF_DESC)); 
        presentsList.add(new ServiceFieldPresentItem(REPORT_FORMAT_RTF_NAME, REPORT_FORMAT_RTF_DESC)); 

        return new ServiceFieldString(REPORT_OUTPUT_FORMAT_NAME, REPORT_OUTPUT_FORMAT_DESC, false, presentsList, REPORT_FORMAT_PREVIEW_NAME);
    }
    
    /**
     * Fields come out in the order getParameters returns them, one per parameter.
     */
    public List<ServiceField> getServiceFields(){
        List<ServiceField> list = new ArrayList<ServiceField>();
        
        for( Iterator<ReportParameter> iReportParams = getParameters().iterator(); iReportParams.hasNext() ; ){
            final ReportParameter parameter = iReportParams.next();
            list.add(getParameterField(parameter));
            LOGGER.debug("parameter retrieved from report '" + getReportName() + "': " + parameter.getName());
        }
        
        return list;
    }
    
    /**
     * Sets the parameter values in the service
     * @param payload representation containing the new values; when null only
     * the defaults are set.
     */
    public void setParametersValue(final SDataResourceElement payload){
        // Defaults go first, so a parameter missing from the payload does not keep a value from an
        // earlier request.
        setParametersToDefaults();
        
        if(payload != null){
            for(SDataResourceElement elem: payload.getContents()){
                // Every payload element is passed on, with no "uuid" skip like the one in
                // ServiceHelper.setFieldsValue.
                setParameterValue(elem.getName(),elem.getValue());
            }
        }           
    }
    
    /**
     * populate <code>reportFile</code> with binary data from report
     * @param exportFormat PDF or RTF format
     * @param reportFilePath path to save finished report
     * @param reportFileName name of report in specified format
     */
    public void export(ReportExportFormat exportFormat, String reportFilePath, String reportFileName){
        
        // the resulting report in exportFormat and named reportFileName
        File reportFile = createReportFile(reportFilePath, reportFileName);
        
        // The old file must go first, because exportToFile throws when createNewFile finds an
        // existing file.
        if(reportFile.exists()){
            if(!reportFile.delete()){
                throw new RuntimeException("failed to delete pre-existing report output file");
            }
        }
        
        try {
            // The checked IOException is wrapped in an unchecked exception, so callers do not have
            // to declare it.
            exportToFile(exportFormat, reportFile);
        } catch (IOException e) {
            throw new RuntimeException("while exporting the report", e);
        }
   }

    /**
     * put preview token into HttpSession
     * @param request current SData request
     * @param reportID used for preview token session attribute
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings( value="J2EE_STORE_OF_NON_SERIALIZABLE_OBJECT_INTO_SESSION", 
            justification="we do not support serilizing sessions")
    public void preview(SDataRequest request, String reportID){
        // The token is stored under reportID, so the viewer must later look it up with the same
        // ID, and a missing session throws.
        HttpSession session = request.getHttpSession();
        
        if(session != null){
            session.setAttribute(reportID, getPreviewToken());            
        } else {
            throw new RuntimeException("failed to get the HTTP Session");
        }
    }
       
    /**
     * ouput report into specified file
     * @param exportFormat format of the exported report
     * @param reportFile should be of a proper file name extension
     * @throws IOException if output failed
     */
    private void exportToFile (ReportExportFormat exportFormat, File reportFile) throws IOException {
        
        // Fails if the file appeared again after export deleted it.
        if(!reportFile.createNewFile()){
            throw new RuntimeException("failed to create report output file");
        }
         
        // The cast assumes export hands back a ByteArrayInputStream, whose available() is the full
        // remaining length. The buffer therefore holds the whole report, and the loop usually
        // writes it in a single pass.
        ByteArrayInputStream reportFileInputStream = (ByteArrayInputStream) export(exportFormat);
        
        byte[] buffer = new byte[reportFileInputStream.available()];  

        FileOutputStream reportFileOutputStream;
        reportFileOutputStream = null;
        try {
            reportFileOutputStream = new FileOutputStream(reportFile);
            int bytesRead = 0;
            
            // For an empty report available() is 0 and the first read already returns -1, so an
            // empty file is left.
            while ((bytesRead = reportFileInputStream.read(buffer)) != -1) {  
                reportFileOutputStream.write(buffer, 0, bytesRead);  
            }

        } finally {
            // The nested finally blocks close the output even when flush throws, and close the
            // input even when closing the output throws.
            try {
                if (reportFileOutputStream != null) {
                    try {
                        reportFileOutputStream.flush();
                    } finally {
                        reportFileOutputStream.close();
                    }
                }
            } finally {
                reportFileInputStream.close();
            }
        }
    }

    /**
     * @param reportFilePath exports to this path
     * @param reportFileName   should be PDF or RTF
     * @return File with given path and name
     */
    private  static File createReportFile(String reportFilePath, String reportFileName) {
        // mkdir creates only the last directory, so the parent of reportFilePath must already
        // exist or this throws.
        File reportDir = new File(reportFilePath);
        File reportFile = new File(reportDir, reportFileName);

        if (!reportDir.exists()) {
            if(!reportDir.mkdir()) {
                throw new RuntimeException("failed to create a directory for reports");
            }
        }
        return reportFile;
    }
    
    /**
     * @param parameter
     * @return returns a service field corresponding field type that corresponds
     * to the provided Accpac parameter definition
     */
    private static ServiceField getParameterField(
            ReportParameter parameter) {

    	// presentsList stays null unless the parameter is a LIST that has items, and the default
    	// value is always empty.
    	List<ServiceFieldPresentItem> presentsList = null;
    	String defaultValue = "";

        if (parameter.getType() == ReportParameter.ReportParamType.LIST) {
        	ReportParamPresentItem[] paramPresentItems = parameter.getPresentItems();
        	if (paramPresentItems != null) {
        		presentsList = new ArrayList<ServiceFieldPresentItem>();
        		for ( int i = 0; i < paramPresentItems.length ; i++ ){
                    // Integer item values become strings, so a value of 2 with description
                    // "Detail" becomes the item ("2", "Detail").
                    presentsList.add(new ServiceFieldPresentItem(Integer.toString(paramPresentItems[i].getValue()),paramPresentItems[i].getDescription()));
                }
        	}
        }
        
        return new ServiceFieldString(parameter.getName(), parameter.getDescription(), true, presentsList, defaultValue);
    }
    
    /**
     * Sorts by display string with String.compareTo, which is case-sensitive, though the installed
     * report names are already upper-cased.
     */
    private static class ServiceFieldPresentItemComparator implements Comparator<ServiceFieldPresentItem>, Serializable {
        private static final long serialVersionUID = -1483341602615089063L;

        @Override
        public int compare(ServiceFieldPresentItem one, ServiceFieldPresentItem other) {
            return one.getDisplayString().compareTo(other.getDisplayString());
        }
    }
}
