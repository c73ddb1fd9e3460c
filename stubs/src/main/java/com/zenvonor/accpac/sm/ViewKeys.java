/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The keys of a view; key 0 is the primary key.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.List;

public class ViewKeys {
    private final List<ViewKey> list = new ArrayList<ViewKey>();

    ViewKeys(ViewFields fields, SmData.ViewDef def) {
        for (int[] key : def.keys) {
            list.add(new ViewKey(fields, key));
        }
    }

    public int getCount() {
        return list.size();
    }

    public ViewKey get(int index) {
        return list.get(index);
    }
}
