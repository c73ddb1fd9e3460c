package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The Parameter class is used in the ClassMapResource to specify
 * parameters to initialize the specified Java class in the
 * ClassMapResource. The parameters are specified as name value
 * pairs.
 */
public class ClassMapParameter
        implements IUnmarshallable
{
    /**
     * The name of this parameter.
     */
    private String name;

    /**
     * The value of this parameter.
     */
    private String value;

    /**
     * Get the parameter name.
     *
     * @return the name
     */
    public String getName()
    {
        // Null if the XML element had no name attribute.
        return name;
    }

    /**
     * Gets the parameter value.
     *
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the parameter name.
     *
     * @param name the name to set
     */
    public void setName(String name)
    {
        // Stored as given, with no case folding, unlike contract and resource names.
        this.name = name;
    }

    /**
     * Sets the parameter value.
     *
     * @param value the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

/**
     * The Each unmarshalling method is the new instance handling method for "ClassMapParameter".
     * It is used to create the basic object to be unmarshalled into, and
     * can be modified by extension classes to alter the object construction
     * mechanism. 
     */
    public static ClassMapParameter JiBX_ClassMapBinding_newinstance_1_0(
        ClassMapParameter obj, UnmarshallingContext ctx) throws JiBXException {
        
        // An existing object is reused so unmarshal(this, ctx) fills this instance.
        if (obj != null) {
            return obj;
        } else {
            ClassMapParameter nobj = new ClassMapParameter();
            return nobj;
        }
    }

    /**
     * The Each unmarshalling method is the unmarshalling method for the attributes of "ClassMapParameter".
     * It is generated to handle the mapped element of the object. 
     */
    public static ClassMapParameter JiBX_ClassMapBinding_unmarshalAttr_1_0(
        ClassMapParameter obj, UnmarshallingContext ctx) throws JiBXException {
        
        String attval;
        // The push and the pop below must stay paired so the context's object stack stays
        // balanced.
        ctx.pushTrackedObject(obj);
        // Each attribute is optional; an absent one leaves its field null.
        if ((attval=ctx.attributeText(null, "name")) != null) {
            obj.setName(attval);
        }
        if ((attval=ctx.attributeText(null, "value")) != null) {
            obj.setValue(attval);
        }
        ctx.popObject();
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
       ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ClassMapParameter")
           .unmarshal(this, ctx);
    }

    /**
     * {@inheritDoc}
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ClassMapParameter";
    }

    /**
     * The mapping definition used to map each instance variable in the mapped class to an XML element or Attribute.
     */
    public static final String JiBX_bindingList =
        "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ClassMapBindingFactory" +
        "|";

}
