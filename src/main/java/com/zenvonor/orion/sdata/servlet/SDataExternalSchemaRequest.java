/*
 * Describes a GET for the schema of a resource kind, with no query and with true and false passed
 * as the two flags of AbstractSDataExternalRequest.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalSchemaRequest extends AbstractSDataExternalRequest {

	/**
	 * Constructor.
	 * 
	 * @param resourceKind
	 */
	public SDataExternalSchemaRequest(String resourceKind) {
		super(resourceKind, SDataRequest.SDataMethod.GET, null, true, false);
	}

}
