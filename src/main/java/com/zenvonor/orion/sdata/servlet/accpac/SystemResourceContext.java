/*
 * Resource context for system requests that holds the servlet context given at construction and a
 * shared data set set afterwards.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.SharedDataSet;

import javax.servlet.ServletContext;

public class SystemResourceContext extends BaseResourceContext
{
    private final ServletContext context;
    /**
     * Null until setSharedDataSet is called; SystemResourcePool sets it right after construction
     * from the authentication token.
     */
    private SharedDataSet sharedDataSet;


    public SystemResourceContext (ServletContext context)
    {
        this.context = context;
    }


    public SharedDataSet getSharedDataSet ()
    {
        return sharedDataSet;
    }


    public void setSharedDataSet (final SharedDataSet sharedDataSet)
    {
        this.sharedDataSet = sharedDataSet;
    }


    public ServletContext getServletContext ()
    {
        return context;
    }


}
