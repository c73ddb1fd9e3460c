package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.accpac.sm.View;
import com.zenvonor.orion.sdata.servlet.ResourceContext;

import java.util.HashMap;
import java.util.Map;

/**
 * This interface/class allows contexts to view or to create other Accpac resource contexts that are dependant or
 * closely related to this resource context.
 */
public class AccpacResourceContext implements ResourceContext {

    /**
     * The tag (for the context map) representing the current Accpac program.
     */
    private static final String ACCPAC_PROGRAM_CONTEXT_TAG = "ACCPAC_PROGRAM";

    //
    //  A storage area used as a placement for several context objects.
    //
    private Map<String, Object> contextMap = new HashMap<String, Object>();


    /**
     * Assigns the given Accpac program instance to the resource context.
     * @param program The current Accpac program.
     */
    public void setAccpacProgram(Program program) {
        put(ACCPAC_PROGRAM_CONTEXT_TAG, program);
    }

    /**
     * Gets the instance of the Accpac program (dispatcher) given to a requested resource kind.
     * This could be null if this instance has not been set yet.
     * @return Returns the Accpac program instance.
     */
    public Program getAccpacProgram() {
        // This returns null until setAccpacProgram is called; both openView methods then fail with
        // a NullPointerException.
        return (Program) get(ACCPAC_PROGRAM_CONTEXT_TAG);
    }

    /**
     * Opens an Accpac view with the resource context's program instance.
     * @param viewID The Accpac view ID
     * @return Returns a view that has been opened with the program instance found in the resource context.
     */
    public View openView(String viewID) {
        // The three numeric arguments are passed to Program.openView unchanged.
        return getAccpacProgram().openView(viewID, 0, 0, 2);
    }


    /**
     * Opens an hybrid (SData / Accpac forms version of the openView) view with the resource context's program instance.
     * @param viewID The Accpac view ID
     * @param resource : the resource object that conatins the mergeble field information.
     * @return Returns a mergeable-aware view that has been opened with the program instance found in the resource context.
     */
    public SDataView openView(String viewID, Resource resource) {
        return new SDataView(getAccpacProgram(), viewID, resource);
    }

    //
    // --------------------------- MAP (delegation) methods ------------------------------
    //

    @Override
    public void put(String tag, Object object) {
        // Any object can be stored under any tag, so putting another object under the program tag
        // makes getAccpacProgram fail with a ClassCastException.
        contextMap.put(tag, object);
    }
    
    @Override
    public Object get(String tag) {
        return contextMap.get(tag);
    }

}
