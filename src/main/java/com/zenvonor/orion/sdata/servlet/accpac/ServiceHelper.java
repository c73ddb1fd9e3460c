package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.accpac.sm.ViewFieldPresentationList;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.ServiceField;
import com.zenvonor.orion.sdata.servlet.ServiceFieldDecimal;
import com.zenvonor.orion.sdata.servlet.ServiceFieldPresentItem;
import com.zenvonor.orion.sdata.servlet.ServiceFieldString;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn view fields into service fields and copy a request payload into a view.
 */
public final class ServiceHelper {
    private static Logger logger = LoggerFactory.getLogger(ServiceHelper.class);  
   
    static final String OPERATION_NAME_TAG = "name";
    static final String OPERATION_CLASSNAME_TAG = "className";
    // The Id of the view for property retrieval
    static final String OPERATION_VIEWID_TAG = "viewID";
    // The name of the report for report service request
    static final String OPERATION_REPORTNAME_TAG = "reportName";
    
    private ServiceHelper() {
        // It is a helper class. Can not be instantiated
    }
    
    /**
     * Returns a list of fields from the specified view
     * @param view view to retrieve the fields from.
     * @param readOnly to include read only fields
     * @param calculated to include calculated fields
     * @return a list of service fields. The list could be empty but never null.
     */
    public static List<ServiceField> getServiceFields(SDataView view, boolean readOnly, boolean calculated){
        List<ServiceField> list = new ArrayList<ServiceField>();
        for(ViewField viewField: view.getFields()){
            // A field is kept only when enabled; fields that might change are kept only when
            // calculated is true, and non-editable fields only when readOnly is true.
            if(viewField.isEnabled() && 
                    (calculated || !viewField.mightChange()) &&
                    (readOnly || viewField.isEditable())){
                // Each kept field is converted with its current value, so the list reflects the
                // view at the moment of the call.
                list.add(viewFieldToServiceField(viewField));
            }
        }
        
        return list;
    }

    /**
     * Sets the fields value in the view from the payload.
     * @param view to set the values for.
     * @param payload representation containing the new values; ignored when null.
     * @param forVerification passed on to the view when each value is put
     */
    public static void setFieldsValue(final SDataView view,
            final SDataResourceElement payload, boolean forVerification){

        if(payload != null){
            for(SDataResourceElement elem: payload.getContents()){
                String name = elem.getName();
                // The uuid element is skipped, so it never reaches the view; any other name the
                // view rejects stops the loop, and values already put stay in the view.
                if( !name.equalsIgnoreCase("uuid") &&
                        !view.putBySDataPropertyName(name, elem.getValue(), forVerification)){
                   throw new RuntimeException(null, null);
                }
            }  
        }
    }

    public static ServiceField viewFieldToServiceField(ViewField viewField) {
        ServiceField serviceField;
        final String viewFieldName = viewField.getName();
        // The service type picks the subclass below; only DECIMAL and STRING carry size limits.
        ServiceField.ServiceFieldType serviceType = ViewHelper.viewTypeToServiceFieldType(viewField.getType());
        switch(serviceType){
            case DECIMAL:
                serviceField = new ServiceFieldDecimal(viewFieldName);
                ((ServiceFieldDecimal)serviceField).setDecimalPlaces(viewField.getDecimalPlaces());
                ((ServiceFieldDecimal)serviceField).setMaxDigits(viewField.getMaxDigits());
                break;
            case STRING:
                serviceField = new ServiceFieldString(viewFieldName);
                ((ServiceFieldString)serviceField).setLengthEstimate(viewField.getLengthEstimate());
                ((ServiceFieldString)serviceField).setMaxLength(viewField.getMaxLength());
                break;
            default:
                serviceField =  new ServiceField(viewFieldName, serviceType);
                break;
        }
        serviceField.setDescription(viewField.getDescription());
        serviceField.setRequired(viewField.isRequired());
        // The presentation type is mapped by enum constant name, so both enums must keep matching
        // names or valueOf throws IllegalArgumentException.
        serviceField.setPresentationType(ServiceField.ServiceFieldPresentationType.valueOf(
                viewField.getPresentationType().toString()));
        
        // A Mask presentation with a null or empty mask is downgraded to None, so clients are
        // never told to apply a mask that does not exist.
        if(viewField.getPresentationMask() != null && 
                ! viewField.getPresentationMask().isEmpty()){
            serviceField.setPresentationMask(AccpacHelper.convertMask(logger,
                                viewField.getPresentationMask()));
        } else if(serviceField.getPresentationType() == ServiceField.ServiceFieldPresentationType.Mask){
            serviceField.setPresentationType(ServiceField.ServiceFieldPresentationType.None);
        }
        // Integer fields are excluded from building a presents list here even when the view
        // presents them as a list.
        if( serviceField.getType() != ServiceField.ServiceFieldType.INTEGER &&
                viewField.getPresentationType() == ViewField.ViewFieldPresentationType.List) {
            final ViewFieldPresentationList viewPresentationList = viewField.getPresentationList(); 
            // A null or empty presentation list leaves the presents list unset rather than set to
            // an empty list.
            if(viewPresentationList != null && viewPresentationList.getCount() > 0){
                List<ServiceFieldPresentItem> presentsList = new ArrayList<ServiceFieldPresentItem>();
                for(int i=0; i < viewPresentationList.getCount(); i++){
                    presentsList.add(new ServiceFieldPresentItem(
                            viewPresentationList.getPredefinedValue(i).toString(),
                            viewPresentationList.getPredefinedString(i)));
                }
                serviceField.setPresentsList(presentsList);
            }
        }
        
        // The value is set last, after type, limits and presentation are in place.
        serviceField.setValue(ViewHelper.valueAsString(viewField));
        
        return serviceField;
     
    }
}
