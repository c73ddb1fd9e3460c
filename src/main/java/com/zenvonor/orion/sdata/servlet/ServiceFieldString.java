package com.zenvonor.orion.sdata.servlet;

import java.util.List;

/**
 * ServiceField: String Type
 * An implementation of the string service field.
 */
public class ServiceFieldString extends ServiceField {

    /**
     * Zero means unset; for a ServiceFieldString the schema still emits sme:maxLength="0".
     */
    private int maxLength = 0;
    /**
     * Written as sme:averageLength and meant as a hint only; nothing checks it against maxLength.
     */
    private int lengthEstimate = 0;

    public ServiceFieldString(String name) {
        super(name, ServiceFieldType.STRING);
    }

    public ServiceFieldString(String name, String description, boolean required, String value) {
        super(name, description, required, ServiceFieldType.STRING, value);
    }

    /**
     * ServiceFieldString Constructor
     *
     * @param name           The name of the field. This must be unique among all service fields in a service operation.
     * @param description    The description of the field.
     * @param required       Indicates whether or not the field is required.
     */
    public ServiceFieldString(String name, String description, boolean required) {
        super(name, description, required, ServiceFieldType.STRING);
    }

    /**
     * ServiceFieldString Constructor
     *
     * @param name           The name of the field. This must be unique among all service fields in a service operation.
     * @param description    The description of the field.
     * @param required       Indicates whether or not the field is required.
     * @param presentsList   The list of ServiceFieldPresent items associated with this field.
     */
    public ServiceFieldString(String name, String description, boolean required, List<ServiceFieldPresentItem> presentsList) {
        super(name, description, required, ServiceFieldType.STRING, presentsList);
    }

    /**
     * ServiceFieldString Constructor
     *
     * @param name           The name of the field. This must be unique among all service fields in a service operation.
     * @param description    The description of the field.
     * @param required       Indicates whether or not the field is required.
     * @param maxLength      maximum traditionally expected length of the field
     * @param lengthEstimate average number of characters expected to be used in the field
     */
    public ServiceFieldString(String name, String description, boolean required, int maxLength, int lengthEstimate) {
        // Chains to the constructor without a value, so the value stays null until setValue is
        // called.
        this(name, description, required);
        this.maxLength = maxLength;
        this.lengthEstimate = lengthEstimate;
    }

    /**
     * ServiceFieldString Constructor
     *
     * @param name           The name of the field. This must be unique among all service fields in a service operation.
     * @param description    The description of the field.
     * @param required       Indicates whether or not the field is required.
     * @param presentsList   The list of ServiceFieldPresent items associated with this field.
     * @param value          The value to be set as the value for this field.
     * @param maxLength      maximum traditionally expected length of the field
     * @param lengthEstimate average number of characters expected to be used in the field
     */
    public ServiceFieldString(String name, String description, boolean required, List<ServiceFieldPresentItem> presentsList, String value, int maxLength, int lengthEstimate) {
        // The presents list is set through the super constructor before the value and the length
        // hints.
        this(name, description, required, presentsList);
        setValue(value);
        this.maxLength = maxLength;
        this.lengthEstimate = lengthEstimate;
    }

    /**
     * ServiceFieldString Constructor
     *
     * @param name           The name of the field. This must be unique among all service fields in a service operation.
     * @param description    The description of the field.
     * @param required       Indicates whether or not the field is required.
     * @param presentsList   The list of ServiceFieldPresent items associated with this field.
     * @param value          The value to be set as the value for this field.
     */
    public ServiceFieldString(String name, String description, boolean required, List<ServiceFieldPresentItem> presentsList, String value) {
        this(name, description, required, presentsList);
        setValue(value);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getLengthEstimate() {
        return lengthEstimate;
    }

    public void setLengthEstimate(int lengthEstimate) {
        this.lengthEstimate = lengthEstimate;
    }
}
