package com.zenvonor.orion.sdata.servlet;

/**
 * A factory that creates the SDataProvider for a given SData application name.
 */
public final class SDataProviderFactory
{
    /**
     * The map is loaded once in the constructor, so every provider lookup reads the same
     * configuration for the life of this factory.
     */
    private final ApplicationMap applicationMap;

    /**
     * Creates a factory based on the @c ApplicationMap loaded from a config file.
     * @param servletContext
     */
    public SDataProviderFactory(SDataServletContext servletContext)
    {
        applicationMap = ApplicationMap.loadMap(servletContext);
    }

    /**
     * Get the SData provider for a certain application identified by name.
     * @param applicationName The application's name
     * @return The newly created SData provider
     */
    public SDataProvider createSDataProvider(String applicationName)
    {
        // Despite the method name, whatever the map returns for this name is handed back as is; no
        // new instance is built here.
        return applicationMap.getApplicationClass(applicationName);
    }

    /**
     *
     * @return iterable of application names.
     */
    Iterable<String> getApplicationNames()
    {
        return applicationMap.getNames();
    }
}
