/*
 * Holds the view ID, location and optional insert command that JiBX unmarshalling reads from XML
 * attributes. The static newinstance hook supplies the object, and unmarshalAttr passes each
 * attribute's text to a private setter. Each setter checks its value and adds a message to a
 * shared error list instead of throwing. The public getters refuse to return anything while that
 * list has entries, so whoever builds the object must check getConfigurationErrors before using
 * it.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.ArrayList;
import java.util.Collection;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class OptionalFieldsView
{
    /**
     * Stays 0 if the text does not parse, because the parse failure leaves the field untouched.
     */
    private int location;
    private String viewID;

    public final short getInsertCommand() {
        confirmUsable();
        return insertCommand;
    }

    public final int getLocation() {
        confirmUsable();
        return this.location;
    }

    public final String getViewID() {
        confirmUsable();
        return viewID;
    }

    /**
     * 0 is also the value kept when the insertCommand attribute is absent.
     */
    private short insertCommand = 0 ;

    private Collection<String> configurationErrors = new ArrayList<>() ;
    /**
     * Package-private so the code building this object can read the errors; the getters would
     * throw instead.
     */
    final Collection<String> getConfigurationErrors() {
        return configurationErrors ;
    }

    private final void setViewID(String viewID)  {
        // The ID must be exactly two ASCII letters followed by four digits, as in "AR0024"; any
        // other length fails. A bad ID is still stored so the error can be reported.
        if(!viewID.matches("[a-zA-Z]{2}[0-9]{4}"))
            configurationErrors.add("The optionalFields viewID \"" + viewID + "\" is not a valid roto id") ;
        this.viewID = viewID ;
    }

    private final void setLocation(String location) {
        boolean badNumber=false ;
        try {
            this.location = Integer.parseInt(location) ;
        }
        catch(NumberFormatException e) {
            badNumber= true ;
        }
        // Both cases give the same message: "abc" fails to parse, and "-3" parses but is negative.
        if(badNumber || (this.location<0))
            configurationErrors.add("The optionalFields location \"" + location + "\" is not a non-negative integer.") ;
    }

    private final void setInsertCommand(String insertCommand) {
        if(insertCommand != null) {
            boolean badNumber = false ;
            try {
                this.insertCommand = Short.parseShort(insertCommand) ;
            }
            catch(NumberFormatException e) {
                badNumber = true ;
            }
            // A value outside the short range, such as "40000", throws NumberFormatException and
            // is reported here.
            if(badNumber || (this.insertCommand < 0))
                configurationErrors.add("The optionalFields insertCommand \"" + insertCommand + "\" is not a non-negative short integer.") ;
        }
        else {
            this.insertCommand = 0 ;
        }
    }

    /**
     * Called first by every public getter, so a view with any recorded error cannot be used.
     */
    private void confirmUsable() {
        if(!configurationErrors.isEmpty())
            throw new ConfigurationException("There were errors constructing this object; it should not exist") ;
    }

    public static OptionalFieldsView JiBX_ViewResourceBinding_newinstance_1_0(OptionalFieldsView instance, UnmarshallingContext ctx) throws JiBXException
    {
        // JiBX may pass an existing object to be filled in; a new one is created only when none is
        // given.
        if(instance==null)
            instance=new OptionalFieldsView() ;
        return instance;
    }

    public static OptionalFieldsView JiBX_ViewResourceBinding_unmarshalAttr_1_0(OptionalFieldsView instance,UnmarshallingContext ctx)
        throws JiBXException
    {
        // The instance is pushed as the tracked object while its attributes are read and popped
        // afterwards, so the push and pop must stay paired.
        ctx.pushTrackedObject(instance);
        String viewID = ctx.attributeText((String)null,"viewID");
        instance.setViewID(viewID) ;

        String location = ctx.attributeText((String)null,"location");
        instance.setLocation(location) ;

        // The three-argument form returns the given default, null here, when the attribute is
        // missing, which makes insertCommand optional.
        String insertCommand = ctx.attributeText((String)null,"insertCommand", null);
        instance.setInsertCommand(insertCommand) ;
        ctx.popObject();
        return instance;
    }

}
