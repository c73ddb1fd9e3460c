package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The ClassMapContract class is the structure in the ClassMap that
 * contains the information about each resource that has a classmap
 * definition.
 */
public class ClassMapContract
        implements IUnmarshallable
{
    /**
     * The ClassMapResource elements associated with this contract.
     */
    private final Map<String, ClassMapResource> resources = new HashMap<String, ClassMapResource>();

    /**
     * The name of this contract, stored in lower case.
     */
    private String name;

    /**
     * Gets the name of this contract.
     *
     * @return The name of this contract.
     */
    public String getName()
    {
        // May be null when the XML had no name attribute, since setName ignores null.
        return name;
    }

    /**
     * Adds a ClassMapResource definition to this contract. The
     * resource contains the main Java class to configure for a
     * given resource, along with parameters to configure the
     * class with.
     *
     * @param resource The resource to add to this contract.
     */
    private void addResource(ClassMapResource resource)
    {
        // Keys are lower-cased, so resources differing only in case replace one another, with the
        // last one read winning.
        resources.put(ASCIIComparer.toLowerCase(resource.getName()), resource);
    }

    /**
     * Sets the name of this contract; a null name is ignored.
     *
     * @param name The name of this contract.
     */
    private void setName(String name)
    {
        if (name != null) {
            // Stored lower case so that it matches the lower-case key that ClassMap uses for
            // lookups.
            this.name = ASCIIComparer.toLowerCase(name);
        }
    }


    /**
     * Gets the ClassMapResource information for the specified resource.
     *
     * @param name The name of the resource to fetch.
     * @return The information for the specified resource.
     */
    public ClassMapResource getResource(String name)
    {
        // Lower-casing the argument makes lookups case-insensitive, matching how addResource
        // stores keys.
        return resources.get(ASCIIComparer.toLowerCase(name));
    }

    /**
     * Merge another ClassMapContract into this contract. This is used
     * when two maps in two directories under the configuration root
     * directory contain the same contract with different resources
     * contained inside them.
     *
     * @param other The ClassMapContract to merge into this contract.
     */
    void merge(ClassMapContract other)
    {
        // putAll lets the other contract's resources replace same-named ones here, so the
        // directory listed later wins.
        resources.putAll(other.resources);
    }

    /**
     * Give each resource the configuration path for this contract.
     * Some resources need access to the sdata configuration path as
     * part of their setup for their resource implementation.     
     * @param path The configuration path for this contract.
     */
    void setConfigurationPath(File path) {
        // Only resources present now receive the path, so this must be called before merge moves
        // them into another contract.
        for (ClassMapResource resource : resources.values()) {
            resource.setConfigurationPath(path);
        }        
    }

    /**
     * This is not public since information exposed is
     * internal.
     *
     * @return The list of available resource names.
     */
    Iterable<String> getResourceNames()
    {
        // This is a live view of the keys in their lower-case form, not a copy.
        return resources.keySet();
    }

/**
     * The Each unmarshalling method is the new instance handling method for "ClassMapContract".
     * It is used to create the basic object to be unmarshalled into, and
     * can be modified by extension classes to alter the object construction
     * mechanism. 
     */
    public static ClassMapContract JiBX_ClassMapBinding_newinstance_1_0(
            ClassMapContract obj, UnmarshallingContext ctx)
            throws JiBXException
    {

        if (obj != null) {
            return obj;
        } else {
            ClassMapContract nobj = new ClassMapContract();
            return nobj;
        }
    }

    /**
     * The Each unmarshalling method is the unmarshalling method for the attributes of "ClassMapContract".
     * It is generated to handle the mapped element of the object. 
     */
    public static ClassMapContract JiBX_ClassMapBinding_unmarshalAttr_1_0(
            ClassMapContract obj, UnmarshallingContext ctx)
            throws JiBXException
    {

        String attval;
        // The push and the pop below must stay paired so the context's object stack stays
        // balanced.
        ctx.pushTrackedObject(obj);
        // A missing name attribute leaves name unset rather than failing the parse.
        if ((attval = ctx.attributeText(null, "name")) != null) {
            obj.setName(attval);
        }
        ctx.popObject();
        return obj;
    }

    /**
     * The Each unmarshalling method is the unmarshalling method for the nested content objects of "ClassMapContract".
     * It is generated to handle the required element by value binding. 
     */
    public static ClassMapContract JiBX_ClassMapBinding_unmarshal_1_0(
            ClassMapContract obj, UnmarshallingContext ctx)
            throws JiBXException
    {

        ClassMapResource com_zenvonor_orion_sdata_servlet_accpac_ClassMapResource_;
        // The push and the pop below must stay paired so the context's object stack stays
        // balanced.
        ctx.pushObject(obj);
        ctx.parsePastStartTag(null, "resources");
        // Reads resource elements until something other than a resource follows; an empty
        // "resources" element is allowed.
        while (true) {
            if (!ctx.getUnmarshaller(
                    "com.zenvonor.orion.sdata.servlet.accpac.ClassMapResource").isPresent(ctx)) {
                break;
            }
            com_zenvonor_orion_sdata_servlet_accpac_ClassMapResource_ =
                    (ClassMapResource) ctx.getUnmarshaller(
                            "com.zenvonor.orion.sdata.servlet.accpac.ClassMapResource").unmarshal(
                            null, ctx);
            obj.addResource(com_zenvonor_orion_sdata_servlet_accpac_ClassMapResource_);
        }
        ctx.parsePastCurrentEndTag(null, "resources");
        ctx.popObject();
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract")
                .unmarshal(this, ctx);
    }

    /**
     * {@inheritDoc}
     */
    public String JiBX_className()
    {
        return "com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract";
    }

    /**
     * The mapping definition used to map each instance variable in the mapped class to an XML element or Attribute.
     */
    public static final String JiBX_bindingList =
            "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ClassMapBindingFactory" +
                    "|";

}
