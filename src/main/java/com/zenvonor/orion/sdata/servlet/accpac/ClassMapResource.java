package com.zenvonor.orion.sdata.servlet.accpac;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The ClassMapResource class defines a single resource contained the
 * class map specified by the "classmap.xml" file in the configuration
 * path. The ClassMapResource defines the Java class that attaches to
 * the resource and any parameters associated with the
 * construction or initialization of that class.
 */
public class ClassMapResource
        implements IUnmarshallable
{
    /**
     * The pathname to this class map
     */
    private File configurationPath;
    /**
     * The name of this resource.
     */
    private String name;

    /**
     * The name of the implementing Java class.
     */
    private String className;

    /**
     * The optional parameters associated with this class.
     */
    private List<ClassMapParameter> parameters = new ArrayList<ClassMapParameter>();

    /**
     * Gets the name of this resource.
     *
     * @return The name of this resource.
     */
    public String getName()
    {
        // Returned exactly as it appeared in the XML; only the contract's map key is lower-cased.
        return name;
    }


    /**
     * Sets the name of this resource.
     *
     * @param name The name of this resource.
     */
    private void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the className attribute.
     *
     * @return the className
     */
    public String getClassName()
    {
        return className;
    }


    /**
     * Sets the className for this resource.
     *
     * @param classname the className to set. (The name of the Java class that creates this resource.)
     */
    private void setClassName(String classname)
    {
        className = classname;
    }


    /**
     * Gets the optional parameters for the specified resource.
     *
     * @return The optional parameters for the specified resource.
     */
    public List<ClassMapParameter> getParameters()
    {
        // Can be null after unmarshalling when the XML had no parameters element, so callers must
        // check before iterating.
        return parameters;
    }


    /**
     * Sets the parameters for a resource.
     *
     * @param parameters The parameters to set for this resource.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private void setParameters(List<ClassMapParameter> parameters)
    {
        this.parameters = parameters;
    }

    /**
     * Give this resource the configuration path for this class map
     * Some resources need access to the sdata configuration path as
     * part of their setup for their resource implementation.
     * @param path The configuration path for this resource.
     */
    void setConfigurationPath(File path) {
        // Set by ClassMap.merge to the directory holding the classmap.xml this resource came from.
        configurationPath = path;       
    }

    /**
     * Return the configuration path for this resource.
     * Some resources need access to the sdata configuration path as
     * part of their setup for their resource implementation.
     */
    File getConfigurationLocation() {
        // Stays null until setConfigurationPath is called during a merge.
        return configurationPath;       
    }

/**
     * The Each unmarshalling method is the new instance handling method for "ClassMapResource".
     * It is used to create the basic object to be unmarshalled into, and
     * can be modified by extension classes to alter the object construction
     * mechanism. 
     */
    public static ClassMapResource JiBX_ClassMapBinding_newinstance_1_0(
        ClassMapResource obj, UnmarshallingContext ctx) throws JiBXException {
        
        if (obj != null) {
            return obj;
        } else {
            ClassMapResource nobj = new ClassMapResource();
            return nobj;
        }
    }

    /**
     * The Each unmarshalling method is the unmarshalling method for the attributes of "ClassMapResource".
     * It is generated to handle the mapped element of the object. 
     */
    public static ClassMapResource JiBX_ClassMapBinding_unmarshalAttr_1_0(
        ClassMapResource obj, UnmarshallingContext ctx) throws JiBXException {
        
        String attval;
        ctx.pushTrackedObject(obj);
        if ((attval=ctx.attributeText(null, "name")) != null) {
            obj.setName(attval);
        }
        if ((attval=ctx.attributeText(null, "className")) != null) {
            obj.setClassName(attval);
        }
        ctx.popObject();
        return obj;
    }

    /**
     * The Each unmarshalling method is the unmarshalling method for the nested content objects of "ClassMapResource".
     * It is generated to handle the array handling of XML content with an element per item. 
     */
    public static ClassMapResource JiBX_ClassMapBinding_unmarshal_1_0(
        ClassMapResource obj, UnmarshallingContext ctx) throws JiBXException {
        
        ctx.pushObject(obj);
        // The parameters element is optional; when it is absent the list is replaced with null
        // rather than left empty.
        if (ctx.isAt(null, "parameters")) {
            ctx.parsePastStartTag(null, "parameters");

            // The existing list is passed in so the adapter can fill it instead of creating a new
            // one.
            obj.parameters = (java.util.List<com.zenvonor.orion.sdata.servlet.accpac.ClassMapParameter>)
                JiBX_MungeAdapter.JiBX_ClassMapBinding_unmarshal_1_0(
                JiBX_MungeAdapter.JiBX_ClassMapBinding_newinstance_1_0(obj.parameters, ctx), ctx);
            ctx.parsePastCurrentEndTag(null, "parameters");
        } else {
            obj.parameters = (java.util.List<com.zenvonor.orion.sdata.servlet.accpac.ClassMapParameter>) null;
        }
        ctx.popObject();
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
       ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ClassMapResource")
           .unmarshal(this, ctx);
    }

    /**
     * {@inheritDoc}
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ClassMapResource";
    }

    /**
     * The mapping definition used to map each instance variable in the mapped class to an XML element or Attribute.
     */
    public static final String JiBX_bindingList =
        "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ClassMapBindingFactory" +
        "|";

}
