package com.zenvonor.orion.sdata.servlet.accpac;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A simple wrapper to allow multiple configuration errors to be sent as
 * a specific runtime exception.
 */
public class ConfigurationException
        extends RuntimeException
{
    /**
     * The collection of configuration errors passed to the inner runtime exception.
     */
    private final Collection<String> configurationErrors;

    /**
     * The class serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs and initializes the configuration exception.
     * @param message Single error messages.
     */
    public ConfigurationException(String message)
    {
        super(message);
        // A single message is also kept in the list, so getConfigurationErrors always has at least
        // one entry for this form.
        configurationErrors = new ArrayList<String>();
        configurationErrors.add(message);
    }

    /**
     * Constructs and initializes the configuration exception with a set of errors.
     * @param messages Collection of error messages.
     */
    public ConfigurationException(final Collection<String> messages)
    {
        super("Several errors");
        // The caller's collection is stored as it is, so changes made to it later show up here.
        configurationErrors = messages;
    }

    /**
     * Returns a collection of configuration errors.
     * @return Gets the list of configuration errors.
     */
    public final Collection<String> getConfigurationErrors()
    {
        return configurationErrors;
    }
}
