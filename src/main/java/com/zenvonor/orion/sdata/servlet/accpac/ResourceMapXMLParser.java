package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.JiBXParser;

import java.io.File;
import java.util.Collection;

/**
 * A class to parse a resource map file.
 * The resource map describes resource kinds and their attributes.
 */
public final class ResourceMapXMLParser {

    /**
     * Parses the resource map for resources defined.
     * @param configFile the resource map, containing resource definitions.
     * @throws ConfigurationException if the resource map has configuration errors.
     */
    final static Resource parse(File configFile) {
    	
    	// Any parse failure surfaces from JiBXParser; configuration errors are checked only after
    	// parsing succeeds.
    	Resource resources = (Resource) JiBXParser.parse(configFile, Resource.class);
               
        Collection<String> errorsFound = resources.getConfigurationErrors();
         
        // All configuration errors are reported together in one exception instead of failing on
        // the first.
        if(!errorsFound.isEmpty() ) {
             throw new ConfigurationException(errorsFound);
        }
        
        return resources;
    }
    
}
