package com.zenvonor.orion.sdata.servlet;

/**
 * ServiceField: Decimal Type
 * An implementation of the decimal service field. A decimal field includes the fractional part which can include zero digits.
 */
public class ServiceFieldDecimal extends ServiceField {

    /**
     * Zero means unset; the schema still writes it out as sme:totalDigits="0" for a
     * ServiceFieldDecimal.
     */
    private int maxDigits = 0;
    /**
     * Written as sme:fractionDigits; for example maxDigits 9 with decimalPlaces 2 allows at most 7
     * digits before the point.
     */
    private int decimalPlaces = 0;

    public ServiceFieldDecimal(String name) {
        super(name, ServiceFieldType.DECIMAL);
    }

    /**
     * ServiceFieldDecimal Constructor
     *
     * @param name        Name of the field
     * @param description The description of the field.
     * @param required    Indicates whether or not the field is required.
     */
    public ServiceFieldDecimal(String name, String description, boolean required) {
        super(name, description, required, ServiceFieldType.DECIMAL);
    }

    /**
     * ServiceFieldDecimal Constructor
     *
     * @param name        Name of the field
     * @param description The description of the field.
     * @param required    Indicates whether or not the field is required.
     * @param value       value to apply to the field
     */
    public ServiceFieldDecimal(String name, String description, boolean required, String value) {
        super(name, description, required, ServiceFieldType.DECIMAL, value);
    }

    /**
     * ServiceFieldDecimal Constructor
     *
     * @param name          Name of the field
     * @param description   The description of the field.
     * @param required      Indicates whether or not the field is required.
     * @param value         value to apply to the field
     * @param maxDigits     maximum number of digits in the decimal
     * @param decimalPlaces number of decimal place digits expected to be in the decimal
     */
    public ServiceFieldDecimal(String name, String description, boolean required, String value, int maxDigits, int decimalPlaces) {
        // The digit limits are assigned after the chained constructor, so they override the zero
        // defaults.
        this(name, description, required);
        setValue(value);
        this.maxDigits = maxDigits;
        this.decimalPlaces = decimalPlaces;
    }

    public ServiceFieldDecimal(String name, String description, boolean required, int maxDigits, int decimalPlaces) {
        this(name, description, required);
        this.maxDigits = maxDigits;
        this.decimalPlaces = decimalPlaces;
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public void setMaxDigits(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

}
