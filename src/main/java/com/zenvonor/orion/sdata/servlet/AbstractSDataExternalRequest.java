/*
 * Holds the fixed parts of an outgoing SData request: method, URL, optional query, payload stream,
 * content type and a mutable header map. The first constructor is for requests that send a body
 * and uses the resource kind as the URL unchanged. The second builds the URL from the resource
 * kind, a special-request suffix and a query, and leaves payload and content type null.
 */
package com.zenvonor.orion.sdata.servlet;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the <code>SDataExternalRequest</code> interface.
 */
public abstract class AbstractSDataExternalRequest implements SDataExternalRequest {

  protected final SDataRequest.SDataMethod method;
  protected final String requestURL;
  protected final String query;
  protected final Map<String, String> headers;
  protected final InputStream source;
  protected final String contentType;

  public AbstractSDataExternalRequest(final String resourceKind, final SDataRequest.SDataMethod method, final InputStream source, final String contentType) {
    this.method = method;
    this.requestURL = resourceKind;
    this.query = null;
    this.source = source;
    this.contentType = contentType;
    this.headers = new HashMap<String, String>();
  }

  public AbstractSDataExternalRequest(final String resourceKind, final SDataRequest.SDataMethod method, final String query,
                                      final boolean isSchemaRequest, final boolean isTemplateRequest)
  {
    StringBuilder tmpURLBuilder = new StringBuilder();
    this.method = method;

    // The schema flag is checked first, so when both flags are true only "/$schema" is added.
    if (isSchemaRequest)
    {
        tmpURLBuilder.append(resourceKind + "/$schema");
    }
    else if(isTemplateRequest)
    {
        tmpURLBuilder.append(resourceKind + "/$template");
    }
    else
    {
        tmpURLBuilder.append(resourceKind);
    }

    if (query != null && !query.isEmpty())
    {
        // Only spaces are encoded, and other characters pass through. Example: "$filter=a eq 1"
        // becomes "$filter=a%20eq%201", and because it has no '?', the URL becomes
        // "kind?$filter=a%20eq%201".
        this.query = query.replaceAll(" ", "%20");
        if(query.indexOf("?") < 0)
        {
            tmpURLBuilder.append("?" + this.query);
        }
        else
        {
            tmpURLBuilder.append(this.query);
        }
    }
    else
    {
        // An empty query is treated the same as a missing one.
        this.query = null;
    }

    this.requestURL = tmpURLBuilder.toString();
    this.source = null;
    this.contentType = null;

    this.headers = new HashMap<String, String>();
  }


  @Override
  public String getRequestURL()
  {
      return this.requestURL;
  }

  @Override
  public InputStream getPayloadStream()
  {
      return this.source;
  }

  @Override
  public String getContentType()
  {
      return this.contentType;
  }
  @Override
  public SDataRequest.SDataMethod getMethod() {
    return this.method;
  }
  
  @Override
  public Map<String, String> getHeaderFields() {
    // Returns the live map, so changes made by callers show up in later calls; setHeaderField
    // replaces any value already stored under the same key.
    return headers;
  }

  @Override
  public void setHeaderField(final String headerKey, final String headerValue) {
    this.headers.put(headerKey, headerValue);
  }
}
