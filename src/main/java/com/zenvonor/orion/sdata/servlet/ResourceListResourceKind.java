package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.accpac.Resource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * This class provides the implementation of the resource used to report on the status
 * of the various ResourceKind (System2 resource) of the application (server).
 */
public class ResourceListResourceKind implements ResourceKind {

	/**
	 * Reports every pooled resource kind of every provider as a feed; only GET is supported.
	 */
	private static final String RESOURCE_NAME = "System2ResourceKind";
   private static final String RESOURCES_TAG = "resources";
   private static final String RESOURCE_TAG  = "resource";

   // Internal tags
	private static final String PROVIDER_TAG = "provider";

	// Data markers
	private static final String USER_INSTANCE_TAG = "userInstance";
	private static final String USER_ID_TAG = "userID";
	private static final String LAST_USED_DATE_TAG = "lastUsedDate";
	private static final String STATUS_TAG = "status";
	private static final String CREATION_DATE_TAG = "creationDate";
	private static final String NAME_TAG = "name";
	
	// The application context
	private final SystemApplicationContext appContext;

	/**
	 * Initializes a new instance of this class.
	 * @param appContext The application context.
	 * @param context The ResourceContext for the new instance.
	 */
	public ResourceListResourceKind(SystemApplicationContext appContext, ResourceContext context )	{
		// The ResourceContext argument is accepted but not stored.
		this.appContext = appContext;
	}

	@Override
	public String getInstance() {
		return null;
	}

	@Override
	public String getName() {
		return RESOURCE_NAME;
	}

	@Override
	public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener statusListenter) {
		switch(request.getMethod()) {
			case GET:
				return doGet(request);
			default:
				// Any method other than GET throws instead of returning an error response.
				throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
		}
	}

	@Override
	public void shutdown() {
	}

	/**
	 * Executes the GET method on the resource list.
	 * @param request The sdataRequest object to use.
	 * @return The ResourceResponse for the request.
	 */
	private ResourceResponse doGet(SDataRequest request) {
		
		Resource resource = new Resource();
		
		resource.setName(RESOURCE_TAG);
		resource.setPluralName(RESOURCES_TAG);
		
		Map<String, SDataProvider> providerMap = appContext.getServletContext().getProviderMap();
		
		Collection<String> providersNames = providerMap.keySet();
		
		// Nothing is ever added to resourceInfoList, so returnedPaging always stays null and the
		// feed carries no paging.
		List<SDataResourceKindInfo> resourceInfoList = new ArrayList<SDataResourceKindInfo>();
		List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
		for (String providerName : providersNames) {
			SDataProvider provider = providerMap.get(providerName);
			// Providers with a null entry or a null info collection are skipped without logging.
			if (provider != null) {
				Collection<SDataResourceKindInfo> collection = provider.getResourceKindInfo();
				if (collection != null) {
					for (SDataResourceKindInfo dataResourceKindInfo : collection) {
						SDataResourceElement e = getResources(providerName, resource, dataResourceKindInfo);
						entries.add(new SDataResponseEntry(e, null, null));
					}
				}
			}
		}
		
		IndexedPagingInfo returnedPaging = null;
		if (resourceInfoList.size() > 0) {
			returnedPaging = new IndexedPagingInfo(resourceInfoList.size(), 0, resourceInfoList.size(), resourceInfoList.size());
		}

		
		// Constructs the response feed.
		SDataResponseFeed feed = new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(), null);
		
		// Constructs the response.
		return new ResourceResponseImpl(feed, HttpServletResponse.SC_OK);
	}

	/**
	 * Creates the SDataResourceElement for a particular resource by using the
	 * information provided.
	 * 
	 * @param providerName
	 *            The name of the provider.
	 * @param resource
	 *            The resource from which to retrieve the resourceElement.
	 * @param info
	 *            The information used to create the resourceElement
	 * @return the SDataResourceElement encoded.
	 */
	private SDataResourceElement getResources(String providerName, Resource resource, SDataResourceKindInfo info) {
		List<SDataResourceElement> fields = new ArrayList<SDataResourceElement>();

		// Getting the date formater
		DateFormat dateFormater = DateFormat.getDateInstance();
		
		fields.add(new SDataResourceElement(NAME_TAG, info.getResourceKind()
				.getName()));
		fields.add(new SDataResourceElement(CREATION_DATE_TAG, dateFormater
				.format(info.getCreationDate())));
		// A null status throws NullPointerException here.
		fields.add(new SDataResourceElement(STATUS_TAG, info.getStatus().toString()));
		fields.add(new SDataResourceElement(LAST_USED_DATE_TAG, dateFormater
				.format(info.getLastUsedDate())));
		fields.add(new SDataResourceElement(USER_ID_TAG, info.getUserID()));
		fields.add(new SDataResourceElement(USER_INSTANCE_TAG, info
				.getUserInstance()));
		fields.add(new SDataResourceElement(PROVIDER_TAG, providerName));

		// The entry key is the resource kind's name, so kinds sharing a name produce entries with
		// the same key.
		return new SDataResourceElement(resource.getName(), fields, info.getResourceKind().getName(), null);

	}
}
