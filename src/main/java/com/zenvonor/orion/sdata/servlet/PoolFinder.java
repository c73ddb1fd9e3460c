package com.zenvonor.orion.sdata.servlet;

import java.util.List;

/**
 * getPool can return null, so callers must handle an application that has no pool.
 */
public interface PoolFinder
{
  /**
   * Fetches the pool that corresponds to the specified application for the web app on which the request was made.
   * @param application The application name used to initialize the returned pool
   * @return A pool corresponding to the specified application or null if no pool is associated with the application
   */
  ResourceKindPool getPool(String application);

  /**
   * Returns a list of pools.
   */
  List<ResourceKindPool> getPoolList();

  /**
   * Cleans up any resources allocated to support this pool.
   */
  void shutdown();
}
