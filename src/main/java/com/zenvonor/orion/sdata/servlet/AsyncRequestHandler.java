package com.zenvonor.orion.sdata.servlet;

/**
 * Defines an SData asynchronous request handler.
 */
public interface AsyncRequestHandler {

  /**
   * Handles the specified SData asynchronous request. <p>
   * 
   * Returns an SData resource response.
   * 
   * @param request The SData request to handle.
   * @param authToken Security authentication token.
   * @param listener The notifiable progress listener.
   * @return The SData resource response.
   * @throws Exception If an error occurred while handling the request such that a valid SData
   *         response cannot be returned.
   */
  ResourceResponse handleAsyncRequest(SDataRequest request, String authToken,
                                      AsyncStatusListener listener) throws Exception;
}
