package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.NotificationListener;
import com.zenvonor.accpac.sm.Program;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manages a set of views for the HttpService. Initially it maps Resource objects 
 * to a View that will service them. This is a helper class to manage the life
 * of all the views used in a service together.
 */
public final class SDataViewSet {
	/**
	 * This map is from the resource or service level to
	 * its corresponding view. Optional field views have no resource
	 * and are not registered in this map.
	 */
	private final Map<Resource, SDataView> viewMap = new HashMap<Resource, SDataView>();
	
	/**
	 * The inverse mapping for searching. 
	 */
	private final Map<SDataView, Resource> reverseMap = new HashMap<SDataView, Resource>();
	
	/**
	 * The program used by the view.
	 */
	private final Program program;

	/**
	 * Whether or not this view set has been disposed of.
	 */
	private boolean disposed = false;
	
	/**
	 * The top-level map resource.
	 */
	private final Resource resource;
	
	/**
	 * A flag to indicate that the map has been loaded from this view.
	 */
	private boolean loaded = false;
	
	/**
	 * Basic constructor; requires a program.
	 * 
	 * @param program The program used to create all views.
	 * @param resource The top-level resource.
	 */
	SDataViewSet(final Program program,
		final Resource resource) {
		this.program = program;
		this.resource = resource;
	}
	
	/**
	 * Disposes of all views in the viewSet.
	 */
	synchronized final void dispose() {
		// Every registered view, including the optional-fields views keyed to a null resource, is
		// disposed before the maps are cleared.
		final Set<SDataView> viewSet = reverseMap.keySet();
		for (SDataView view : viewSet) {
			view.dispose();
		}
		viewMap.clear();
		reverseMap.clear();
		disposed = true;
	}
	
	/**
	 * Returns the Accpac SDK Program object instance that was used to
	 * create all the view objects in the set.
	 * 
	 * @return The program to help create other views with.
	 */
	public final Program getProgram() {
		checkUndisposed();
		return this.program;
	}
	
	/**
	 * Returns the corresponding View for the specified Resource within
	 * this ViewSet.
	 * 
	 * @param res The AccpacView class (resource) to get the SData resource 
	 * equivalent.
	 * @return The equivalent View instance.
	 */
	public final synchronized SDataView getView(
		final Resource res) {
		checkUndisposed();
		// Views are created and composed on first access, not in the constructor.
		ensureViewsLoaded();
		return viewMap.get(res);
	}
	
	/**
	 * Returns the corresponding Resource for the specified View within
	 * this ViewSet. This information is used with classes that inherit from 
	 * SDataViewService, which has a one-to-one, or one-to-many mapping 
	 * with the View, to the SData entry point. This allows for the creation
	 * of a Resource on-the-fly.
	 * 
	 * @param view The SData view to use for the lookup.
	 * @return The equivalent Resource instance.
	 */
	public final synchronized Resource getResource(
		final SDataView view) {
		checkUndisposed();
		ensureViewsLoaded();
		return reverseMap.get(view);
	}
	
	/**
	 * Returns the corresponding View for the specified view ID within
	 * this ViewSet.
	 * 
	 * @param viewId The viewId of the View.
	 * @return The equivalent View instance, or null if there is none.
	 */
	public final synchronized SDataView get(
		final String viewId) {
		checkUndisposed();
		ensureViewsLoaded();
		// This is a linear search by view ID. If two views share an ID, whichever the hash set
		// iterates first is returned.
		final Set<SDataView> viewSet = reverseMap.keySet();
		SDataView result = null;
		checkLoop:
		for (SDataView view : viewSet) {
			if (view.getViewID().equals(viewId)) {
				result = view;
				break checkLoop;
			}
		}
		return result;
	}
	
	/**
	 * Adds a notification listener to all views contained in the set.
	 * 
	 * @param listener The object to receive all notifications.
	 */
	final synchronized void addListener(final NotificationListener listener) {
		// This loops over the maps without loading them first. Listeners added before the first
		// getView, getResource or get call therefore reach no views.
		final Set<SDataView> viewSet = reverseMap.keySet();
		for (SDataView view : viewSet) {
			view.addNotificationListener(listener);
		}
	}
	
	/**
	 * Removes a notification listener from all views contained in the set.
	 * 
	 * @param listener The object to receive all notifications.
	 */
	final synchronized void removeListener(final NotificationListener listener) {
		final Set<SDataView> viewSet = reverseMap.keySet();
		for (SDataView view : viewSet) {
			view.removeNotificationListener(listener);
		}
	}
	
	/**
	 * Ensures that the view map has been loaded.
	 */
	private void ensureViewsLoaded() {
		if (!this.loaded) {
			recursiveLoadViews(this.resource);
			// Views are composed only after the whole resource tree has been registered, so that
			// composition sees every view.
			compose();
			this.loaded = true;
		}
	}
	
	/**
	 * Rebuilds the map of resources to views.
	 * 
	 * XXX: Recursion is convenient to load the map, but also (as currently
	 * coded) loads views immediately. It would be more efficient to trap
	 * the registration of resources for views, and use a lazy-view instantiation 
	 * technique.
	 * 
	 * @param res The current resource to register with a view.
	 */
	private void recursiveLoadViews(final Resource res) {
		final String viewID = res.getViewID();
		// A resource with a null or empty view ID gets no view, but its children are still
		// visited.
		if (viewID != null && ! viewID.isEmpty()) {
			// Re-target the map from the new resource.
			addView(viewID, res);
		}
		
		String optFieldViewID = null;
		final OptionalFieldsView optFieldDesc = res.getOptionalFields();
		if (optFieldDesc != null) {
			optFieldViewID = optFieldDesc.getViewID();
			// The optional-fields view is registered with a null resource, so it is found only by
			// view ID or through reverseMap, never by resource.
			addView(optFieldViewID, null);
		}
		// Also iterate over all the child resources.
		if (res.getChildResources() != null) {
			for (Resource child : res.getChildResources()) {
				// A child whose view is the optional-fields view is skipped, so that a second view
				// for the same ID is not created.
				if (child.getViewID() == null || ! child.getViewID().equals(optFieldViewID)) {
					recursiveLoadViews(child);
				}
			}
		}
	}
	
	/**
	 * Creates a view from an ID and then adds it to the service's map.
	 * 
	 * @param rid The resource ID used to create the view.
	 * @param resource The resource used to create the view.
	 * @return The newly created view.
	 */
	private final synchronized SDataView addView(final String rid, final Resource resource) {
		final SDataView view = new SDataView(this, rid, resource);
		if (resource != null) {
			this.viewMap.put(resource, view);
		}
		if (view != null) {
			this.reverseMap.put(view, resource);
		}
		return view;
	}
	
	/**
	 * Checks to see if the view set has been disposed of. It throws on error.
	 */
	private void checkUndisposed() {
		if (disposed) {
			// Use of a disposed set is reported as a NullPointerException rather than an
			// IllegalStateException.
			throw new NullPointerException("The instance has been disposed of.");
		}
	}
	
	/**
	 * Composes the set of views together.
	 */
	private void compose() {
		ViewHelper.composeViews(reverseMap.keySet());
	}
}
