package com.zenvonor.orion.sdata.servlet;

/**
 * The following interface is used to reference the factories used in the ResourceKind and ResourceKindPool.
 * Note: currently there is no explicit method for this interface.
 */
public interface ResourceFactory {
	/* This interface does not currently have any methods defined */
}
