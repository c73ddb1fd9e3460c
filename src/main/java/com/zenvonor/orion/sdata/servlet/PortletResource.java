/*
 * Fetches one portlet entry by id and adds its short category fields from the portlet-category
 * lookup. getPortletInfo turns the trimmed id into an encoded key and wraps it in a
 * PortletResourceRequest. doRequest runs that request on a ResourceKind checked out from the
 * provider's pool, and getValue unwraps the entry payload into its content map. The singleton must
 * get initialize before any lookup, because that call stores the SDataProvider that doRequest
 * uses. The failures checked along this path are logged and give a null result instead of an
 * exception.
 */
package com.zenvonor.orion.sdata.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Handles portlet entry resource request
 */
public final class PortletResource {

   private final static Logger LOGGER = LoggerFactory.getLogger(PortletResource.class);
   /**
    * Eager singleton; with the private constructor, getInstance is the only way to reach an
    * instance.
    */
   private static final PortletResource INSTANCE = new PortletResource();

   /**
    * Set by initialize and read by doRequest to find the pool for each request.
    */
   private SDataProvider sdataProvider;
   /**
    * Set to true by initialize and never reset; getPortletInfo refuses to run while it is false.
    */
   private boolean initialized = false;

   private PortletResource() {
   }

   public static PortletResource getInstance() {
      return INSTANCE;
   }

   /**
    * Initialize PortletResource after all the required modules are ready.
    */
   public synchronized void initialize(SDataProvider sdataProvider, String resourceKindName) {
      // Both arguments are checked before any field changes, so a rejected call leaves an earlier
      // initialization in place.
      if (sdataProvider == null || resourceKindName == null) {
         throw new IllegalArgumentException("sdataProvider or resourceKindName cannot be null");
      }

      // A later call replaces the provider, and every lookup after it uses the new one.
      this.sdataProvider = sdataProvider;
      initialized = true;
   }

   /**
    * Get a Portlet Entry Response.
    * @param id The id of the portlet
    * @param authorizationToken The authorization token
    * @param server The SData server
    * @return a map of portlet entry details for the portlet identified with the id
    */
   public Map<String, SDataResourceElement> getPortletInfo(String id, String authorizationToken, SDataServer server) {

      // An unchecked exception here, not a null, so callers can tell missing setup apart from a
      // failed lookup.
      if (!initialized) {
         throw new RuntimeException("PortletResource is not initialized");
      }

      // A null or blank id gives a null key (getEncodedKey logs it), and the lookup stops with
      // null.
      String encodedKey = getEncodedKey(id);
      if (encodedKey == null) {
         return null;
      }

      SDataRequest request = null;
      try {
         // The constructor rejects a null key; any exception it throws is logged and turned into a
         // null result.
         request = new PortletResourceRequest(encodedKey, authorizationToken, server);
      } catch (Exception e) {
         SDataHelper.sdataLog(LOGGER, e);
         return null;
      }

      // doRequest gives null when no pool or resource kind is found or handling fails; getValue
      // logs that and passes the null on.
      ResourceResponse resp = doRequest(request);
      Map<String, SDataResourceElement> mapPortlet = getValue(resp);

      if (mapPortlet != null) {
         // The portlet's content map supplies the category ID under PORTLETCATEGORIES_KEY, which
         // is looked up with the same token and server.
         String currentPortletCategoryID = mapPortlet.get(PortletResourceHelper.PORTLETCATEGORIES_KEY).getValue();
         Map<String, SDataResourceElement> mapPortletCategories = PortletCategoriesResource.getInstance()
                  .getPortletCategoriesInfo(currentPortletCategoryID, authorizationToken, server);

         // If the category lookup gives null, the portlet map is returned without the two short
         // fields; a key missing from the category map is stored as null.
         if (mapPortletCategories != null) {
            String shortCategoryString = "shortCategoryString";
            String shortCategoryID = "shortCategoryID";
            mapPortlet.put(shortCategoryID, mapPortletCategories.get(shortCategoryID));
            mapPortlet.put(shortCategoryString, mapPortletCategories.get(shortCategoryString));
         }
      }
      return mapPortlet;
   }

   /**
    * Example: " 42 " is trimmed to "42" and passed as a one-element key array; an id of "   "
    * trims to empty, is logged, and gives null.
    */
   private static String getEncodedKey(String id) {
      String result = null;
      if (id == null || id.trim().isEmpty()) {
         LOGGER.error("The {} id should not be null or empty",
                  PortletResourceHelper.KEY_SEGMENT_ID);
      } else {
         result = SDataKey.toSDataForm(new String[] {id.trim()});
      }
      return result;
   }

   /**
    * The asserts hold for PortletResourceRequest and only run when assertions are enabled. The
    * listener is null because the request is synchronous.
    */
   private ResourceResponse doRequest(SDataRequest request) {
      assert request != null;
      assert request.hasApplication();
      assert !request.isAsyncRequest();
      LOGGER.trace("Request for getting portlet: {}", request.toString());

      String authToken = request.getAuthorizationToken();
      ResourceKindPool pool = sdataProvider.getPool(request, authToken);
      if (pool == null) {
         LOGGER.error("Unable to get pool for request of getting portlet");
         return null;
      }
      // Every successful checkOut is matched by a checkIn below, on both the success path and the
      // RuntimeException path.
      ResourceKind resource = pool.checkOut(request, authToken);
      if (resource == null) {
         LOGGER.error(String.format("Resource kind %s does not exist", request.getResourceKindName()));
         return null;
      }
      try {
         ResourceResponse response = resource.handleRequest(request, null);
         // Success checks the resource back in with its response; the failure path at the catch
         // passes the exception instead.
         pool.checkIn(resource, request, response, null);
         return response;
      } catch (RuntimeException e) {
         pool.checkIn(resource, request, null, e);
         SDataHelper.sdataLog(LOGGER, e);
         return null;
      }
   }

   /**
    * The checks run in order, and the first one that fails logs and returns null; for example, a
    * 404 response logs "404" and never reads the entry.
    */
   private static Map<String, SDataResourceElement> getValue(ResourceResponse response) {
      // Check that a response exists
      if (response == null) {
         LOGGER.error("The response from the request of getting portlet is null");
         return null;
      }

      // Check that the request is successful
      int responseCode = response.getResponseCode();
      if (responseCode != HttpServletResponse.SC_OK) {
         LOGGER.error("The response from the request of getting portlet has a status code of {}.",
                  responseCode);
         return null;
      }

      // Check that the response contains an entry
      SDataResponseEntry entry = response.getEntry();
      if (entry == null) {
         LOGGER.error("The response from the request of getting portlet contains no entry.");
         return null;
      }

      // Check that the response contains a payload
      SDataResourceElement payload = entry.getPayload();
      if (payload == null) {
         LOGGER.error("The response from the request of getting portlet contains no payload.");
         return null;
      }

      // Returns the map contained in the payload
      return payload.getContentMap();
   }
}
