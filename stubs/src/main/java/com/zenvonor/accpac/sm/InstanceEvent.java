/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A change of the permissions of a view; the source is the view.
 */
package com.zenvonor.accpac.sm;

import java.util.EventObject;

public class InstanceEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final View.Security permissions;

    InstanceEvent(View view, View.Security permissions) {
        super(view);
        this.permissions = permissions;
    }

    public View.Security getPermissions() {
        return permissions;
    }
}
