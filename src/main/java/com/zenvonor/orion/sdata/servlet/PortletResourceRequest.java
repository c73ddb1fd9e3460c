/*
 * Builds a fixed, read-only GET request for one portlet entry without any HTTP request behind it.
 * The constructor takes the application, contract and resource kind from PortletResourceHelper and
 * sets the dataset to "-". It also turns the encoded key into the only resource element. Most
 * other accessors return null, false or fixed values. hasApplication returning true and
 * isAsyncRequest returning false match the assertions in PortletResource.doRequest.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Implements an SDataRequest for the portlet entry resource.
 */
final class PortletResourceRequest implements SDataRequest {
	
	/**
	 * Fixed to GET; toString prints it.
	 */
	private final SDataMethod method;
	
	private final String applicationName;
	private final String contract;
	private final String authorizationToken;
	private final String dataSet;
	private final String resourceKindName;
	/**
	 * Holds exactly one element, added by the constructor; toString reads index 0.
	 */
	private final List<ResourceElement> resourceElements = new ArrayList<ResourceElement>();
	/**
	 * A new diagnoses object per request, returned as is by getSDataDiagnoses.
	 */
	private final SDataDiagnoses sdataDiagnoses;
	private final SDataServer server;
	
	/**
	 * Creates a portlet entry resource request. 
	 * <br>
	 * @param encodedKey The value of the key to get the portlet
	 * @param authorizationToken The authorization token used to query the portlet.
	 * @param server The SDataServer used for the request
	 */	
	public PortletResourceRequest(String encodedKey, String authorizationToken, SDataServer server) {
		
		// Only null is rejected here; PortletResource catches the exception and returns null. An
		// empty key passes.
		if (encodedKey == null) {
			throw new IllegalArgumentException("encodedKey cannot be null");
		}
		
		this.method = SDataMethod.GET;
		this.applicationName = PortletResourceHelper.APPLICATION_NAME;
		this.contract = PortletResourceHelper.CONTRACT_NAME;
		// The token and server are kept as given and may be null.
		this.authorizationToken = authorizationToken;
		this.dataSet = "-";
		// This field and the element name below both come from RESOURCE_KIND_NAME. For key abc the
		// element string is portlets('abc'), and ResourceElementImpl splits it back into name
		// portlets and key abc because the selector starts with a quote.
		this.resourceKindName = PortletResourceHelper.RESOURCE_KIND_NAME;
		
		// Add the resource elements to the request
		this.resourceElements.add(new ResourceElementImpl(
				PortletResourceHelper.RESOURCE_KIND_NAME
				+ "('"
				+ encodedKey
				+ "')"));
		
		this.sdataDiagnoses = new SDataDiagnoses();
		this.server = server;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAccpacSessionID() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSessionTimeout() {
		// A fixed -1, returned with a null session ID and HttpSession; this matches
		// isStatelessRequest returning true.
		return -1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAuthorizationToken() {
		return authorizationToken;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getConnectionID() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContract() {
		return contract;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDataSet() {
		return dataSet;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SDataRequestEntry getEntryPayload() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SDataRequestFeed getFeedPayload() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFullURL() {
		return null;	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpSession getHttpSession() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIfMatch() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SDataMethod getMethod() {
		return method;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<OrderByParameter> getOrderByParameters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PagingControl getPagingControlRequest() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryExpression getQueryFilter() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryPayloadControl getQueryPayloadControl() {
		// A new object on each call. The null arguments give a precedence of Integer.MAX_VALUE, an
		// empty select list with hasSelectCriteria false, and an include specification built from
		// null.
		return new QueryPayloadControl(null, null, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ResourceElement> getResourceElements() {
		// Returns the internal list itself, so a caller that changes it also changes this request
		// and its toString.
		return resourceElements;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getResourceKindName() {
		return resourceKindName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getResourceSetURL() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getResourcesURL() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SDataDiagnoses getSDataDiagnoses() {
		return this.sdataDiagnoses;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSequenceNumber() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SDataServer getServer() {
		return server;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrackingIDInfo getTrackingIDInfoRequest() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getWebappURL() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getWhereClause() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasApplication() {
		// Must stay true, because PortletResource.doRequest asserts it before using the pool.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasContract() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasDataset() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasDefaultDataset() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasQueryFilter() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAsyncRequest() {
		// Must stay false, because doRequest asserts that the request is synchronous and passes a
		// null status listener.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isBatchRequest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCommitted() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isConnectRequest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isForSingleResource() {
		// True, which matches the single keyed element built in the constructor.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSameRequest(SDataRequest otherRequest) {
		// False for every argument, even this same object.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSchemaRequest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isServiceListRequest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isServiceRequest() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSpecialRequest() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isStatelessRequest() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTemplateRequest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean specifiesInlinedSchema() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean specifiesReturnDelta() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Gives, for key abc, "SData request <method>…</method><URL>
		// .../app/contract/-/portlets('abc')</URL>". The name and key come back from the parsed
		// element, so the key appears in its decoded form. doRequest logs this at trace level.
		StringBuilder sb = new StringBuilder();
		
		sb.append("SData request");
		sb.append(" <method>").append(method.toString()).append("</method>");
		sb.append("<URL>").append(" ...");
		sb.append("/").append(applicationName);
		sb.append("/").append(contract);
		sb.append("/").append(dataSet);
		sb.append("/").append(resourceElements.get(0).getName());
		sb.append("('").append(resourceElements.get(0).getKey()).append("')");
		sb.append("</URL>");
		
		return sb.toString();
	}
	
}
