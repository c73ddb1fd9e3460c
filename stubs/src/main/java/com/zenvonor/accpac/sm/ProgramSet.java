/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The programs opened on sessions created with this set; disposing a session disposes them.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.List;

public class ProgramSet {
    private final List<Program> programs = new ArrayList<Program>();

    public ProgramSet() {
    }

    synchronized void add(Program p) {
        programs.add(p);
    }

    synchronized void remove(Program p) {
        programs.remove(p);
    }

    synchronized List<Program> list() {
        return new ArrayList<Program>(programs);
    }
}
