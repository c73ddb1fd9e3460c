package com.zenvonor.orion.sdata.servlet;

import java.util.Date;

/**
 * Information about a resource kind, such as its creation date,
 * last used date and status.
 */
public interface SDataResourceKindInfo {

	/**
	 * Run state of a resource kind as held by implementations; only these two states exist.
	 */
	static enum Status {
		RUNNING,
		IDLE
	}
	
	public ResourceKind getResourceKind();
	
	/**
	 * Provides the created date of the resource kind
	 * @return the date the resource kind created
	 */
	public Date getCreationDate();
	
	/**
	 * Provides the date the resource kind was last used.
	 */
	public Date getLastUsedDate();
	
	
	/**
	 * Lets callers record use after creation; the creation date has no setter.
	 */
	public void setLastUsedDate(Date lastUsedDate);

	/**
	 * Provides the status on the resource kind.
	 * @return the status
	 */
	public Status getStatus();
	
	/**
	 * Sets the current status on the resource kind.
	 * @param status
	 */
	public void setStatus(Status status);


	public String getResourceInstance();

	public String getUserID();

	public String getUserInstance();

	public String getResourceKindName();

}
