/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The fields of a view, by ID (from 1), by name or by index (from 0).
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ViewFields implements Iterable<ViewField> {
    private final SmData.ViewDef def;
    private final List<ViewField> list = new ArrayList<ViewField>();

    ViewFields(View view, SmData.ViewDef def) {
        this.def = def;
        for (SmData.FieldDef f : def.fields) {
            list.add(new ViewField(view, f));
        }
    }

    public int getCount() {
        return list.size();
    }

    /** The field of that ID, or null. */
    public ViewField get(int id) {
        return id >= 1 && id <= list.size() ? list.get(id - 1) : null;
    }

    /** The field of that name; IndexOutOfBoundsException when the view has none. */
    public ViewField get(String name) {
        final SmData.FieldDef f = def.field(name);
        if (f == null) {
            throw new IndexOutOfBoundsException("View " + def.id + " has no field " + name);
        }
        return list.get(f.id - 1);
    }

    public ViewField getFieldByIndex(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<ViewField> iterator() {
        return Collections.unmodifiableList(list).iterator();
    }
}
