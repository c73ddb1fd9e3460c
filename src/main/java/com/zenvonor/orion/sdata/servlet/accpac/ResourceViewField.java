package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a single field on a view resource.
 */
public class ResourceViewField extends ResourceField implements IUnmarshallable {
    
	/**
	 * The ID of the view field.
	 */
    private String viewFieldID;
    
    private static boolean DEFAULT_POSTBACK = false;
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_FIELD")
    private boolean autoPostback = DEFAULT_POSTBACK;
    
    public static final String JiBX_bindingList =
        "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ViewResourceBindingFactory|"
        ;
    
    /**
     * Constructs a ResourceViewField without a name, description or view field ID 
     * The values will be set during parsing 
     */
    ResourceViewField() {
    }
    
    /**
     * Constructs a ResourceViewField with given name and view field ID.
     * @param viewFieldID The ID of the view field.
     * @param sdataName The name of the field; the view field ID is used when it is null.
     */
    public ResourceViewField(final String viewFieldID, final String sdataName) {
        // The view field ID stands in as the name when no SData name is given, so every field has
        // a name.
        super(sdataName == null ? viewFieldID:sdataName);
        this.viewFieldID = viewFieldID;
    }

    /**
     * Gets the ID of the view field.
     */
    public String getViewFieldID() {
        return viewFieldID;
    }
    
    /**
     * Sets the view field ID, and uses it as the name if no name has been set.
     * @param accpacName the name of the view field.
     */
    private void setViewFieldName(final String accpacName) {
        this.viewFieldID = accpacName;
        
        // This runs before the optional name attribute is read, so here it fills the name from the
        // view field ID, and a name attribute read afterwards replaces it.
        if (this.getName() == null) {
            setName(accpacName);
        }
    }
    
    private void setPostback(final String autoPostback) {
    	// A missing or unreadable autoPostback attribute falls back to DEFAULT_POSTBACK (false).
    	this.autoPostback = XMLBoolean.of(autoPostback, DEFAULT_POSTBACK);    
    
    }
    
    public boolean getAutopost() {
    	return this.autoPostback;
    }
    
    // JiBX binding hooks: create an instance if none is given
    public static ResourceViewField JiBX_ViewResourceBinding_newinstance_2_0
        (ResourceViewField ex, UnmarshallingContext ctx) throws JiBXException {
        if (ex == null)
            ex = new ResourceViewField();
        return ex;
    }

    public static ResourceViewField JiBX_ViewResourceBinding_unmarshalAttr_2_0
        (ResourceViewField ex, UnmarshallingContext ctx) throws JiBXException {

        
        // The object is pushed so that the context tracks it while its attributes are read, and it
        // must be popped before returning.
        ctx.pushTrackedObject(ex);
        String attr;

        
        // viewFieldName is read without a default, so it is required, while the other attributes
        // are optional.
        ex.setViewFieldName(attr = ctx.attributeText(null, "viewFieldName"));
        // When the name attribute is absent this keeps the view field ID that setViewFieldName used
        // as the name.
        ex.setName(attr = ctx.attributeText(null, "name", ex.getName()));
        ex.setDescription(attr = ctx.attributeText(null, "description", null));
        ex.setPostback(attr = ctx.attributeText(null, "autoPostback", null));
        
        ctx.popObject();
        
        return ex;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").unmarshal(this, ctx);
    }

    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField";
    }


}
