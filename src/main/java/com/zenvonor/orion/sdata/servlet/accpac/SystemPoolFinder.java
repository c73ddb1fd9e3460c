/*
 * Supplies pools for system requests: each getPool call builds a new SystemResourcePool bound to
 * the shared ApplicationContext, and no pool is kept. Because getPoolList returns null, shutdown
 * only logs and finds no pools to shut down.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.PoolFinder;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SystemPoolFinder implements PoolFinder
{
    private static final Logger logger = LoggerFactory.getLogger( SystemPoolFinder.class );
    private final ApplicationContext context;


    public SystemPoolFinder( ApplicationContext context )
    {
        this.context = context;
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.PoolFinder#getPool(java.lang.String)
     */
    @Override
    public ResourceKindPool getPool( String authToken )
    {
        // A fresh pool is made on every call, so two calls with the same token return distinct
        // pools.
        return ( new SystemResourcePool( context, authToken ) );
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.PoolFinder#getPoolList()
     */
    @Override
    public List<ResourceKindPool> getPoolList()
    {
        return ( null );
    }


    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.PoolFinder#shutdown()
     */
    @Override
    public void shutdown()
    {
        List<ResourceKindPool>  poolList;

        logger.trace( "The Sage Accpac System Pool Finder is being shut down" );
        // Shutdown goes through getPoolList and acts on whatever list it returns; a null list is
        // skipped.
        poolList = getPoolList();
        if ( poolList != null ) {
            for ( ResourceKindPool pool : poolList ) {
                pool.shutdown();
            }
        }
    }
}
