/*
 * Base for service operations on a resource: the constructor requires every argument except the
 * view set, and getName and getPath derive the operation's name and URL path by walking from the
 * resource up through its parents.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.BaseServiceOperation;
import com.zenvonor.orion.sdata.servlet.ServiceOperationHelper;

/**
 * The BaseService class is intended to provide common functionality for services.
 * 
 */
public abstract class BaseService extends BaseServiceOperation {

	private final ApplicationContext applicationContext;
	private final ResourceContextImpl resourceContext;
	private final Resource resource;
	private final Service service;
	private final SDataViewSet viewSet;

	public BaseService(ApplicationContext applicationContext, ResourceContextImpl resourceContext, Resource resource, Service service, SDataViewSet viewSet) {
		if (applicationContext == null || resourceContext == null || resource == null || service == null) {
			throw new IllegalArgumentException();
		}

		this.applicationContext = applicationContext;
		this.resourceContext = resourceContext;
		this.resource = resource;
		this.service = service;
		this.viewSet = viewSet;
	}

	/**
	 * Return the service name.
	 * 
	 */
	@Override
	public String getName() {
		String resourceNames = "";

		// Each step prepends the parent's name to the text built so far after passing that text
		// through uppercaseFirstLetter, so the root resource's name comes first.
		for (Resource r = this.resource; r != null; r = r.getParentResource()) {
			resourceNames = r.getName().concat(ServiceOperationHelper.uppercaseFirstLetter(resourceNames));
		}

		// The resource is never null here, so this is reached only when every resource name is
		// empty; the operation name is then returned alone.
		if (resourceNames.isEmpty()) {
			return getOperationName();
		}

		return resourceNames.concat(ServiceOperationHelper.uppercaseFirstLetter(getOperationName()));
	}

	/**
	 * Get the operationName
	 * 
	 */
	@Override
	protected String getOperationName() {
		if (this.service == null) {
			return null;
		}
		return this.service.getName();
	}

	/**
	 * Get the operation path
	 * 
	 */
	@Override
	protected String getPath() {
		StringBuilder buf = new StringBuilder();

		// Inserting at index 0 builds the path root-first: for a child with plural name lines
		// under orders, the buffer goes "lines/" then "orders/lines/", giving
		// "orders/lines/$service/post" for operation post.
		for (Resource r = this.resource; r != null; r = r.getParentResource()) {
			buf.insert(0, '/');
			buf.insert(0, r.getPluralName());
		}

		buf.append("$service");
		buf.append('/');
		buf.append(getOperationName());

		return buf.toString();
	}

	protected ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	protected ResourceContextImpl getResourceContext() {
		return this.resourceContext;
	}

	protected Resource getResource() {
		return this.resource;
	}

	protected Service getService() {
		return this.service;
	}

	protected SDataViewSet getViewSet() {
		return this.viewSet;
	}
}
