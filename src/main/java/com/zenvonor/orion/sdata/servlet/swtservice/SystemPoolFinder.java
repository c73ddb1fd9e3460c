/*
 * Supplies one shared ResourceKindPool kept as a servlet-context attribute, so finders over the
 * same servlet context reuse it; the first getPool call creates a SystemResourcePool and stores it
 * there.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;

import java.util.List;

public class SystemPoolFinder implements PoolFinder {
	private final SDataServletContext sdataServletContext;
	private static final String SYSTEMPOOL_CONTEXT_PARAMETER = "SWT_SYSTEMPOOL";

	public SystemPoolFinder(SDataServletContext servletContext) {
		this.sdataServletContext = servletContext;
	}

	@Override
	public ResourceKindPool getPool(String authToken) {
		// The auth token is ignored, and lookup goes by one fixed attribute name, so every caller
		// gets the same pool.
		ResourceKindPool pool = getPoolFromContext();
		if (pool == null) {
			pool = new SystemResourcePool(sdataServletContext);
			addPooltoContext(pool);
		}
		return pool;
	}

	@Override
	public List<ResourceKindPool> getPoolList() {
		return null;
	}

	@Override
	public void shutdown(){

	}

	private ResourceKindPool getPoolFromContext(){
		return (ResourceKindPool) sdataServletContext.getServletContext().getAttribute(SYSTEMPOOL_CONTEXT_PARAMETER);
	}
	private void addPooltoContext(ResourceKindPool pool){
		sdataServletContext.getServletContext().setAttribute(SYSTEMPOOL_CONTEXT_PARAMETER, pool);
	}
}
