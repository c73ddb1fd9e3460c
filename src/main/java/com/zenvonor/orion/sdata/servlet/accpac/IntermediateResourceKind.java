/*
 * Answers intermediate browse requests with one feed of links, and picks the level from what the
 * request already names. With no contract, the feed holds three fixed contract entries. With a
 * contract but no dataset, it holds one dataset entry for each organization that is not SYSTEM.
 * With a dataset, it holds one collection entry for each resource name the application context's
 * pool manager reports. Each entry id is the request's full URL plus "/" and the child name, so a
 * client moves down one level per request.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.Organization;
import com.zenvonor.accpac.sm.Organizations;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.AsyncStatusListener;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports intermediate GET requests listing contracts, datasets and resources.
 */
public class IntermediateResourceKind implements ResourceKind {

	/** The context used to create this resource contract. */
	protected SystemResourceContext context;

	/** The application context of this resource kind. */
	protected ApplicationContext applicationContext;

	/**
	 * Constructs IntermediateResourceKind.
	 * 
	 * @param applicationContext
	 *            the application context of this resource kind.
	 * @param context
	 *            the context that owns this object.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings( "BC_UNCONFIRMED_CAST" )
	public IntermediateResourceKind( ApplicationContext applicationContext, ResourceContext context ) {
		// Any ResourceContext that is not a SystemResourceContext fails here with
		// ClassCastException, which is the cast warning the annotation suppresses.
		this.context = (SystemResourceContext) context;
		this.applicationContext = applicationContext;
	}

	@Override
	public String getInstance() {
		// The identity hash code makes each object's instance string differ in practice, but it
		// does not guarantee that the strings are unique.
		return Integer.valueOf( hashCode() ).toString();
	}

	@Override
	public String getName() {
		// This is a fixed label shared by every instance.
		return "Intermediate";
	}

	@Override
	public ResourceResponse handleRequest( SDataRequest request, AsyncStatusListener listener ) {
		// The dataset check comes first, so a request naming both a contract and a dataset gets
		// the resource list, and every branch answers with status 200.
		return new ResourceResponseImpl(
		        request.hasDataset() ? getResources( request ) : request.hasContract() ? getOrgs( request ) : getContracts( request ),
		        200 );
	}

	/**
	 * This kind holds no resources of its own, so shutdown has nothing to release.
	 */
	@Override
	public void shutdown() {
		// nothing to do.
	}

	private SDataResponseFeed getResources( SDataRequest request ) {
		// For example, a full URL ending in "/native/ORG1" gives a resource named "R" the id
		// ending in "/native/ORG1/R".
		String idBase = request.getFullURL() + '/';
		List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();
		// The resource names depend on both the contract and the dataset of the request, not only
		// on the dataset.
		for (String name : PoolManager.getManagerOfContext( applicationContext ).getResourceNames( request.getContract(), request.getDataSet() )) {
			list.add( resourceEntry( idBase, name, name ) );
		}
		// The feed is marked with the dataset category because it lists the contents of one
		// dataset.
		return new SDataResponseFeed( list, null, null, request.getFullURL(), null, Category.dataset );
	}

	// add a resource (collection) entry
	private SDataResponseEntry resourceEntry( String idBase, String name, String description ) {
		// The description is passed as both of the last two arguments, and here callers pass the
		// name as the description.
		return SDataResponseEntry.newIntermediateEntry( Category.collection, idBase + name, description, description );
	}

	// get list of companies
	private SDataResponseFeed getOrgs( SDataRequest request ) {
		String idBase = request.getFullURL() + '/';
		// The organizations come from the shared data set of the system context.
		Organizations orgs = context.getSharedDataSet().getOrganizations();
		List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();

		for (Organization org : orgs) {
			// handle all but the SYSTEM company
			if (org.getType() != Organization.OrganizationType.SYSTEM) {
				// The organization ID becomes the URL segment, while its name supplies the text,
				// with " dataset" added to the second copy.
				String name = org.getID();
				String description = org.getName();

				list.add(
				        SDataResponseEntry.newIntermediateEntry( Category.dataset, idBase + name, description, description + " dataset" ) );
			}
		}

		// The feed is marked with the contract category because it lists the datasets under one
		// contract.
		return new SDataResponseFeed( list, null, null, request.getFullURL(), null, Category.contract );
	}

	// add a contract to the list
	private SDataResponseEntry contractEntry( String idBase, String name, String description ) {
		// The fixed suffix " contract" is appended to the second copy of the description.
		return SDataResponseEntry.newIntermediateEntry( Category.contract, idBase + name, description, description + " contract" );
	}

	private SDataResponseFeed getContracts( SDataRequest request ) {
		String idBase = request.getFullURL() + '/';
		List<SDataResponseEntry> list = new ArrayList<SDataResponseEntry>();

		// These three contracts are fixed entries in this order, with no lookup.
		list.add(
		        contractEntry( idBase, "accpac", "The Accpac contract (which is the same as the native and default contract)" ) );
		list.add( contractEntry( idBase, "default", "The default contract (the same as the native contract)" ) );
		list.add( contractEntry( idBase, "native", "The native contract" ) );

		// The top-level feed is marked with the application category.
		return new SDataResponseFeed( list, null, null, request.getFullURL(), null, Category.application );
	}

}
