package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The {@code ViewMetadataChanges} class keeps track
 * of the view metadata changes that had been made since the base schema was first read. Methods are
 * provided that tell this class the changes, and an {@link #addToSchema(org.w3c.dom.Element, SDataViewSet)} method
 * that will add the changes to a base XML schema document. The idea is that when
 * metadata for a specific view is returned, the base schema is copied and
 * then {@link #addToSchema(org.w3c.dom.Element, SDataViewSet)} is called to add the view changes.
 */
final class ViewMetadataChanges {

    /**
     * The view whose metadata changes this is keeping track of.
     */
    private final SDataView view;

    /**
     * The resource that field enabled/disabled metadata is
     * used to access field level permissions
     */
    private final Resource resource;

    /**
     * Keeps track of whether the security was changed
     */
    private boolean securityChanged = false;

    /**
     * The security that has been changed. This is the new value.
     */
    private View.Security newSecurity = null;

    /**
     * Keeps track of the changed fields
     */
    private final Map<Integer, ViewFieldMetadataChanges> changedFields = new HashMap<>();

    /**
     * The two argument constructor.
     *
     * @param view the view that has metadata changes
     * @param resource the resource that metadata is being changed on.
     */
    ViewMetadataChanges(SDataView view, Resource resource) {
        // Both references are handed to each per-field change object created later.
        this.view = view;
        this.resource = resource;
    }

    /**
     * Notes a change in the security settings for the view.
     *
     * @param newPermissions the security settings.
     */
    void noteChangedSecurity(View.Security newPermissions) {
        // The flag is kept separately so that a change to a null security value is still applied.
        this.securityChanged = true;
        this.newSecurity = newPermissions;
    }

    /**
     * Notes a change in attributes.
     *
     * @param fieldIndex the field whose attributes have changed
     * @param isEditable the new editable attribute
     * @param isEnabled the new enabled attribute
     * @param isRequired the new required attribute
     */
    void noteAttributesChanged(int fieldIndex, boolean isEditable, boolean isEnabled, boolean isRequired) {
        ensureFieldChange(fieldIndex).noteAttributesChanged(isEditable, isEnabled, isRequired);
    }

    /**
     * Notes a change in presentation settings.
     *
     * @param fieldID the id of the field whose presentation has changed
     */
    void notePresentationChanged(int fieldID) {
        ensureFieldChange(fieldID).notePresentationChanged();
    }

    /**
     * Ensures that field metadata changes object exists for field
     *
     * @param fieldID the field id
     * @return the object
     */
    private ViewFieldMetadataChanges
    ensureFieldChange(int fieldID) {
        // There is at most one change object per field ID, so repeated notes for the same field
        // accumulate on it.
        ViewFieldMetadataChanges fieldChange = changedFields.get(fieldID);
        if (fieldChange == null) {
            fieldChange = new ViewFieldMetadataChanges(view,
                    resource,
                    fieldID);
            changedFields.put(fieldID, fieldChange);
        }

        return fieldChange;
    }

    /**
     * Adds this view metadata change information to a base schema. This method
     * take the base schema and adds any changes to view metadata since the
     * base schema was created.
     *
     * @param schema the base schema
     * @param viewSet The view set to obtain required information for creating the metadata from.
     */
    void addToSchema(Element schema, SDataViewSet viewSet) {
        // The resource is looked up in the given view set rather than taken from the constructor's
        // field.
        Resource resource = viewSet.getResource(view);
        // An optional-fields view has no resource, hence no kind of its own to describe.
        if (resource == null) {
            return;
        }
        if (this.securityChanged) {
            /* If the security has changed update the kind */
            new KindElement(view, resource).addToSchema(schema, newSecurity);
        }

        // A fresh xs:all type is only added when at least one field changed. Fields are visited in
        // HashMap order, not field order.
        if (!changedFields.isEmpty()) {
            Element elemAll = ViewHelper.addTypeToSchema(schema, resource.getKind());
            for (ViewFieldMetadataChanges fieldChange : changedFields.values()) {
                fieldChange.addToSchema(schema, elemAll, resource.getKind());
            }
        }
    }
}
