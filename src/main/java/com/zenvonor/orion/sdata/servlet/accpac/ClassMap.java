package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.JiBXParser;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The class map consists of a series of contract elements. The
 * class map is loaded from a "classmap.xml" file that is present
 * in directories under the configuration directory.
 * <p/>
 * The contract currently supported is "accpac".
 */
public class ClassMap
        implements IUnmarshallable
{
    /**
     * The class map file name is currently specified to be "classmap.xml".       
     */
    private static final String CLASSMAP_FILENAME = "classmap.xml";

    /**
     * The contract elements.
     */
    private final Map<String, ClassMapContract> contracts = new HashMap<String, ClassMapContract>();

    /**
     * Loads the class maps from the specified configuration directory.
     *
     * @param context The application context providing the configuration path.
     */
    public void loadMap(ApplicationContext context)
    {
        // Every entry is kept by the filter, so plain files are returned as well; for them new
        // File(file, "classmap.xml") cannot be read and they are skipped below.
        File[] directories = new File(context.getConfigurationPath()).listFiles(new ClassMapFilter());
        // listFiles returns null when the path is not a readable directory, which is treated as
        // having no class maps.
        if (directories != null) {
            for (int i = 0; i < directories.length; i++) {
                File file = new File(directories[i], CLASSMAP_FILENAME);
                // Directories without a readable classmap.xml are skipped silently rather than
                // reported as errors.
                if (file.canRead()) {
                    // the configuration path for these class maps is the directory path
                    merge(directories[i], (ClassMap) JiBXParser.parse(file, ClassMap.class));
                }
            }
        }
    }

    /**
     * Merges the loaded class map into this class map.
     * If the two maps contain a ClassMapContract element with the
     * same name, then the two contracts themselves are merged.
     * If there is not a contract with the same name, then the
     * contract from the argument is added to this classmap.
     *
     * @param configurationPath The directory the other map was loaded from.
     * @param otherMap The map to merge into this map.
     */
    private void merge(File configurationPath, ClassMap otherMap)
    {
        // The configuration path is stamped on the other map's resources before merging, so each
        // resource keeps the directory it was loaded from.
        for (ClassMapContract otherContract : otherMap.contracts.values()) {
            otherContract.setConfigurationPath(configurationPath);
            String contractName = otherContract.getName();
            ClassMapContract existingContract = contracts.get(contractName);
            if (existingContract == null) {
                // The first map loaded for a contract name is kept as the instance that later maps
                // merge into.
                contracts.put(contractName, otherContract);
            } else {
                // Resource name clashes are settled by ClassMapContract.merge, where the later
                // directory wins.
                existingContract.merge(otherContract);
            }
        }
    }

    /**
     * Add a contract to this contract map.
     *
     * @param contract The contract to add to this contract map.
     */
    private void addContract(ClassMapContract contract)
    {
        // existing code only supports one contract
        if (!contract.getName().equals("accpac")) {
            // The name is compared before lower-casing, so "ACCPAC" is rejected here even though
            // stored keys are lower case.
            throw new IllegalArgumentException("The only contract currently support is accpac");
        }
        // The key is stored lower case so the fixed "accpac" lookups in getResource and
        // getResourceNames find it.
        contracts.put(ASCIIComparer.toLowerCase(contract.getName()), contract);
    }

    /**
     * Get a resource class map. The ClassMapResource class defines the
     * main Java class to use and the optional parameters to pass
     * that Java class in addition to the resource name that is
     * handled by the main Java class.
     *
     * @param name The name of the resource to fetch.
     * @return The specified resource or null if not present.
     */
    public ClassMapResource getResource(String name)
    {
        // existing code only supports one contract
        ClassMapContract contract = contracts.get("accpac");
        // A resource name lookup is case-insensitive within the contract; a missing contract or
        // resource both give null.
        return contract == null ? null : contract.getResource(name);
    }

    /**
     * A file filter used when listing the entries of the configuration directory.
     */
    private static class ClassMapFilter
            implements FilenameFilter
    {
        /**
         * Tests if a specified file should be included in a file list.
         *
         * @param dir  the directory in which the file was found.
         * @param name the name of the file.
         * @return true if the containing directory is a directory; false otherwise.
         * @see FilenameFilter#accept
         */
        @Override
        public boolean accept(File dir, String name)
        {
            // This tests the listed directory, not the entry named by name, so every entry of the
            // configuration directory is accepted.
            return dir.isDirectory();
        }

    }

    /**
     * This is not public since information exposed is internal.
     *
     * @param contractName The name of the contract; only "accpac" is supported.
     * @return The list of available resource names.
     */
    Iterable<String> getResourceNames(String contractName)
    {
        // The contractName argument is ignored; the "accpac" contract is always used.
        ClassMapContract contract = contracts.get("accpac");
        return contract == null ? null : contract.getResourceNames();
    }

/**
     * The mapping definition used to map each instance variable in the mapped class to an XML element or Attribute.
     */
    public static final String JiBX_bindingList =
        "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ClassMapBindingFactory" +
        "|";

    /**
     * This is the new instance handling method for "ClassMap".
     * It is used to create the basic object to be unmarshalled into, and
     * can be modified by extension classes to alter the object construction
     * mechanism. 
     */
    public static ClassMap JiBX_ClassMapBinding_newinstance_1_0(ClassMap obj,
        UnmarshallingContext ctx) throws JiBXException {
        
        // An existing object is reused so unmarshal(this, ctx) fills the caller's instance instead
        // of a new one.
        if (obj != null) {
            return obj;
        } else {
            ClassMap nobj = new ClassMap();
            return nobj;
        }
    }

    /**
     * This is the unmarshalling method for "ClassMap".
     * It is generated to directly handle the required
     * element by value binding. 
     */
    public static ClassMap JiBX_ClassMapBinding_unmarshal_1_0(ClassMap obj,
        UnmarshallingContext ctx) throws JiBXException {
        
        com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract com_zenvonor_orion_sdata_servlet_accpac_ClassMapContract_;
        // The push and the pop below must stay paired so the unmarshalling context's object stack
        // stays balanced.
        ctx.pushTrackedObject(obj);
        ctx.parsePastStartTag(null, "contracts");
        // Reads contract elements until the next element is not a contract; zero contracts leaves
        // the map empty.
        while (true) {
            if (!ctx.getUnmarshaller(
                "com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract").isPresent(ctx)) {
                break;
            }
            com_zenvonor_orion_sdata_servlet_accpac_ClassMapContract_ = (com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract)
                ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ClassMapContract").unmarshal(
                    null, ctx);
            // addContract throws on any contract not named "accpac", which aborts the whole parse.
            obj.addContract(com_zenvonor_orion_sdata_servlet_accpac_ClassMapContract_);
        }
        ctx.parsePastCurrentEndTag(null, "contracts");            
        ctx.popObject();
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
       ctx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ClassMap")
           .unmarshal(this, ctx);
    }

    /**
     * {@inheritDoc}
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.accpac.ClassMap";
    }

}
