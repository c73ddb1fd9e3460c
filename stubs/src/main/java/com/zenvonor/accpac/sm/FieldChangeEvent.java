/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A change of one field of a view; the source is the view.
 */
package com.zenvonor.accpac.sm;

import java.util.EventObject;

public class FieldChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int fieldID;
    private final boolean editable, enabled, required;

    FieldChangeEvent(View view, ViewField field) {
        super(view);
        this.fieldID = field.getID();
        this.editable = field.isEditable();
        this.enabled = field.isEnabled();
        this.required = field.isRequired();
    }

    public int getFieldID() {
        return fieldID;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }
}
