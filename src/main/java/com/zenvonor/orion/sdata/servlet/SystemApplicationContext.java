/*
 * Wraps the servlet context so the system provider and resource pool share one holder for it.
 */
package com.zenvonor.orion.sdata.servlet;

public class SystemApplicationContext {

    private final SDataServletContext servletContext;

    public SystemApplicationContext(SDataServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public SDataServletContext getServletContext() {
        return servletContext;
    }
}
