package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.FieldChangeEvent;
import com.zenvonor.accpac.sm.InstanceEvent;
import com.zenvonor.accpac.sm.NotificationAdapter;
import com.zenvonor.accpac.sm.NotificationListener;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataSchema;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stores information about a view's specific changes since the last request
 * by the client.
 */
class SchemaChange implements SDataSchema {

	/**
	 * The listener used to respond to notifications from the view set.
	 */
	final NotificationListener listener = new Listener();

	/**
	 * The SDataView set that contains the list of views associated with the
	 * currently active service.
	 */
	final SDataViewSet viewSet;
	
	/**
	 * This structure contains an element for each Accpac view that had some
	 * change since the last poll (e.g., fields changed, security changed).
	 */
	final Map<SDataView, ViewMetadataChanges> changes =
			new HashMap<SDataView, ViewMetadataChanges>();

	/**
	 * Sets up a listener to capture all activity for any of the views that
	 * are active within the view set. 
	 * 
	 * @param viewSet The SData view set used to drive the resources.
	 */
	SchemaChange(final SDataViewSet viewSet) {
		this.viewSet = viewSet;
		// Listeners attach only to views that are already loaded in the set when this constructor
		// runs.
		this.viewSet.addListener(listener);
	}
	
	/**
	 * Stops listening for changes in resource fields.
	 */
	void stopListening() {
		this.viewSet.removeListener(listener);
	}

	@Override
	public String getVersion() {
		// This schema fragment has no version, so the method always returns null.
		return null;
	}
	
	/**
	 * Returns the existing View Metadata changes for the specified view or
	 * creates a new view to hold the changes for that view.
	 * 
	 * @param view The updated view.
	 * @return The view metadata changes object.
	 */
	private ViewMetadataChanges ensureViewChange(final SDataView view) {
		// Each view has at most one change record, and later events accumulate in that record.
		ViewMetadataChanges viewChange = changes.get(view);
		if (viewChange == null) {
			// For an optional-fields view, the reverse lookup yields a null resource.
			viewChange = new ViewMetadataChanges(view, viewSet.getResource(view));
			changes.put(view, viewChange);
		}
		return viewChange;
	}

	/**
	 * Generates a schema fragment using the changes to the SData views
	 * since the last request was processed.
	 */
	@Override
	public Element getAsElement(final Document document) {
		final Element schema =
			SDataHelper.createSchemaElement(document,
					"http://schemas.zenvonor.com/sageERP");
		
		// Declare the namespace used for the view metadata changes.
		schema.setAttribute("xmlns:ame",
				"http://schemas.zenvonor.com/accpac/sdata/ame/2009");

		// Add in all the metadata changes for each view.
		for (ViewMetadataChanges viewChange : changes.values()) {
			viewChange.addToSchema(schema, viewSet);
		}
		return schema;
	}
	
	/**
	 * The listener of the view notifications.
	 * When applicable, we intercept the listener events and convert them
	 * to internal notifications about changes to the schema.
	 */
	private class Listener extends NotificationAdapter {
		
		/***
		 * Called when a security event occurs for the view.
		 * @param e The security event.
		 */
		@Override
		public void securityEventOccurred(final InstanceEvent e) {
			// The event source is assumed to be an SDataView; any other source throws
			// ClassCastException.
			final SDataView view = (SDataView) e.getSource();
			ViewMetadataChanges viewChange = ensureViewChange(view);
			viewChange.noteChangedSecurity(e.getPermissions());
		}
	
		/**
		 * Called when a field's attributes change. The attributes in question
		 * are enabled, editable, and required.
		 * 
		 * @param e The notification event.
		 */
		@Override
		public void fieldAttributesChanged(final FieldChangeEvent e) {
			final SDataView view = (SDataView) e.getSource();
			ViewMetadataChanges viewChange = ensureViewChange(view);
			viewChange.noteAttributesChanged(
					e.getFieldID(), e.isEditable(), e.isEnabled(), e.isRequired());
		}
		
		/**
		 * Called when any presentation of a field changes, such as if the
		 * masks, values, or descriptions change.
		 * @param e The notification event.
		 */
		@Override
		public void fieldPresentationChanged(final FieldChangeEvent e) {
			final SDataView view = (SDataView) e.getSource();
			final ViewMetadataChanges viewChange = ensureViewChange(view);
			viewChange.notePresentationChanged(e.getFieldID());
		}
	}
}
