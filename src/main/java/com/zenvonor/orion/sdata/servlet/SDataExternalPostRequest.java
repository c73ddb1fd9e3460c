/*
 * POST request for a resource kind, handing the source stream and its content type to the base
 * class.
 */
package com.zenvonor.orion.sdata.servlet;

import java.io.InputStream;

public class SDataExternalPostRequest extends AbstractSDataExternalRequest {

    public SDataExternalPostRequest(String resourceKind, InputStream source, String contentType) {
        super(resourceKind, SDataRequest.SDataMethod.POST, source, contentType);
    }
}
