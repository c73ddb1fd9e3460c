/*
 * Base for resource kinds: the constructor checks both contexts, keeps the resource context as
 * ResourceContextImpl and parses its mapping file into a Resource once, which subclasses then read
 * through the protected getters.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceKind;

public abstract class BaseResourceKind implements ResourceKind {

	private final ResourceContextImpl resourceContext;
	private final ApplicationContext applicationContext;
	private final Resource resource;

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
	public BaseResourceKind(ApplicationContext applicationContext, ResourceContext resourceContext) {
		if (applicationContext == null || resourceContext == null) {
			throw new IllegalArgumentException();
		}

		// It must be an instance of ResourceContextImpl, otherwise we throw an exception.
		this.resourceContext = (ResourceContextImpl) resourceContext;
		this.applicationContext = applicationContext;
		// Must stay after the resourceContext assignment, since createResource reads its mapping
		// file.
		this.resource = createResource();
	}

	@Override
	public String getInstance() {
		// Identity-based: the object's hash code as decimal text, so two instances get different
		// values only as far as their hash codes differ.
		return Integer.valueOf(this.hashCode()).toString();
	}

	@Override
	public String getName() {
		return this.resourceContext.getResourceName();
	}

	protected ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	protected Resource getResource() {
		return this.resource;
	}

	protected ResourceContextImpl getResourceContext() {
		return this.resourceContext;
	}

	private Resource createResource() {
		return ResourceMapXMLParser.parse(this.resourceContext.getMappingFile());
	}
}
