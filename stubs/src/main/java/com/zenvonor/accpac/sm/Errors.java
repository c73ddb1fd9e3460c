/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A program's error stack; views put the messages of their failures here.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Errors implements Iterable<Error> {
    private final List<Error> list = new ArrayList<Error>();

    Errors() {
    }

    public synchronized int getCount() {
        return list.size();
    }

    public synchronized void clear() {
        list.clear();
    }

    synchronized void add(Error.ErrorPriority priority, String code, String message) {
        list.add(new Error(priority, code, message));
    }

    /** Iterates over a copy, so the stack may be cleared while iterating. */
    @Override
    public synchronized Iterator<Error> iterator() {
        return new ArrayList<Error>(list).iterator();
    }
}
