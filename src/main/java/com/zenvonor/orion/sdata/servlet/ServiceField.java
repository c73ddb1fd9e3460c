package com.zenvonor.orion.sdata.servlet;

import java.util.List;

/**
 * service field type.
 *
 * Specifies an input or output field.
 */
public class ServiceField extends ResourceField {

    /**
     * The type of field
     */
    public enum ServiceFieldType {
        /**
         * Maps to "xs:string" in ServiceOperationHelper; every field starts as STRING until a
         * constructor or setType changes it.
         */
        STRING,
        DATE,
        BOOLEAN,
        DOUBLE,
        DECIMAL,
        INTEGER,
        SHORT,
        BASE64_BINARY
    }

    /**
     * The type of Presentation to associate with a field.
     */
    public enum ServiceFieldPresentationType {
        /**
         * Only Mask is tested by the schema writer; None and List both fall through to the
         * presents list check there.
         */
        None,   // no associations to this field, just regular field.
        List,   // a list of ServiceFieldPresent provides choices for this field.
        Mask    // field will presented using a display mask (a.k.a. a format string/picture).
    }

    /**
     * Defaults are set in the constructor, not here, so every constructor chain gets the same
     * starting state.
     */
    private boolean required;
    private ServiceFieldType type;
    private ServiceFieldPresentationType presentationType;
    private String presentationMask;
    private List<ServiceFieldPresentItem> presentsList;
    private String value;

    /**
     * Constructs a field with the specified name
     * @param name - The name of the field. May not be null.
     */
    public ServiceField(String name) {
        // Checked before the superclass setters run, so a null name never reaches ResourceField.
        if (name == null) {
            throw new IllegalArgumentException("ServiceField name may not be null.");
        }
        super.setName(name);
        // The description defaults to the name so the schema label is never empty; the longer
        // constructors overwrite it.
        super.setDescription(name);

        // New fields are required unless told otherwise, which makes the schema emit
        // sme:isMandatory="true".
        required = true;
        type = ServiceFieldType.STRING;
        presentsList = null;
        value = null;
        // Empty rather than null, so getPresentationMask never returns null; setPresentationMask
        // keeps that rule.
        presentationMask = "";
        presentationType = ServiceFieldPresentationType.None;
    }

    /**
     * Constructs a field with the specified name and of the specified type.
     * @param name - The name of the field. May not be null.
     * @param type - The type of field
     */
    public ServiceField(String name, ServiceFieldType type) {
        // Chaining keeps the null-name check and all defaults before the type is applied.
        this(name);
        setType(type);
    }

    /**
     * Constructs a field with the specified name, description, required flag, and of the specified type.
     * @param name           - The name of the field. May not be null.
     * @param description    - The description of the field.
     * @param required       - Flag to indicate if this field is required or not.
     * @param type           - The type of field
     */
    public ServiceField(String name, String description, boolean required, ServiceFieldType type) {
        this(name, type);
        // Replaces the name-based description set by the base constructor; a null here is stored
        // as is.
        super.setDescription(description);
        setRequired(required);
    }

    /**
     * Constructs a field with the specified name, description, required flag, type and presents list.
     * @param name         - The name of the field. May not be null.
     * @param description  - The description of the field.
     * @param required     - Flag to indicate if this field is required or not.
     * @param type         - The type of field
     * @param presentsList - The list of field presents to associate with the field.
     *                       If the list is not null or empty then the assumption is that only one field present
     *                       value can be selected as the value for this field. If null is passed, then no
     *                       field presents are associated with this field.
     */
    public ServiceField(String name, String description, boolean required, ServiceFieldType type, List<ServiceFieldPresentItem> presentsList) {
        this(name, type);
        super.setDescription(description);
        setRequired(required);
        // The list is stored by reference, so later changes by the caller show up in the schema.
        setPresentsList(presentsList);
    }

    /**
     * Constructs a field with the specified name, description, required flag, type, presents list and value.
     * @param name         - The name of the field. May not be null.
     * @param description  - The description of the field.
     * @param required     - Flag to indicate if this field is required or not.
     * @param type         - The type of field
     * @param presentsList - The list of field presents to associate with the field.
     *                       If the list is not null or empty then the assumption is that only one field present
     *                       value can be selected as the value for this field. If null is passed, then no
     *                       field presents are associated with this field.
     * @param value        - The value to set the field with.
     */
    public ServiceField(String name, String description, boolean required, ServiceFieldType type, List<ServiceFieldPresentItem> presentsList, String value) {
        // Value is applied last so the presents list and type are already in place.
        this(name, description, required, type, presentsList);
        setValue(value);
    }

    /**
     * Constructs a field with the specified name, description, required flag, type and value.
     * @param name         - The name of the field. May not be null.
     * @param description  - The description of the field.
     * @param required     - Flag to indicate if this field is required or not.
     * @param type         - The type of field
     * @param value        - The value to set the field with.
     */
    public ServiceField(String name, String description, boolean required, ServiceFieldType type, String value) {
        this(name, description, required, type);
        setValue(value);
    }

    /**
     * Returns whether the field is required or not.
     * @return true for required or false not required.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Set the field as required.
     * @param required - Flag that indicates if the field is considered required or not.
     *                   A value of true indicates required. A value of false indicates not required.
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Retrieve the ServiceFieldPresent collection of items.
     * @return A collection of service field presents or null if no present associated with the field.
     */
    public List<ServiceFieldPresentItem> getPresentsList() {
        // Callers must handle null as well as an empty list; the schema writer treats both as
        // having no choices.
        return presentsList;
    }

    /**
     * Set the field present list type.
     * @param presentsList - The list of field presents to associate with the field.
     *                       If the list is not null or empty then the assumption is that only one field present
     *                       value can be selected as the value for this field. If null is passed, then no
     *                       field presents are associated with this field.
     */
    public void setPresentsList(List<ServiceFieldPresentItem> presentsList) {
        this.presentsList = presentsList;
    }

    /**
     * Get the service field type.
     * @return The service field type
     */
    public ServiceFieldType getType() {
        return type;
    }

    /**
     * Set the service field type.
     * @param type - set the service field type
     */
    public void setType(ServiceFieldType type) {
        // Null is accepted here, but the schema writer switches on this value, and a switch on a
        // null enum throws.
        this.type = type;
    }

    public ServiceFieldPresentationType getPresentationType() {
        return presentationType;
    }

    public void setPresentationType(ServiceFieldPresentationType presentationType) {
        this.presentationType = presentationType;
    }

    /**
     * Get the presentation mask, if any.
     * @return If there is a presentation mask associated with this field, it will be returned. Otherwise an empty string is returned.
     */
    public String getPresentationMask() {
        return presentationMask;
    }

    /**
     * Set the presentation mask, an empty string removes any current presentation mask.
     * @param presentationMask sets the presentation mask associated with this field. If the presentation mask is empty or null, then no presentation mask is set.
     */
    public void setPresentationMask(String presentationMask) {
        // Null is normalised to "" to keep the non-null rule set up in the constructor.
        this.presentationMask = (presentationMask==null) ? "" : presentationMask;
    }

    /**
     * get the actual value of the field.
     * @return The current contents of the field
     */
    public String getValue() {
        return value;
    }

    /**
     * Set the value of the field.
     * @param value The actual field value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

}
