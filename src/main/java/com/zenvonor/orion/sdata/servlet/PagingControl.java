package com.zenvonor.orion.sdata.servlet;

/**
 * Provides access to the paging control values in an SData request
 *
 */
public interface PagingControl
{
  /**
   * Gives the count of records per page.
   * @return the count of records per page or null if the paging method is DEFAULT or null.
   * 
   */
  Integer getCount();

  /**
   * Gives the key of the record that begins the page.
   * @return The starting key
   *
   */
  String getStartKey();

  /**
   * Gives the key direction that should be respected when retrieving the starting record of the page.
   * @return The starting key direction
   *
   */
  SDataConstants.KeyDirection getKeyDirection();

  /**
   * Returns the position of the first record within the full list of records that the request
   * could return.  The first position is 1 and not 0.
   * @return The position of the first record or null if paging method is not INDEXED.
   *
   */
  Integer getStartIndex();

  /**
   * Indicates whether the page is required to be the last page of results.
   * (Used only when a page is requested in indexed mode.)
   * @return True if this paging control is last page
   *
   */
  boolean isLastPage();

  /**
   * Returns the page method
   */
  PagingMethod getMethod();

  /**
   * INDEXED paging uses getStartIndex, KEYED paging uses getStartKey and getKeyDirection, and
   * DEFAULT paging gives a null count.
   */
  enum PagingMethod
  {
    DEFAULT,
    INDEXED,
    KEYED
  }
}
