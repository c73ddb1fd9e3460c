/*
 * Holds one virtual field of a view resource, filled from XML attributes by JiBX: the binding
 * first calls the newinstance hook to get an object, then the unmarshalAttr hook to set its name,
 * description and auto-postback flag.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ResourceVirtualField extends ResourceField implements IUnmarshallable {

	private static boolean DEFAULT_POSTBACK = false;

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_FIELD")
	private boolean autoPostback = DEFAULT_POSTBACK;
	
	public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ViewResourceBindingFactory|";
	
    private void setAutoPostback(final String autoPostback) {
       // The raw attribute text, which is null when the attribute is absent, goes to XMLBoolean.of
       // together with DEFAULT_POSTBACK as its default value.
       this.autoPostback = XMLBoolean.of(autoPostback, DEFAULT_POSTBACK);    
    
    }
    
    public boolean getAutoPostback() {
    	return this.autoPostback;
    }
    	
    // JiBX binding hooks: create an instance if none is given
        public static ResourceVirtualField JiBX_ViewResourceBinding_newinstance_2_0
            (ResourceVirtualField ex, UnmarshallingContext ctx) throws JiBXException {
            if (ex == null)
                ex = new ResourceVirtualField();
            return ex;
        }

        public static ResourceVirtualField JiBX_ViewResourceBinding_unmarshalAttr_2_0
            (ResourceVirtualField ex, UnmarshallingContext ctx) throws JiBXException {

            
            // The object is pushed as tracked so the context can refer to it while its attributes
            // are read, and popped once they are set, so the push and pop must stay paired.
            ctx.pushTrackedObject(ex);
            String attr;

                    
            // A missing name attribute leaves the name null, because this field has no view field
            // ID to fall back on.
            ex.setName(attr = ctx.attributeText(null, "name", null));
            ex.setDescription(attr = ctx.attributeText(null, "description", null));
            ex.setAutoPostback(attr = ctx.attributeText(null, "autoPostback", null));
            
            ctx.popObject();
            
            return ex;
        }
        
        public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
            ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceVirtualField").unmarshal(this, ctx);
        }

        public String JiBX_className() {
            return "com.zenvonor.orion.sdata.servlet.accpac.ResourceVirtualField";
        }

}
