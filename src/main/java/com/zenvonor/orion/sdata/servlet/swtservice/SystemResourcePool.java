/*
 * Maps resource kind names to ResourceKind classes in a static table keyed by the ASCII-lowercased
 * name. On each checkOut it builds a fresh instance through reflection, handing it this pool's
 * ApplicationContext, the shared static ConnectionPool and the caller's auth token. The
 * ConnectionPool is created once, by the first pool constructed, and every later pool reuses it.
 * Instances are never reused: checkIn shuts the kind down, and shutdown closes every connection of
 * the shared pool. An unregistered name yields null rather than an exception.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A resource kind pool that provides convenient access to SWTPortal {@link ResourceKind}s.
 */
public class SystemResourcePool implements ResourceKindPool {

    private static final String UICONTENT_RESOURCE_KIND = "UIContent";

    private static final String UICONTENT_BY_CATEGORY_RESOURCE_KIND = "UIContentsByCategory";

    private static final String UICONTENT_ALL_CATEGORIES_RESOURCE_KIND = "UIContentsAllCategories";

    /**
     * Keys are lowercased names, so lookups are case-insensitive; the map is filled only by the
     * static block below and is only read afterwards.
     */
    private static Map<String, Class<? extends ResourceKind>> classMap;

    /** The application context associated with the pool. */
    private final ApplicationContext applicationContext;

    /** The pool's connection pool. */
    private static ConnectionPool connectionPool;

    static {
        classMap = new HashMap<String, Class<? extends ResourceKind>>();

        addToClassMap(UICONTENT_RESOURCE_KIND, UIContentResourceKind.class);
        addToClassMap(UICONTENT_BY_CATEGORY_RESOURCE_KIND, UIContentByCategoryResourceKind.class);
        addToClassMap(UICONTENT_ALL_CATEGORIES_RESOURCE_KIND, UIContentAllCategoriesResourceKind.class);
    }

    /** Constructor. */
    public SystemResourcePool(final SDataServletContext sdataServletContext) {
        // Each pool builds its own context, but only the context of the first constructor to get
        // here is used to create the shared ConnectionPool.
        this.applicationContext = new ApplicationContext(sdataServletContext);
        try {
            // Locks on the passed servlet context so that concurrent constructors sharing that
            // context create the connection pool only once.
            synchronized (sdataServletContext) {
                if (connectionPool == null) {
                    connectionPool = new ConnectionPool(this.applicationContext);
                }
            }
            return;
        }
        catch (SQLException e) {
            // A failure while opening the connection pool makes construction fail with an
            // unchecked exception carrying the SQLException as its cause.
            throw new RuntimeException(e);
        }
    }

    /* (non-Javadoc)
    * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#checkIn(com.zenvonor.orion.sdata.servlet.ResourceKind,
    *  com.zenvonor.orion.sdata.servlet.SDataRequest, com.zenvonor.orion.sdata.servlet.ResourceResponse,
    *  java.lang.RuntimeException)
    */
    @Override
    public void checkIn(
        final ResourceKind resourceKind,
        final SDataRequest request,
        final ResourceResponse response,
        final RuntimeException exception) {

        // Called whatever the response or exception, so every checked-out kind is shut down
        // instead of being returned for reuse.
        resourceKind.shutdown();
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#checkOut(com.zenvonor.orion.sdata.servlet.SDataRequest,
     *                                                    java.lang.String)
     */
    @Override
    public ResourceKind checkOut(final SDataRequest request, final String authToken) {

        if (connectionPool != null) {
            String resourceName = request.getResourceKindName();
            // For example, UIContentsByCategory and uicontentsbycategory both resolve to
            // UIContentByCategoryResourceKind.
            return createResource(resourceName, authToken);
        }
        return null;
    }

    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo() {
        //Not used so return null
        return null;
    }

    /**
     * Shut down the pool and the contained connection pool.
     */
    @Override
    public void shutdown() {
        // The connection pool is static, so this closes connections used by every
        // SystemResourcePool instance, not just this one.
        connectionPool.closeAllConnections();
    }

    /**
     * Private method that effectively creates a resource kind object for a specific resource name.
     *
     * @param resourceKindName The name of the resource kind.
     * @return The corresponding {@link ResourceKind}.
     */
    private ResourceKind createResource(final String resourceKindName, final String authToken) {

        try {
            Class<? extends ResourceKind> resourceClass = getResourceClass(resourceKindName);
            // Unregistered names return null, which checkOut passes on to its caller.
            if (resourceClass == null) {
                return null;
            }
            // Every registered class must declare a public constructor taking ApplicationContext,
            // ConnectionPool and String in that order, or NoSuchMethodException is thrown.
            Constructor<? extends ResourceKind> c = resourceClass.getConstructor(ApplicationContext.class,
                                                                                 ConnectionPool.class,
                                                                                 String.class);
            return c.newInstance(applicationContext, connectionPool, authToken);
        }
        catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        catch (SecurityException e) {
            throw new RuntimeException(e);
        }
        catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the kind's constructor threw, for example a
            // failure while UIContentResourceKind creates its table.
            throw new RuntimeException(e);
        }
    }

    // Static method to add the specified resource kind name and the corresponding class
    // to the static class map.
    private static void addToClassMap(
        final String resourceKindName,
        final Class<? extends ResourceKind> resourceKindClass) {

        // Names that differ only in letter case share one key, so a later registration of such a
        // name replaces the earlier class.
        classMap.put(ASCIIComparer.toLowerCase(resourceKindName), resourceKindClass);
    }

    // Function that returns the class corresponding to a given resource.
    private static Class<? extends ResourceKind> getResourceClass(final String resourceKindName) {
        return classMap.get(ASCIIComparer.toLowerCase(resourceKindName));
    }

}
