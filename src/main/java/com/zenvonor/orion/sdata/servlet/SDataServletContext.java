package com.zenvonor.orion.sdata.servlet;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The context in which the SData servlet runs. It provides the servlet's context, the base path for the WEB-INF directory,
 * the configuration paths and the map of application providers.
 */
public class SDataServletContext
{
    /* The CONFIG directory name */
    private static final String CONFIG_DIRECTORY_NAME = "configuration";

    /* The DEPLOYED CONFIG directory name */
    private static final String DEPLOYED_CONFIG_DIRECTORY_NAME = "portal";

    /* The WEB_INF sub-directory */
    private static final String WEB_INF_DIRECTORY = "WEB-INF";

    /* The local host mode WEB_INF sub-directory */
    private static final String HOST_MODE_WEB_INF_DIRECTORY = SDataHelper.createFilePath("WebContent", WEB_INF_DIRECTORY);

    /** The servlet's context */
    private final ServletContext servletContext;

    /** The base path for the root of the server */
    private final String         basePath;

    /** The map of application provider */
    private final Map<String, SDataProvider> providerMap;

    /**
     * The current deployment mode
     */
    private volatile static Mode mode = null;

    /**
     * Enumerator of the different deployment mode
     */
    private enum Mode
    {
        /**
         * HOST means WEB-INF exists without a classes folder, DEPLOYED means it has one, and TEST
         * means WEB-INF is missing.
         */
        HOST, DEPLOYED, TEST
    }

    /**
     * The logger is registered under the servlet's class, so this context's messages appear in
     * that category.
     */
    private static final Logger logger = LoggerFactory.getLogger(SDataServlet.class);

     /**
     * Constructor
     *
     * @param context
     *            the servlet's context
     * @param providerMap
     *            the map of application providers
     */
    public SDataServletContext(ServletContext context, Map<String, SDataProvider> providerMap)
    {
        servletContext = context;
        // Consumers get a read-only view that still reflects later changes the servlet makes to
        // the map.
        this.providerMap = providerMap == null ? null : Collections.unmodifiableMap(providerMap);
        // The mode is static, so it is detected once per JVM from the first context created and
        // then shared by every instance.
        if(mode == null) {
            // Synchronising on this does not serialise different instances; the volatile field
            // only makes the written value visible to other threads.
            synchronized (this) {
                mode = getMode();
            }
        }
        // Get the base path for the web context of this server. It is implicitly the WEB-INF sub-directory of
        // the web root directory.
        switch (mode)
        {
            case DEPLOYED:
                // In deployed mode the real path of WEB-INF under the web root is used.
                basePath = servletContext.getRealPath(WEB_INF_DIRECTORY);
                break;

            case TEST:
                basePath = servletContext.getRealPath(HOST_MODE_WEB_INF_DIRECTORY);
                break;

            case HOST:
                // In host mode the path resolves against the JVM's working directory, not the web
                // root.
                basePath = new File(WEB_INF_DIRECTORY).getAbsolutePath();
                break;
            default:
                throw new RuntimeException("Unknown running mode:" + mode.toString());
        }
    }

    /**
     * @return the servlet's context
     */
    public ServletContext getServletContext()
    {
        return servletContext;
    }

    /**
     * @return the base path
     */
    public String getBasePath()
    {
        return basePath;
    }

    /**
     * The configuration path. In deployed mode it is the DEPLOYED CONFIG directory three levels above the base path,
     * otherwise the CONFIG directory within the base path directory.
     */
    public String getConfigurationPath()
    {
        // Deployed Mode: return basePath + ..\..\.. + DEPLOYED_CONFIG_DIRECTORY_NAME
        // Other modes: return basePath + CONFIG_DIRECTORY_NAME
        final String path;
        if(mode == Mode.DEPLOYED) {
            // The path climbs three levels above WEB-INF, using Windows-style separators.
            path = SDataHelper.createFilePath(basePath,"..\\..\\..", DEPLOYED_CONFIG_DIRECTORY_NAME);
        } else {
            path = SDataHelper.createFilePath(basePath, CONFIG_DIRECTORY_NAME);
        }
        logger.debug("Configuration path:"+ path);
        return path;
    }

    /**
     * The application configuration path will correspond to the sub-directory with the same name as the application under the
     * configuration path.
     *
     * @param application
     *            the application
     */
    public String getApplicationConfigPath(String application)
    {
        String path = SDataHelper.createFilePath(getConfigurationPath(), application);
        logger.debug("Application configuration path:"+ path);
        return path;
    }

    /**
     * @return Map<String, SDataProvider> mapping application provider name to providers
     */
    public Map<String, SDataProvider> getProviderMap()
    {
        return providerMap;
    }

    /**
     * Get the application server deployment mode
     *
     * @return the deployment mode
     */
    private Mode getMode()
    {
        // A WEB-INF directory with a "classes" folder means deployed mode, without it host mode;
        // no WEB-INF directory at all means test mode.
        File webInf = new File(servletContext.getRealPath(WEB_INF_DIRECTORY));
        if (webInf.exists())
        {
            File classesFolder = new File(webInf, "classes");
            if (classesFolder.isDirectory())
            {
                logger.debug("Deployment Mode:"+ Mode.DEPLOYED);
                return Mode.DEPLOYED;
            }
            else
            {
                logger.debug("Deployment Mode:"+ Mode.HOST);
                return Mode.HOST;
            }
        }
        else
        {
            logger.debug("Deployment Mode:"+ Mode.TEST);
            return Mode.TEST;
        }
    }

}
