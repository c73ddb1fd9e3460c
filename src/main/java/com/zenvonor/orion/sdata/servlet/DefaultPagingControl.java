/*
 * Paging control that holds only a count. A count below 1 becomes 0 and null stays null. The
 * method is DEFAULT, and there is no start key, direction or index.
 */
package com.zenvonor.orion.sdata.servlet;

public class DefaultPagingControl implements PagingControl
{	
	private final Integer count;
	
	public DefaultPagingControl(Integer count)
	{
		// A null count means no count was given and is kept as is.
		if (count != null && count < 1)
		{
			this.count = 0;
		}
		else
		{
			this.count = count;
		}
	}

	public Integer getCount()
	{
		return count;
	}

	public String getStartKey()
	{
		return null;
	}

	public SDataConstants.KeyDirection getKeyDirection()
	{
		return null;
	}

	public Integer getStartIndex()
	{
		return null;
	}

	public boolean isLastPage()
	{
		return false;
	}

	public PagingMethod getMethod()
	{
		return PagingMethod.DEFAULT;
	}
}
