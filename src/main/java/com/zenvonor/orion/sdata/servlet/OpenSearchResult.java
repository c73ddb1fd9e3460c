/*
 * Holds the paging counts for a response feed and writes them as three opensearch-prefixed child
 * elements. The no-argument constructor marks the result empty, so addToDOM then writes nothing.
 * The other constructor keeps the given page size, total and start index.
 */
package com.zenvonor.orion.sdata.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides support for the Open Search metadata in the SData response feed.
 *
 */
public class OpenSearchResult
{
  public static final String ITEMS_PER_PAGE_TAG = "itemsPerPage";
  public static final String NAMESPACE_PREFIX = "opensearch";
  public static final String START_INDEX_TAG = "startIndex";
  public static final String TOTAL_RESULTS_TAG = "totalResults";
  public static final String URI = "http://a9.com/-/spec/opensearch/1.1/";

  private static final String PREFIXED_NAMESPACE = NAMESPACE_PREFIX + ":";

  /**
   * Set only by the constructors; it is true for the no-argument form, which also sets all counts
   * to zero.
   */
  private final boolean isEmpty;
  private final int pageSize;
  private final int totalRecords;
  private final int startIndex;



  public OpenSearchResult(int pageSize, int totalRecords, int startIndex)
  {
    isEmpty = false;
    this.pageSize = pageSize;
    this.totalRecords = totalRecords;
    this.startIndex = startIndex;
  }



  public OpenSearchResult()
  {
    isEmpty = true;
    pageSize = 0;
    totalRecords = 0;
    startIndex = 0;
  }

  /**
   * Adds any not empty OpenSearchResult to the DOM represented by the given root notes.
   *
   * @param parent The element to add its to.
   */
  public void addToDOM(Element parent)
  {
    if( !isEmpty )
    {
      Document doc = parent.getOwnerDocument();

      // Children are appended in the order totalResults, startIndex, itemsPerPage, after any
      // children the parent already has.
      parent.appendChild(totalResults(doc));
      parent.appendChild(startIndex(doc));
      parent.appendChild(pageSize(doc));
    }
  }



  private Node pageSize(Document doc)
  {
    return newElement(doc, ITEMS_PER_PAGE_TAG, pageSize);
  }



  private Node startIndex(Document doc)
  {
    return newElement(doc, START_INDEX_TAG, startIndex);
  }



  private Node totalResults(Document doc)
  {
    return newElement(doc, TOTAL_RESULTS_TAG, totalRecords);
  }



  private Node newElement(Document doc, String tag, int value)
  {
    // createElement takes the prefixed text as the element name, e.g. "opensearch:startIndex",
    // without binding it to a namespace URI.
    Element element = doc.createElement(PREFIXED_NAMESPACE + tag);
    // The value is written in decimal, so a start index of 11 becomes the text "11".
    element.setTextContent(Integer.toString(value));
    return element;
  }


}
