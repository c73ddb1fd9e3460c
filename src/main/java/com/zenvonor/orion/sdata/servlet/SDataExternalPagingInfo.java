/*
 * Paging info whose first, last, next, previous and self links are strings given at construction,
 * possibly null, and returned as they are rather than computed.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalPagingInfo extends PagingInfo {

    private final String firstLink;
    private final String lastLink;
    private final String nextLink;
    private final String previousLink;
    private final String selfLink;

    public SDataExternalPagingInfo(String firstLink, String lastLink, String nextLink, String previousLink, String selfLink) {
        this.firstLink = firstLink;
        this.lastLink = lastLink;
        this.nextLink = nextLink;
        this.previousLink = previousLink;
        this.selfLink = selfLink;
    }

    @Override
    String getFirstLink() {
        return firstLink;
    }

    @Override
    String getLastLink() {
        return lastLink;
    }

    @Override
    String getNextLink() {
        return nextLink;
    }

    @Override
    String getPreviousLink() {
        return previousLink;
    }

    @Override
    String getSelfLink() {
        return selfLink;
    }

    /**
     * Each call returns a new OpenSearchResult from its no-argument constructor, so callers never
     * share one instance.
     */
    @Override
    OpenSearchResult getOpenSearchResult() {
        return new OpenSearchResult();
    }
}
