package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.util.Date;

/**
 * One optional field value in a view, keyed by the OPTFIELD name. The existence flag tracks
 * whether a record is present so setValue can choose between insert, update and delete.
 */
final class OptionalFieldRecord {
    private static final String OPTFIELD_NAME = "OPTFIELD";
    private static final String IS_SET_NAME = "SWSET";
    private static final String VALUE_NAME = "VALUE";
    private static final String BVALUE_NAME = "VALIFBOOL";
    static final String DVALUE_NAME = "VALIFDATE";
    static final String TVALUE_NAME = "VALIFTIME";
    private static final String TYPE_NAME = "TYPE";
    private static final String LENGTH_NAME = "LENGTH";

    private static final String BLANKDATE_VALUE = "00000000";

    private final String name;
    private final OptionalFieldsMaster master;
    private final SDataView view;
    private String value;
    private final OptionalFieldType type;
    private final int length;
    private boolean exists;

    OptionalFieldRecord(SDataView view, String name, OptionalFieldsMaster master) {
        this.view = view;
        this.name = name;
        this.master = master;
        // The view is positioned on this field here, and other code using the same view will move
        // it.
        view.set(OPTFIELD_NAME, name);
        exists = view.read(false);

        if (exists) {
            // Type and length come from the record when it exists, otherwise from the field
            // definition. If no definition exists, the lookup returns null and this constructor
            // throws a NullPointerException.
            length = (Short) view.get(LENGTH_NAME);
            type = OptionalFieldType.getEnumOfNative((Short) view.get(TYPE_NAME));
            if (((Short) view.get(IS_SET_NAME)) != 0) {
                // The value of the optional field is set
                // If the type is a date then we have to get the value from a date field
                if (type == OptionalFieldType.DATE) {
                    // The date value is held in a date field
                    value = SDataHelper.getSDataDate((Date) view.get(DVALUE_NAME));
                }
                else if (type == OptionalFieldType.TIME) {
                    // The time value is held in a date field
                    value = SDataHelper.getSDataTime((Date) view.get(TVALUE_NAME));
                }
                else {
                    // Text-held values are trimmed, so trailing padding from the view is not
                    // returned.
                    value = ((String) view.get(VALUE_NAME)).trim();
                }
            }
            else
                // The value is not set
                value = null;
        }
        else {
            // There is no record there
            value = null;

            // Get the type and length from the definition
            OptionalFieldsMaster.OptionalFieldDefinition optionalFieldDefinition = master.get(name);

            type = optionalFieldDefinition.getType();
            length = optionalFieldDefinition.getLength();
        }
    }

    /**
     * Gets the value of the optional field.
     * 
     * @return The value of the optional field or null if it is not set
     */
    String getValue() {
        if (exists)
            return value;
        else
            return null;
    }

    /**
     * Sets the value of the optional field.
     * 
     * @param value The value to set for the field or null to remove it
     * @return True if the value was set, fale otherwise
     */
    public boolean setValue(Object value) {
        // The key must be set again because other records may have moved the view since
        // construction.
        view.set(OPTFIELD_NAME, name);
        if (value == null) {
            // It no longer has a record unless it is set to the blank date below
            exists = false;

            // We need to delete it
            if (view.read(false)) {
                // There is a record so delete it or set it to null
                if (type == OptionalFieldType.DATE) {
                    // A date that allows nulls is set to the blank date instead of being deleted
                    // See if this field allows nulls
                    if (master.get(name).isAllowNull()) {
                        // This field allows nulls so set it to the blank date value
                        view.set(VALUE_NAME, BLANKDATE_VALUE);
                        view.update();
                        // It now has a record but no value
                        exists = true;
                    }
                    else
                        view.delete();
                }
                else {
                    view.delete();
                }
            }
        }
        else {
            if (exists) {
                // We need to update the value
                view.read(false);
                setFieldValue(value);
                view.update();
            }
            else {
                // We need to insert the value
                setFieldValue(value);
                view.insert();
            }

            // It now has a record
            exists = true;
        }

        this.value = value == null ? null : value.toString();

        // Always true; failures surface as exceptions from the view.
        return true;
    }

    private void setFieldValue(Object value) {
        if (type == OptionalFieldType.DATE) {
            // We have to set the value in a date field
            view.set(DVALUE_NAME, SDataHelper.getDateFromSData((String) value));
        }
        else if (type == OptionalFieldType.TIME) {
            // We have to set the value in a date field
            view.set(TVALUE_NAME, SDataHelper.getTimeFromSData((String) value));
        }
        else if (type == OptionalFieldType.YESNO) {
            // We have to set the value in a bool field
            view.set(BVALUE_NAME, value);
        }
        else if (type == OptionalFieldType.TEXT) {
            // We have to set the value in a text field to keep the type correct
            view.getFields().get(VALUE_NAME).setValueOptionalField(value, false, length);
        }
        else
            // We can set the value in a text field
            view.set(VALUE_NAME, value);
    }
}
