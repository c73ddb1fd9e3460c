package com.zenvonor.orion.sdata.servlet;

/**
 * ServiceFieldPresentItem
 *
 * An instance of this class is used as an item in a present list
 * which is associated with a field.
 */
public class ServiceFieldPresentItem {

    /**
     * Immutable once built; the value becomes an xs:enumeration value and the display string
     * becomes its sme:label.
     */
    private final String value;
    private final String displayString;

    /**
     * ServiceFieldPresentItem constructor
     *
     * @param val        Sets the field present value.
     * @param display    Sets the value to display in the user interface.
     */
    public ServiceFieldPresentItem(String val, String display) {
        value = val;
        displayString = display;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayString() {
        return displayString;
    }
}
