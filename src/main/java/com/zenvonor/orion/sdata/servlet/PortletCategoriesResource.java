package com.zenvonor.orion.sdata.servlet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches portletCategories value from PortletCategories resource. 
 */
public final class PortletCategoriesResource 
{
  /**
   * The logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(PortletCategoriesResource.class);
  
  /**
   * The instance of this class.
   */
  private static final PortletCategoriesResource INSTANCE = new PortletCategoriesResource();
  
  /**
   * The SData provider.
   */
  private SDataProvider sdataProvider;
  
  /**
   * Whether this resource is initialized.
   */
  private boolean initialized = false;
  
  
  /**
   * Gets the instance of this class.
   * 
   * @return The instance of this class
   */
  public static PortletCategoriesResource getInstance()
  {
    // A single shared instance; initialize must be called on it before any lookup.
    return INSTANCE;
  }
  
  /**
   * Initialize the resource.
   * 
   * @param sdataProvider The SData provider
   * @param resourceKindName The resource kind name
   */
  public synchronized void initialize(SDataProvider sdataProvider, String resourceKindName)
  {
    if (sdataProvider == null || resourceKindName == null) 
    {
      throw new IllegalArgumentException("sdataProvider or resourceKindName cannot be null");
    }
    this.sdataProvider = sdataProvider;
    // initialized is written in a synchronized method but read without a lock, so another thread
    // may not see the change at once.
    initialized = true;
  }
  
  /**
   * Gets the PortletCategories information specified in the given parameter. 
   * 
   * @param id The id value
   * @param authorizationToken The authorization token
   * @param server The SData server
   * @return The information specified in the given parameter
   */
  public Map<String, SDataResourceElement> getPortletCategoriesInfo(String id, String authorizationToken,
                                                                    SDataServer server)
  {
    // Every failure after this check is logged and returns null, so callers cannot tell a missing
    // entry apart from an error.
    if (!initialized)
    {
      throw new RuntimeException("PortletCategoriesResource is not initialized");
    }
    String encodedKey = getEncodedKey(id);
    if (encodedKey == null)
    {
      return null;
    }
    try
    {
      SDataRequest request = new PortletCategoriesResourceRequest(encodedKey, authorizationToken, server);
      return getValue(doRequest(request));
    }
    catch(Exception e)
    {
      SDataHelper.sdataLog(LOGGER, e);
    }
    return null;
  }

  /**
   * Gets the encoded key.
   * 
   * @param id The id value
   * @return The encoded key
   */
  private static String getEncodedKey(String id)
  {
    String result = null;
    if (id == null || id.trim().isEmpty())
    {
      LOGGER.error("The {} id should not be null or empty", PortletCategoriesResourceHelper.KEY_SEGMENT_ID);
    }
    else
    {
      // The id is trimmed before it is encoded as a single key segment.
      String[] keySegments = new String[] {id.trim()};
      result = SDataKey.toSDataForm(keySegments);
    }
    return result;
  }
  
  /**
   * Gets response for the PortletCategories request.
   * 
   * @param request The PortletCategories request
   * @return The response
   */
  private ResourceResponse doRequest(SDataRequest request)
  {
    // The asserts describe what the request must provide and only run when assertions are enabled.
    assert (request != null);
    assert (request.hasApplication());
    assert (!request.isAsyncRequest());
    
    LOGGER.trace("Request for getting portletCategories: {}", request.toString());
    
    String authToken = request.getAuthorizationToken();
    ResourceKindPool pool = sdataProvider.getPool(request, authToken);
    if (pool == null)
    {
      LOGGER.error("Unable to get pool for request of getting portletCategories");
      return null;
    }
    
    // Once a resource is checked out it is always checked back in, with either the response or the
    // runtime exception.
    ResourceKind resource = pool.checkOut(request, authToken);
    if (resource == null)
    {
      LOGGER.error(String.format("Resource kind %s does not exist", request.getResourceKindName()));
      return null;
    }
    
    try 
    {
      ResourceResponse response = resource.handleRequest(request, null);
      pool.checkIn(resource, request, response, null);
      return response;
    }
    catch (RuntimeException e)
    {
      pool.checkIn(resource, request, null, e);
      SDataHelper.sdataLog(LOGGER, e);
      return null;
    }
  }
  
  /**
   * Gets value for the PortletCategories payload.
   * 
   * @param response The response
   * @return The value for the payload
   */
  private static Map<String, SDataResourceElement> getValue(ResourceResponse response)
  {
    if (response == null)
    {
      LOGGER.error("The response from the request of getting portletCategories is null");
      return null;
    }
    
    int responseCode = response.getResponseCode();
    // Any status other than 200 gives null, including other 2xx codes.
    if (responseCode != 200)
    {
      LOGGER.error("The response from the request of getting portletCategories has a status code of {}.", 
                   responseCode);
      return null;
    }
    
    SDataResponseEntry entry = response.getEntry();
    if (entry == null)
    {
      LOGGER.error("The response from the request of getting portletCategories contains no entry.");
      return null;
    }
    
    SDataResourceElement payload = entry.getPayload();
    if (payload == null)
    {
      LOGGER.error("The response from the request of getting portletCategories contains no payload.");
      return null;
    }
    
    // Returns the content map of the entry payload.
    return payload.getContentMap();
  }
}
