/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A portlet offered to Program.getDisplayableIcons.
 */
package com.zenvonor.accpac.sm;

public class Icon {
    final String portletID;
    final String legacyObjectID;

    public Icon(String portletID, String legacyObjectID) {
        this.portletID = portletID;
        this.legacyObjectID = legacyObjectID;
    }
}
