/*
 * Builds the self, first, last, previous and next links for one page of an index-paged resource
 * set, plus the OpenSearch totals. Indexes start at 1. Each link adds startIndex and count to the
 * resourceSetURL inherited from PagingInfo.
 */
package com.zenvonor.orion.sdata.servlet;

public class IndexedPagingInfo extends PagingInfo
{
	private final int currentPageSize;
	private final int startIndex;
	private final int defaultPageSize;
	private final int pageSize;
	private final int totalRecords;
		
	public IndexedPagingInfo(int pageSize, int startIndex, int currentPageSize, int totalRecords)
	{
		// The page size doubles as the default page size reported to OpenSearch.
		this(pageSize, pageSize, startIndex, currentPageSize, totalRecords);
	}
	
	public IndexedPagingInfo(int defaultSize, int pageSize, int startIndex, int currentPageSize, int totalRecords)
	{
		this.defaultPageSize = defaultSize;
		this.pageSize = pageSize;
		this.startIndex = startIndex;
		this.currentPageSize = currentPageSize;
		this.totalRecords = totalRecords;
	}
	
	String getSelfLink()
	{
		return URLForIndexedPage(startIndex);
	}

	String getFirstLink()
	{
		return (totalRecords > 0) ? URLForIndexedPage(1) : null;
	}

	String getLastLink()
	{
		return (totalRecords > 0) ? URLForIndexedPage(lastPage()) : null;
	}

	/**
	 * Steps back one page but never below 1. Start 15 with size 10 gives start 5 and count 10;
	 * start 4 gives start 1 and count 3, so the previous page never overlaps this one.
	 */
	String getPreviousLink()
	{
		return (startIndex > 1) ? URLForIndexedPage(previousPage(), previousPageCount()) : null;
	}

	String getNextLink()
	{
		// A next page exists while records remain past this one: start 11 with 10 shown needs 21
		// <= total, so a total of 20 gives null.
		return (startIndex + currentPageSize <= totalRecords) ? URLForIndexedPage(nextPage()) : null;
	}
	
	/**
	 * Returns a URL for a single page in the current resource set, such that
	 * the page has a startIndex of start and the default page size as count.
	 */
	private String URLForIndexedPage(int start)
	{
		return URLForIndexedPage(start, pageSize);
	}
	
	private String URLForIndexedPage(int start, int count)
	{
		StringBuilder buffer = new StringBuilder();
		// A URL with no query gets "?", and one whose query lacks a trailing "&" gets "&". A null
		// or empty URL yields only the query part.
		if (resourceSetURL != null && !resourceSetURL.isEmpty())
		{
			buffer.append(resourceSetURL);
			if (!resourceSetURL.contains("?"))
			{
				buffer.append("?");
			}
			else if (!resourceSetURL.endsWith("&"))
			{
				buffer.append("&");
			}
		}
		buffer.append("startIndex");
		buffer.append("=");
		buffer.append(start);
		buffer.append("&");
		buffer.append("count");
		buffer.append("=");
		buffer.append(count);
		return buffer.toString();
	}
	
	private int lastPage()
	{
		int startIndex;
		if (totalRecords == 0)
		{
			startIndex = 0;
		}
		else
		{
			// The last page holds the final pageSize records. For example, 25 records with size 10
			// start at 16, which is not a page boundary; fewer records than a page start at 1.
			startIndex = totalRecords - pageSize + 1;
			if (startIndex <= 0)
			{
				startIndex = 1;
			}
		}
		return startIndex;
	}
	
	private int nextPage()
	{
		return startIndex + currentPageSize;
	}
	
	private int previousPage()
	{		 
		return startIndex <= pageSize ? 1 : (startIndex - pageSize);
	}
	
	private int previousPageCount()
	{
		if (startIndex > pageSize)
		{
			return pageSize;
		}
		else
		{
			return startIndex - 1;
		}
	}

	@Override
	OpenSearchResult getOpenSearchResult()
	{
		// OpenSearch gets the default page size, not the requested one.
		return new OpenSearchResult(defaultPageSize, totalRecords, startIndex);
	}
}
