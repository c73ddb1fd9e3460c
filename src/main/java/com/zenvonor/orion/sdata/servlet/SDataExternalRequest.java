/*
 * A request handed to SDataConversation.getResponse: its method, URL, settable header fields,
 * payload stream and content type.
 */
package com.zenvonor.orion.sdata.servlet;

import java.io.InputStream;
import java.util.Map;

public interface SDataExternalRequest {

    String getContentType();

    InputStream getPayloadStream();

    void setHeaderField(String key, String value);

    Map<String, String> getHeaderFields();

    String getRequestURL();

    SDataRequest.SDataMethod getMethod();
}
