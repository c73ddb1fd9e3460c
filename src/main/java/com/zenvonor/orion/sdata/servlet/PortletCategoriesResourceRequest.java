/*
 * Describes a fixed GET for a single PortletCategories resource, addressed by a key that is
 * already encoded. It uses the application and contract names from
 * PortletCategoriesResourceHelper, with dataset "-". Apart from the method, names, token, key
 * element, diagnostics and server set at construction, every accessor returns a constant: null for
 * URLs, payloads, paging, filtering and sessions, and fixed values for the flags.
 * PortletCategoriesResource builds one request per lookup and hands it to a resource kind checked
 * out of a pool; hasApplication and isAsyncRequest return the values that its assertions require.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * This is a SData get request used to fetch data from the PortletCategories resource.
 */
final class PortletCategoriesResourceRequest implements SDataRequest
{
  /**
   * The method for the request.
   */
  private final SDataMethod method;
  
  /**
   * The application name.
   */
  private final String applicationName;
  
  /**
   * The contract name.
   */
  private final String contract;
  
  /**
   * The authorization token.
   */
  private final String authorizationToken;
  
  /**
   * The dataset.
   */
  private final String dataSet;
  
  /**
   * The resource kind name.
   */
  private final String resourceKindName;
  
  /**
   * The resource elements.
   */
  private final List<ResourceElement> resourceElements = new ArrayList<ResourceElement>();
  
  /**
   * The diagnoses
   */
  private final SDataDiagnoses sdataDiagnoses;
  
  /**
   * The SData server.
   */
  private final SDataServer server;
 
  /**
   * Constructor.
   * 
   * @param encodedKey The key in encoded form
   * @param authorizationToken The authorization token
   * @param server The SData server
   */
  public PortletCategoriesResourceRequest(String encodedKey, String authorizationToken, SDataServer server)
  {
    // The key is embedded in the resource element name, so a null key is rejected rather than
    // written into the name as the text "null".
    if (encodedKey == null)
    {
      throw new IllegalArgumentException("encodedKey cannot be null");
    }
    method = SDataMethod.GET;
    applicationName =  PortletCategoriesResourceHelper.APPLICATION_NAME;
    contract = PortletCategoriesResourceHelper.CONTRACT_NAME;
    // PortletCategoriesResource passes this token to the provider to choose the pool and to check
    // out the resource kind.
    this.authorizationToken = authorizationToken;
    dataSet = "-";
    resourceKindName = PortletCategoriesResourceHelper.RESOURCE_KIND_NAME; 
    // For the key text 42, the single element is built from PortletCategories('42'); toString
    // reads this first element back.
    resourceElements.add(new ResourceElementImpl(resourceKindName + "('" + encodedKey + "')"));
    // Each request gets its own diagnostics object.
    sdataDiagnoses = new SDataDiagnoses();
    this.server = server;
  }
  
  @Override
  public String getApplicationName() 
  {
    return applicationName;
  }

  @Override
  public String getAuthorizationToken()
  {
    return authorizationToken;
  }

  @Override
  public String getConnectionID()
  {
    return null;
  }

  @Override
  public String getContract() 
  {
    return contract;
  }

  @Override
  public String getDataSet() 
  {
    return dataSet;
  }

  @Override
  public SDataRequestEntry getEntryPayload() 
  {
    return null;
  }

  @Override
  public SDataRequestFeed getFeedPayload() 
  {
    return null;
  }

  @Override
  public String getFullURL() 
  {
    return null;
  }

  @Override
  public HttpSession getHttpSession() 
  {
    return null;
  }

  @Override
  public String getIfMatch() 
  {
    return null;
  }

  @Override
  public SDataMethod getMethod() 
  {
    return method;
  }

  @Override
  public List<OrderByParameter> getOrderByParameters() 
  {
    return null;
  }

  @Override
  public PagingControl getPagingControlRequest() 
  {
    return null;
  }

  @Override
  public QueryExpression getQueryFilter() 
  {
    return null;
  }

  @Override
  public QueryPayloadControl getQueryPayloadControl() 
  {
    // Returns a new control with all three arguments null, so callers get an object here rather
    // than the null that the other query accessors return.
    return new QueryPayloadControl(null, null, null);
  }

  @Override
  public List<ResourceElement> getResourceElements()
  {
    return resourceElements;
  }

  @Override
  public String getResourceKindName() 
  {
    return resourceKindName;
  }

  @Override
  public String getResourceSetURL() 
  {
    return null;
  }

  @Override
  public String getResourcesURL() 
  {
    return null;
  }

  @Override
  public SDataDiagnoses getSDataDiagnoses() 
  {
    return sdataDiagnoses;
  }

  @Override
  public int getSequenceNumber() 
  {
    // Always returns 0; this request keeps no sequence.
    return 0;
  }

  @Override
  public SDataServer getServer() 
  {
    return server;
  }
  

  @Override
  public TrackingIDInfo getTrackingIDInfoRequest() 
  {
    return null;
  }

  @Override
  public String getWebappURL()
  {
    return null;
  }

  @Override
  public String getWhereClause() 
  {
    return null;
  }

  @Override
  public boolean hasApplication() 
  {
    return true;
  }

  @Override
  public boolean hasContract() 
  {
    return true;
  }

  @Override
  public boolean hasDataset() 
  {
    return true;
  }

  @Override
  public boolean hasDefaultDataset() 
  {
    return false;
  }

  @Override
  public boolean hasQueryFilter() 
  {
    return false;
  }

  @Override
  public boolean isAsyncRequest() 
  {
    return false;
  }

  @Override
  public boolean isBatchRequest()
  {
    return false;
  }

  @Override
  public boolean isCommitted() 
  {
    // Reports the request as committed; isStatelessRequest below also reports true.
    return true;
  }

  @Override
  public boolean isConnectRequest() 
  {
    return false;
  }

  @Override
  public boolean isForSingleResource()
  {
    // Matches the single keyed element that the constructor adds.
    return true;
  }

  @Override
  public boolean isSameRequest(SDataRequest other)
  {
    // Returns false even when other is this same instance.
    return false;
  }

  @Override
  public boolean isSchemaRequest() 
  {
    return false;
  }

  @Override
  public boolean isServiceListRequest() 
  {
    return false;
  }

  @Override
  public boolean isServiceRequest() 
  {
    return false;
  }

  @Override
  public boolean isSpecialRequest()
  {
    return false;
  }

  @Override
  public boolean isStatelessRequest()
  {
    return true;
  }

  @Override
  public boolean isTemplateRequest() 
  {
    return false;
  }

  @Override
  public boolean specifiesInlinedSchema()
  {
    return false;
  }

  @Override
  public boolean specifiesReturnDelta() 
  {
    return false;
  }
  
  @Override
  public String toString() 
  {
    // Rebuilds a URL-like path from the fields, starting .../swtService/contract/-/ and ending
    // with the first element's name and key; getFullURL still returns null.
    return "SData request <method>" + method.toString() + "</method><URL> .../" + applicationName + "/" 
           + contract + "/" + dataSet + "/" + resourceElements.get(0).getName() + "('" 
           + resourceElements.get(0).getKey() + "')</URL>";
  }

  @Override
  public String getAccpacSessionID() 
  {
    return null;
  }

  @Override
  public int getSessionTimeout() 
  {
    // Returns -1 rather than a timeout value, since getHttpSession returns null.
    return -1;
  }
}
