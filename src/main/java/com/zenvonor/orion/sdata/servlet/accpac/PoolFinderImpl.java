/*
 * Finds or creates the ResourceKindPool for an auth token. It also keeps a list of every pool it
 * creates in a servlet-context attribute so they can all be shut down together. On first use for a
 * token, getPool creates a ResourceKindPoolImpl that holds this finder, stores that pool and a new
 * TrackingIDMap in the token's SDataProgramState, and appends the pool to the list. shutdown and
 * removeFromList work on the same list. getPool is synchronized, so its check-then-create steps do
 * not interleave between threads using this finder.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.TrackingIDMap;
import com.zenvonor.orion.sdata.servlet.TrackingIDMapImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// An implementation of PoolFinder
final class PoolFinderImpl implements PoolFinder
{
    @Override
    public synchronized ResourceKindPool getPool(String authToken)
    {
        SDataProgramState state = new SDataProgramState(authToken) ;
        if(state == null)
            throw new NullPointerException() ;
        // null means no pool has been stored for this token's state yet.
        ResourceKindPool pool = state.getResourceKindPool() ;
        if(pool == null) {
            pool = new ResourceKindPoolImpl(context,authToken,this) ;
            state.storeResourceKindPool(pool) ;
            // Update the list of "ResourceKindPool" objects.
            // Objects are removed from the list when the "ResourceKindPool" is shut down.
            List<ResourceKindPool> list = getPoolList() ;
            if(list == null) {
                // The list is wrapped as synchronized because shutdown and removeFromList change
                // it without holding the finder's lock.
                list = Collections.synchronizedList(new ArrayList<ResourceKindPool>()) ;
                storePoolList(list) ;
            }
            list.add(pool) ;
            // A tracking map is created only together with a new pool.
            TrackingIDMap trackingIDMap = new TrackingIDMapImpl() ;
            state.storeTrackingIDMap(trackingIDMap) ;
        }
        return pool ;
    }

    private void storePoolList(List<ResourceKindPool> list) {
        context.getServletContext().getServletContext().setAttribute(ACCPAC_POOL_LIST,new PoolList(list)) ;
    }

    /**
     * Returns null until the first pool has been created.
     */
    public List<ResourceKindPool> getPoolList() {
        PoolList o = (PoolList)context.getServletContext().getServletContext().getAttribute(ACCPAC_POOL_LIST) ;
        if(o == null) return null ;
        return o.poolList ;
    }

    // Shut down every pool in the list.
    public void shutdown() {
        logger.trace("The Sage Accpac Application Pool Finder is being shut down") ;
        List<ResourceKindPool> poolList = getPoolList() ;
        if(poolList != null) {
            // The list is copied to an array before the loop because a pool removes itself from
            // the list when shut down, which would otherwise change the list during iteration.
            ResourceKindPool [] resourcePools =
                poolList.toArray
                    (new ResourceKindPool[poolList.size()]) ;

            for(ResourceKindPool pool : resourcePools) {
                pool.shutdown() ;
            }
        }
    }

    // Remove every occurrence of the pool from the pool list.
    void removeFromList(ResourceKindPool pool) {
        List<ResourceKindPool> list = getPoolList() ;
        if(list != null) {
            // remove takes out one occurrence per call and returns true while any remain, so the
            // loop clears duplicates too.
            while(list.remove(pool)) {}
        }
    }
     

    public PoolFinderImpl(ApplicationContext context) {
        this.context = context ;
    }

    /**
     * This is the value stored under the servlet-context attribute and read back by getPoolList.
     */
    private static class PoolList
    {
        private final List<ResourceKindPool> poolList ;
        private PoolList(List<ResourceKindPool> list) { poolList = list ; }
    }
    private static final String ACCPAC_POOL_LIST = "Accpac_Pool_list" ;

    private final ApplicationContext context ;
    private static final Logger logger = LoggerFactory.getLogger(PoolFinderImpl.class);
}
