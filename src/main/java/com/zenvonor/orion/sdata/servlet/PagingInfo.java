package com.zenvonor.orion.sdata.servlet;

/**
 * Formats the paging information for a particular response page.
 *
 */
public abstract class PagingInfo
{
  /** The resource set URL */
  protected String resourceSetURL = null;



  /**
   * Sets the resource set URL.
   * @param url The resource set URL
   *
   */
  void setResourceSetURL(String url)
  {
    // Each subclass builds its links from this value, so it has to be set before any get...Link
    // method is called.
    this.resourceSetURL = url;
  }



  /**
   * Gives a link pointing to the current view.
   * @return Link or null if a self link is not meaningful given the addressing mode.
   *
   */
  abstract String getSelfLink();



  /**
   * Gives a link pointing to the first page in the record set.
   * @return Link or null if a first link is not meaningful for the current page.
   *
   */
  abstract String getFirstLink();


  /**
   * Gives a link pointing to the last page in the record set.
   * @return Link or null if a last link is not meaningful given the addressing mode.
   *
   */
  abstract String getLastLink();



  /**
   * Gives a link pointing to the previous page in the record set.
   * @return Link or null if a previous link is not meaningful for the current paging context.
   *
   */
  abstract String getPreviousLink();



  /**
   * Gives a link pointing to the next page in the record set.
   * @return Link or null if a next link is not meaningful for the current paging context.
   *
   */
  abstract String getNextLink();

  /**
   * The paging information for this feed as an OpenSearchResult.
   *
   * @return An OpenSearchResult containing the paging information.
   */
  abstract OpenSearchResult getOpenSearchResult();
}
