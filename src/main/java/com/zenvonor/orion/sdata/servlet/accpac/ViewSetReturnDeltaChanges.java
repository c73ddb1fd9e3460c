package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.FieldChangeEvent;
import com.zenvonor.accpac.sm.NotificationAdapter;
import com.zenvonor.accpac.sm.NotificationListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

/**
 * Keeps track of changes attempting to perform a SData return=delta that will be returned by that request.
 * Implements this functionality by all the view in the set on a notification listener and remembering the
 * view field ids whose values had changed notification attached at construction and removed when no longer needed.
 */
@NotThreadSafe
final class ViewSetReturnDeltaChanges {

    /**
     * The listener that is notified when there are changes in field values.
     */
    private final NotificationListener listener = new Listener();

    /**
     * The view set being monitored.
     */
    private final SDataViewSet viewSet;

    /**
     * Keeps track of the ids of the changed fields for each view.
     */
    private final Map<SDataView,Set<Integer>> changes = new HashMap<SDataView, Set<Integer>>();

    /**
     * Constructs the change set for the view set that is specified.
     *
     * @param viewSet the view set.
     */
    ViewSetReturnDeltaChanges(SDataViewSet viewSet) {
        this.viewSet = viewSet;
        // Registration happens during construction, so stopListening must be called later or the
        // listener stays attached to the view set.
        this.viewSet.addListener(listener);
    }

    /**
     * Stops listening for changes in the view set
     */
    void stopListening() {
        viewSet.removeListener(listener);
    }

    /**
     * Obtains the changes to the field values for a view. If none, then the returned collection
     * is empty.
     *
     * @param view the view for which changes in the field values are needed.
     *
     * @return the changes to the field values for a view.
     */
    Set<Integer> changedFields(SDataView view) {
        Set<Integer> viewChange = changes.get(view);
        // A view with no changes gets a new empty set. Otherwise the caller sees a read-only view
        // of the live set, which keeps growing while listening continues.
        return viewChange == null ? new HashSet<Integer>(0) : Collections.unmodifiableSet(viewChange);
    }

    /**
     * Ensures that the change set for the view which may be empty is created.
     *
     * @param view the view that the change set is needed.
     *
     * @return the change set for a view
     */
    private Set<Integer> ensureViewChange(SDataView view) {
        Set<Integer> viewChange = changes.get(view);
        if (viewChange == null) {
            viewChange = new HashSet<Integer>();
            changes.put(view, viewChange);
        }

        return viewChange;
    }

    /**
     * The notification listener for field value changes.
     */
    private class Listener extends NotificationAdapter {

        @Override
        public void fieldValueChanged(FieldChangeEvent e) {
            // The event source is assumed to be an SDataView. Duplicate notifications for the same
            // field collapse into one entry of the set.
            ensureViewChange((SDataView)e.getSource()).add(e.getFieldID());
        }
    }
}
