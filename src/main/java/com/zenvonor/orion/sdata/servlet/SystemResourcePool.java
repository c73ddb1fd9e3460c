/*
 * Hands out resource kinds for system requests. Each checkOut builds a new
 * ResourceListResourceKind that is paired with a fresh SystemResourceContext.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.accpac.SystemResourceContext;

import java.util.Collection;

public class SystemResourcePool implements ResourceKindPool {

    private final SystemApplicationContext applicationContext;

    public SystemResourcePool(SystemApplicationContext context) {
        applicationContext = context;
    }

    @Override
    public void checkIn(ResourceKind resourceKind, SDataRequest request, ResourceResponse response, RuntimeException exception) {

    }

    @Override
    public ResourceKind checkOut(SDataRequest request, String authToken) {
        // getServletContext is called twice: first on the application context to get the
        // SDataServletContext, then on that object to get the inner context.
        SystemResourceContext resourceContext = new SystemResourceContext(applicationContext.getServletContext().getServletContext());
        return new ResourceListResourceKind(applicationContext, resourceContext);
    }

    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo() {
        return null;
    }

    @Override
    public void shutdown() {

    }
}
