package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Program;

import java.io.File;

/**
 * The context of this servlet.
 */
public class ResourceContextImpl extends AccpacResourceContext {

    /**
     * This is the context key holding the resource map file name.
     */
    private static final String MAPPING_FILE_CONTEXT_TAG = "ResourceMapFile";
    private static final String RESOURCE_NAME_TAG = "RESOURCE_NAME_TAG";
    private final File configurationPath;

    ResourceContextImpl(final File configurationPath, final Program accpacProgram) {
        this.configurationPath = configurationPath;

        super.setAccpacProgram(accpacProgram);
    }

    /**
     * Returns the resource map configuration file whose name is stored in the
     * context element.
     *
     * @return the resource map configuration file.
     */
    public File getMappingFile() {
        // The file name is stored in the context as a String. With configurationPath "/cfg" and
        // name "map.xml" this gives "/cfg/resourceMap/map.xml".
        return getConfigurationFile("resourceMap", (String) get(MAPPING_FILE_CONTEXT_TAG));
    }

    public void setResourceName(final String resourceName) {
        super.put(RESOURCE_NAME_TAG, resourceName);
    }

    public String getResourceName() {
        return (String) super.get(RESOURCE_NAME_TAG);
    }

    /**
     * Returns the file with the given name in the given subdirectory of the
     * configuration path.
     *
     * @param configSubPath the subdirectory of the configuration path.
     * @param fileId the configuration file name to get.
     *
     * @return a file representing the returned configuration file.
     */
    public final File getConfigurationFile(final String configSubPath, final String fileId) {
        // The path is only built here and is not checked on disk. A null fileId throws
        // NullPointerException.
        return new File(new File(configurationPath, configSubPath), fileId);
    }
}
