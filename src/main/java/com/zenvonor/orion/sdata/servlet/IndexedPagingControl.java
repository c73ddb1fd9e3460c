/*
 * Index-based paging control. It keeps DefaultPagingControl's count rules and adds either a
 * 1-based start index or a last-page flag. The caller must give exactly one of these two.
 */
package com.zenvonor.orion.sdata.servlet;

public final class IndexedPagingControl extends DefaultPagingControl
{
    private final Integer startIndex;
    private final boolean lastPage;

    IndexedPagingControl(Integer count, Integer startIndex, Boolean lastPage)
    {
        super(count);
        // Both null and both set are rejected with IllegalArgumentException, so exactly one of
        // startIndex and lastPage is non-null from here on.
        if (startIndex == null && lastPage == null)
        {
            throw new IllegalArgumentException("The startIndex and lastPage parameters cannot both be missed");
        }
        if (lastPage != null && startIndex != null)
        {
            throw new IllegalArgumentException("The startIndex and lastPage parameters cannot both be set");
        }
        
        // Indexes are 1-based, so 0 or a negative start is raised to 1; a null start stays null,
        // which happens when lastPage was given.
        if (startIndex != null && startIndex < 1)
        {
            this.startIndex = 1;   
        }
        else
        {
            this.startIndex = startIndex;
        }
        
        // A missing flag means not the last page.
        if (lastPage == null)
        {
            this.lastPage = false;
        }
        else
        {
            this.lastPage = lastPage;
        }
    }

    @Override
    public Integer getStartIndex()
    {
        return startIndex;
    }
    
    @Override
    public boolean isLastPage()
    {
        return lastPage;
    }

    @Override
    public PagingMethod getMethod()
    {
        return PagingMethod.INDEXED;
    }
}
