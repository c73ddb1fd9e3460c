/*
 * Pool for system requests that keeps no resource kinds. Each checkOut builds a new context and a
 * new resource kind, and checkIn, getResourceKindInfo and shutdown have nothing to hold or
 * release. The token passed to the constructor is not stored; checkOut uses its own authToken
 * argument.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.SharedDataSet;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;

import java.util.Collection;

public class SystemResourcePool implements ResourceKindPool
{
    private ApplicationContext applicationContext;

    public SystemResourcePool(ApplicationContext context, String authToken)
    {
      applicationContext = context;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#checkIn(com.zenvonor.orion.sdata.servlet.ResourceKind, com.zenvonor.orion.sdata.servlet.SDataRequest, com.zenvonor.orion.sdata.servlet.ResourceResponse, java.lang.RuntimeException)
     */
    @Override
    public void checkIn( ResourceKind resourceKind, SDataRequest request, ResourceResponse response, RuntimeException exception )
    {
        // Do nothing
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#checkOut(com.zenvonor.orion.sdata.servlet.SDataRequest, java.lang.String)
     */
    @Override
    public ResourceKind checkOut( SDataRequest request, String authToken )
    {
        // Each checkout gets a new context holding the servlet context from the application
        // context and the shared data set that AuthenticatorImpl gives for this token.
        SystemResourceContext resourceContext = new SystemResourceContext(applicationContext.getServletContext().getServletContext());
        SharedDataSet sharedDataSet = AuthenticatorImpl.getSharedDataSet(authToken);
        resourceContext.setSharedDataSet(sharedDataSet);

        // Requests with a dataset go to SystemResourceKind, which dispatches on the path; all
        // other requests get an IntermediateResourceKind.
        return request.hasDataset() ?
                new SystemResourceKind(applicationContext, resourceContext) :
                  new IntermediateResourceKind(applicationContext, resourceContext);
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#getResourceKindInfo()
     */
    @Override
    public Collection<SDataResourceKindInfo> getResourceKindInfo()
    {
        // Returns null rather than an empty collection, so callers must handle null.
        return ( null );
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKindPool#shutdown()
     */
    @Override
    public void shutdown()
    {
    }

}
