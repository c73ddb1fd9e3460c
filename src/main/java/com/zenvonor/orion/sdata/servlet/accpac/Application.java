package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Application implements IUnmarshallable {

    private String optionalFieldsView;

    /**
     * @return The optional fields view ID.
     */
    public final String getOptionalFieldsView() {
        return optionalFieldsView;
    }

    /**
     * @param viewid The optional fields view ID.
     */
    public void setOptionalFieldsView(String viewid) {
        optionalFieldsView = viewid;
    }

    //
    //  The following methods are used by JiBX in order to correctly process the xml Application section.
    //

    public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_accpacApplicationBindingFactory|";

    /**
     * 
     * @param instance The existing instance, or null.
     * @param context The unmarshalling context.
     * @return The given instance, or a new one when none was given.
     * @throws JiBXException
     */
    public static Application JiBX_accpacApplicationBinding_newinstance_1_0(final Application instance,
            UnmarshallingContext context) throws JiBXException {
        // An existing instance is reused, so unmarshalling fills in that object rather than
        // creating a new one.
        return instance == null ? new Application() : instance;
    }

    /**
     * 
     * @param instance The instance to fill.
     * @param context The unmarshalling context.
     * @return The filled instance.
     * @throws JiBXException
     */
    public static Application JiBX_accpacApplicationBinding_unmarshalAttr_1_0(final Application instance,
            UnmarshallingContext context) throws JiBXException {
        Application inst = instance;
        // The instance is pushed for tracking while its attribute is read and popped again before
        // returning, keeping the context's object stack balanced.
        context.pushTrackedObject(inst);
        String str;

        //  optionalFieldsView (@optionalFieldsView)
        inst.setOptionalFieldsView(str = context.attributeText(null, "optionalFieldsView", null));
        context.popObject();
        return inst;
    }

    /**
     * 
     * @param context The unmarshalling context.
     * @throws JiBXException
     */
    public void unmarshal(IUnmarshallingContext context) throws JiBXException {
        // The unmarshaller is found by this class's fully qualified name, so the name must match
        // the binding; JiBX_className returns the same name.
        context.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Application").unmarshal(this, context);
    }

    /**
     * 
     * @return The name of the class this mapping is bound to.
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.Application";
    }
}
