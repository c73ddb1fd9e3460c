/*
 * DELETE request for one resource kind, passing null where a query request passes its query.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalDeleteRequest extends AbstractSDataExternalRequest {

    public SDataExternalDeleteRequest(String resourceKind) {
        super(resourceKind, SDataRequest.SDataMethod.DELETE, null, false, false);
    }
}
