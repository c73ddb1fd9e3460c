/*
 * GET request for one resource kind, with null in place of a query.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalGetRequest extends AbstractSDataExternalRequest {

    public SDataExternalGetRequest(String resourceKind) {
        super(resourceKind, SDataRequest.SDataMethod.GET, null, false, false);
    }
}
