/*
 * Builds the self, first, last, next and previous links for one page of a key-paged result. The
 * constructor takes the keys at the top and bottom of the returned page, the first and last keys
 * of the whole result, and the requested start key, direction and page size. Each link method
 * picks a start key and direction from these and passes them to getURL, which adds startKey,
 * keyDirection and count query parameters to the inherited resourceSetURL. Every link except the
 * self link is null when the result set is empty.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.SDataConstants.KeyDirection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class KeyedPagingInfo extends PagingInfo
{
    private final String topKey;
    private final String bottomKey;
    private final int pageSize;
    private final String startKey;
    private final KeyDirection keyDirection;
    private final String firstKey;
    private final String lastKey;
    
    public KeyedPagingInfo(final String topKey, final String bottomKey, final int pageSize, final String startKey, final KeyDirection keyDirection, final String firstKey, final String lastKey) {
        this.topKey = topKey;
        this.bottomKey = bottomKey;
        this.pageSize = pageSize;
        this.startKey = startKey;
        this.keyDirection = keyDirection;
        this.firstKey = firstKey;
        this.lastKey = lastKey;
    }
    
    /**
     * Repeats the request's own start key and direction. With neither of them and a zero page
     * size, the result is resourceSetURL unchanged.
     */
    @Override
    String getSelfLink() {
        return this.getURL(this.startKey, this.keyDirection);
    }
    
    /**
     * Having no start key with gt points at the start of the result. getLastLink mirrors this with
     * lt to reach the end.
     */
    @Override
    String getFirstLink() {
        return this.isEmptyResultSet() ? null : this.getURL(KeyDirection.GREATER_THAN);
    }
    
    @Override
    String getLastLink() {
        return this.isEmptyResultSet() ? null : this.getURL(KeyDirection.LESS_THAN);
    }
    
    /**
     * A null bottom key on a forward page means nothing lies beyond it. On a backward page it
     * means the next link starts forward from the beginning. A bottom key equal to the last key,
     * ignoring case, means the last page has been reached.
     */
    @Override
    String getNextLink() {
        if (this.isEmptyResultSet()) {
            return null;
        }
        if (this.bottomKey == null) {
            return this.isForwardPaging() ? null : this.getURL(KeyDirection.GREATER_THAN);
        }
        if (this.bottomKey.equalsIgnoreCase(this.lastKey)) {
            return null;
        }
        return this.getURL(this.bottomKey, KeyDirection.GREATER_THAN);
    }
    
    /**
     * Mirrors getNextLink. A null top key gives an lt link from the end only when paging forward,
     * and a top key equal to the first key, ignoring case, means there is no previous page.
     */
    @Override
    String getPreviousLink() {
        if (this.isEmptyResultSet()) {
            return null;
        }
        if (this.topKey == null) {
            return this.isForwardPaging() ? this.getURL(KeyDirection.LESS_THAN) : null;
        }
        if (this.topKey.equalsIgnoreCase(this.firstKey)) {
            return null;
        }
        return this.getURL(this.topKey, KeyDirection.LESS_THAN);
    }
    
    private String getURL(final KeyDirection keyDirection) {
        return this.getURL(null, keyDirection);
    }
    
    /**
     * Each parameter is joined with ? if the URL has none yet and with & otherwise, except that
     * the first one added after a base URL ending in & gets no separator. For example, base
     * res?where=x with no start key, LESS_THAN and page size 10 gives
     * res?where=x&keyDirection=lt&count=10.
     */
    private String getURL(final String startKey, final KeyDirection keyDirection) {
        if (startKey == null && keyDirection == null && this.pageSize == 0) {
            return this.resourceSetURL;
        }
        final StringBuilder buffer = new StringBuilder();
        boolean containsQuestionMark = false;
        boolean endsWithAmp = false;
        if (this.resourceSetURL != null && !this.resourceSetURL.isEmpty()) {
            buffer.append(this.resourceSetURL);
            containsQuestionMark = this.resourceSetURL.contains("?");
            endsWithAmp = this.resourceSetURL.endsWith("&");
        }
        if (startKey != null) {
            if (!containsQuestionMark) {
                buffer.append("?");
                containsQuestionMark = true;
            }
            else if (!endsWithAmp) {
                buffer.append("&");
                endsWithAmp = false;
            }
            buffer.append("startKey");
            buffer.append("=");
            // The start key goes through SDataHelper.trimRight and is then URL-encoded as UTF-8.
            buffer.append(URLEncoder.encode(SDataHelper.trimRight(startKey), StandardCharsets.UTF_8));
            endsWithAmp = false;
        }
        if (keyDirection != null) {
            if (!containsQuestionMark) {
                buffer.append("?");
                containsQuestionMark = true;
            }
            else if (!endsWithAmp) {
                buffer.append("&");
                endsWithAmp = false;
            }
            buffer.append("keyDirection");
            buffer.append("=");
            if (keyDirection == KeyDirection.GREATER_THAN_OR_EQUAL) {
                buffer.append("ge");
            }
            else if (keyDirection == KeyDirection.GREATER_THAN) {
                buffer.append("gt");
            }
            else if (keyDirection == KeyDirection.LESS_THAN_OR_EQUAL) {
                buffer.append("le");
            }
            else if (keyDirection == KeyDirection.LESS_THAN) {
                buffer.append("lt");
            }
            endsWithAmp = false;
        }
        if (this.pageSize != 0) {
            if (!containsQuestionMark) {
                buffer.append("?");
            }
            else if (!endsWithAmp) {
                buffer.append("&");
            }
            buffer.append("count");
            buffer.append("=");
            buffer.append(this.pageSize);
        }
        return buffer.toString();
    }
    
    /**
     * A null direction counts as forward paging.
     */
    private boolean isForwardPaging() {
        return this.keyDirection == null || this.keyDirection == KeyDirection.GREATER_THAN || this.keyDirection == KeyDirection.GREATER_THAN_OR_EQUAL;
    }
    
    /**
     * The result counts as empty when either key bounding the whole result is missing.
     */
    private boolean isEmptyResultSet() {
        return this.firstKey == null || this.lastKey == null;
    }
    
    @Override
    OpenSearchResult getOpenSearchResult() {
        return new OpenSearchResult();
    }
}
