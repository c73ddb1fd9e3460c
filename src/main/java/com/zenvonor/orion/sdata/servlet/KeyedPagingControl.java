/*
 * Request-side paging control for key-based paging. On top of the count kept by
 * DefaultPagingControl, it records a start key and a key direction, and always reports
 * PagingMethod.KEYED.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.SDataConstants.KeyDirection;

public class KeyedPagingControl extends DefaultPagingControl
{
    private final String startKey;
    private final KeyDirection keyDirection;
    
    public KeyedPagingControl(final Integer count, final String startKey, final KeyDirection keyDirection) {
        super(count);
        // At least one of the two must be given, so a start key with no direction, or a direction
        // with no start key, is accepted.
        if (startKey == null && keyDirection == null) {
            throw new IllegalArgumentException("The startKey and keyDirection parameters must not both be missed");
        }
        this.startKey = startKey;
        this.keyDirection = keyDirection;
    }
    
    @Override
    public String getStartKey() {
        return this.startKey;
    }
    
    @Override
    public KeyDirection getKeyDirection() {
        return this.keyDirection;
    }
    
    @Override
    public PagingMethod getMethod() {
        return PagingMethod.KEYED;
    }
}
