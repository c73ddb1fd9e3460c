/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The fields of one key of a view, in key order.
 */
package com.zenvonor.accpac.sm;

public class ViewKey {
    private final ViewFields fields;
    private final int[] key;

    ViewKey(ViewFields fields, int[] key) {
        this.fields = fields;
        this.key = key;
    }

    public int getFieldCount() {
        return key.length;
    }

    public ViewField getField(int index) {
        return fields.getFieldByIndex(key[index]);
    }
}
