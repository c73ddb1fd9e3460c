/*
 * Supplies one ResourceKindPool per servlet context. The pool is kept as the SWT_POOL servlet
 * context attribute, created on the first request and reused after that.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;

import java.util.List;

public class PoolFinderImpl implements PoolFinder
{
	@Override
	public ResourceKindPool getPool(String authToken)
	{
		ResourceKindPool pool = getPoolFromContext();
		if( pool == null ) {
			// The new pool is stored so that later calls find it through getPoolFromContext.
			pool = new ResourceKindPoolImpl( sdataServletContext );
			addPooltoContext( pool );
		}

		return pool;
	}
	
	@Override
	public List<ResourceKindPool> getPoolList() {
		return null;
	}
	
	@Override
	public void shutdown() { }
	
	public PoolFinderImpl( SDataServletContext sdataServletContext )
	{
		this.sdataServletContext = sdataServletContext;
	}
	
	private final SDataServletContext sdataServletContext;
	private final static String POOL_CONTEXT_PARAMETER = "SWT_POOL";
	private ResourceKindPool getPoolFromContext()
	{
		return (ResourceKindPool) sdataServletContext.getServletContext().getAttribute( POOL_CONTEXT_PARAMETER );
	}
	
	private void addPooltoContext( ResourceKindPool pool )
	{
		sdataServletContext.getServletContext().setAttribute( POOL_CONTEXT_PARAMETER, pool );
	}

	
}
