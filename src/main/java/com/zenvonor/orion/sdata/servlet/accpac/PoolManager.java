/*
 * Holds, per servlet context, the map from resource kind names to classes and the factory that
 * creates resource kinds. getManagerOfContext returns the manager stored in a servlet-context
 * attribute and builds one when none is stored. The constructor loads the class map and the
 * Applications map, then stores itself under that attribute so later calls reuse it.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceKind;

import javax.servlet.ServletContext;

final class PoolManager
{
    ResourceKind createResource(String className,ApplicationContext applicationContext,ResourceContextImpl context)
    {
        try {
            // Any exception from the factory is rethrown as a RuntimeException that names the
            // class and the resource, with the cause kept.
            return factory.createResource
                (className,applicationContext,context) ;
        }
        catch(Exception e) {
            String s = "Unable to create resource class:"
                + className + " for resource: " + context.getResourceName() ;
            throw new RuntimeException(s,e) ;
        }
    }

    ClassMapResource getResource(String resourceKindName) {
        return resourceKindClassMap.getResource(resourceKindName) ;
    }

    Iterable<String> getResourceNames(String contract, String dataset) {
        return resourceKindClassMap.getResourceNames(contract);
    }

    /**
     * Synchronized on the class so two threads cannot both find no manager and each load the maps.
     */
    static synchronized PoolManager getManagerOfContext(ApplicationContext context)
    {
        ServletContext servletContext = context.getServletContext().getServletContext() ;
        PoolManager manager = (PoolManager)servletContext.getAttribute(POOL_MANAGER) ;
        if(manager == null)
            manager = new PoolManager(context) ;
        return manager ;
    }

    PoolManager(ApplicationContext context)
    {
        resourceKindClassMap = new ClassMap() ;
        resourceKindClassMap.loadMap(context) ;
        Applications.loadMap(context) ;
        ServletContext servletContext = context.getServletContext().getServletContext() ;
        // The manager is registered only after both maps have loaded, so one found under this
        // attribute has them in place.
        servletContext.setAttribute(POOL_MANAGER,this) ;
    }

    private final ClassMap resourceKindClassMap ;
    private ResourceKindFactory factory = new ResourceKindFactory() ;

    private static final String POOL_MANAGER = "PoolManager" ;
}
