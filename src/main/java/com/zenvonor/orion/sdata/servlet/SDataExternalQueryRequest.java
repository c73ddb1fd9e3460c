/*
 * GET request for a resource kind that hands the query string to the base class.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalQueryRequest extends AbstractSDataExternalRequest {

    public SDataExternalQueryRequest(String resourceKind, String query) {
        super(resourceKind, SDataRequest.SDataMethod.GET, query, false, false);
    }
}
