/*
 * Holds a list of strings parsed from the comma-separated "value" attribute of a bound XML
 * element, and is filled through JiBX unmarshalling. The static factory creates or reuses an
 * instance, the attribute unmarshaller reads the attribute into setValue, and getValue exposes the
 * parsed list.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

class PortletSecurityResource implements IUnmarshallable {

    /**
     * Stays null when the attribute is absent; it is only replaced when setValue receives non-null
     * text.
     */
    private List<String> value = null;

   List<String> getValue() {
        return value;
    }
   
   private void setValue(String val) {
       if (null != val) {
           value = new ArrayList<String>();
           // The limit of -1 keeps trailing empty fields, so "a, b," becomes ["a", "b", ""] after
           // trimming.
           String[] valueArray = val.split(",", -1);
           for (int valuecnt = 0; valuecnt < valueArray.length; valuecnt++) {
               // Remove leading/trailing white spaces
               value.add(valueArray[valuecnt].trim());
           }
       }
   }

    /**
     * Reuses the instance passed in when there is one, and creates a new one otherwise.
     */
    public static com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource JiBX_portletMapBinding_newinstance_1_0(com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource a_singleValue, UnmarshallingContext ctx) throws JiBXException {
        if (a_singleValue == null) {
            a_singleValue = new com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource();
        }
        return a_singleValue;
    }

    public static com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource JiBX_portletMapBinding_unmarshalAttr_1_0(com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource instance, UnmarshallingContext ctx)
        throws JiBXException {

        String a_attr;
        // The instance is pushed onto the context while its attribute is read, and popped
        // afterwards.
        ctx.pushTrackedObject(instance);
        instance.setValue(a_attr = ctx.attributeText(null, "value"));
        ctx.popObject();

        return instance;
    }


    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource")
        .unmarshal(this, ctx);
    }

    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.PortletSecurityResource";
    }

    public static final String JiBX_bindingList
        = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_portletMapBindingFactory|";
}
