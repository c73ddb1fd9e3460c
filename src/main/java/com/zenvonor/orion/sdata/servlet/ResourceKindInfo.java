package com.zenvonor.orion.sdata.servlet;

import java.util.Date;

/**
 * Class used internally to keep track of the resources available to the system.
 */
public class ResourceKindInfo implements SDataResourceKindInfo {

    private final ResourceKind resourceKind;
    private final Date creationDate;
    private final String resourceInstance;
    private final String userID;
    private final String userInstance;
    private final String name;
    private SDataResourceKindInfo.Status status;
    private Date lastUsedDate;
    
    /**
     * Initializes a new instance of the resource kind information.
     * @param userID The user ID associated to this resource.
     * @param userInstance An UUID associated to the current session of the user execution.
     * @param resourceKind The resourceKind object associated to this set of information.
     */
    public ResourceKindInfo(String userID, String userInstance, ResourceKind resourceKind) {
        // The kind's instance and name are read once here; later changes on the kind are not
        // reflected.
        this.userID = userID;
        this.userInstance = userInstance;
        this.resourceKind = resourceKind;
        this.resourceInstance = resourceKind.getInstance();
        // New entries always start IDLE, with creation and last-used time set to now.
        this.status = SDataResourceKindInfo.Status.IDLE;
        this.creationDate = new Date();
        this.lastUsedDate = new Date();
        this.name = resourceKind.getName();
    }

    @Override
    public ResourceKind getResourceKind() {
        return this.resourceKind;
    }

    @Override
    public SDataResourceKindInfo.Status getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(SDataResourceKindInfo.Status status) {
        this.status = status;
    }

    /**
     * Dates are copied on the way in and out so callers cannot change the stored times.
     */
    @Override
    public Date getLastUsedDate() {
        return new Date(this.lastUsedDate.getTime());
    }

    @Override
    public void setLastUsedDate(Date lastUsedDate) {
        // A null date throws NullPointerException here.
        this.lastUsedDate = new Date(lastUsedDate.getTime());
    }

    @Override
    public Date getCreationDate() {
        return new Date(this.creationDate.getTime());
    }

    @Override
    public String getResourceInstance() {
        return this.resourceInstance;
    }

    @Override
    public String getUserID() {
        return this.userID;
    }

    @Override
    public String getUserInstance() {
        return this.userInstance;
    }

    @Override
    public String getResourceKindName() {
        return this.name;
    }


}
