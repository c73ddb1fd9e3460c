/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A field of a view: its definition from the data file and its value in the view's record buffer.
 */
package com.zenvonor.accpac.sm;

public class ViewField {
    public enum ViewFieldType {
        Char, Byte, Int, Long, Bool, Real, Decimal, Date, Time
    }

    public enum ViewFieldPresentationType {
        None, List, Mask
    }

    private final View view;
    final SmData.FieldDef def;

    ViewField(View view, SmData.FieldDef def) {
        this.view = view;
        this.def = def;
    }

    public int getID() {
        return def.id;
    }

    public String getName() {
        return def.name;
    }

    public String getDescription() {
        return def.description;
    }

    public ViewFieldType getType() {
        return def.type;
    }

    /** The value, typed: Char String, Byte byte[], Int Short, Long Integer, Bool Boolean, Real Double, Decimal BigDecimal, Date and Time Date. */
    public Object getValue() {
        return view.value(def);
    }

    /**
     * Sets the value from the typed value or its text; 0 when set. Text that the company's
     * character set cannot code, or that is too long, gives InvalidCharacterException or
     * StringTooLongException; other bad values give a non-zero answer and an error on the
     * program's stack. With verify, list fields take only their listed values and masked
     * fields only text that fits the mask.
     */
    public int setValue(Object value, boolean verify) {
        return view.setField(def, value, verify, def.length);
    }

    /** Sets the value with the length of the optional field instead of the field's own. */
    public int setValueOptionalField(Object value, boolean verify, int length) {
        return view.setField(def, value, verify, length);
    }

    /** Key fields are editable only on a new record; fields of a composed header's key never. */
    public boolean isEditable() {
        return view.isEditable(def);
    }

    public boolean isEnabled() {
        return def.enabled;
    }

    public boolean isRequired() {
        return def.required;
    }

    /** True for fields computed by a formula. */
    public boolean mightChange() {
        return def.formula != null;
    }

    public int getDecimalPlaces() {
        return def.type == ViewFieldType.Decimal ? def.decimals : 0;
    }

    public int getMaxDigits() {
        switch (def.type) {
            case Decimal:
                return def.digits;
            case Int:
                return 5;
            case Long:
                return 10;
            case Real:
                return 15;
            default:
                return 0;
        }
    }

    public int getLengthEstimate() {
        return def.type == ViewFieldType.Char ? (def.length + 1) / 2 : getMaxLength();
    }

    /** The size in bytes: the declared length of Char and Byte fields. */
    public int getMaxLength() {
        switch (def.type) {
            case Char:
            case Byte:
                return def.length;
            case Int:
            case Bool:
                return 2;
            case Real:
                return 8;
            case Decimal:
                return def.digits / 2 + 1;
            default:
                return 4;
        }
    }

    public ViewFieldPresentationType getPresentationType() {
        return def.listValues != null ? ViewFieldPresentationType.List
                : def.mask != null ? ViewFieldPresentationType.Mask : ViewFieldPresentationType.None;
    }

    public ViewFieldPresentationList getPresentationList() {
        return new ViewFieldPresentationList(this);
    }

    public String getPresentationMask() {
        return def.mask;
    }

    public View getView() {
        return view;
    }
}
