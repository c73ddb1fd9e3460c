/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The listed values of a field and their texts.
 */
package com.zenvonor.accpac.sm;

public class ViewFieldPresentationList {
    private final ViewField field;

    ViewFieldPresentationList(ViewField field) {
        this.field = field;
    }

    public int getCount() {
        return field.def.listValues == null ? 0 : field.def.listValues.length;
    }

    public Object getPredefinedValue(int index) {
        return field.def.listValues[index];
    }

    public String getPredefinedString(int index) {
        return field.def.listTexts[index];
    }

    /** The text of the field's current value; the value itself when it is not listed. */
    public String getFieldString() {
        final Object v = field.getValue();
        for (int i = 0; i < getCount(); i++) {
            if (SmData.sameValue(field.def.listValues[i], v)) {
                return field.def.listTexts[i];
            }
        }
        return SmData.text(field.def, v);
    }
}
