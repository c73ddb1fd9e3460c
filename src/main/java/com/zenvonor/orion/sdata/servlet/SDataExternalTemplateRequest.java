/*
 * Describes a GET for a resource kind with a query string, passing false and true as the two
 * flags, the reverse of the schema request.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataExternalTemplateRequest extends AbstractSDataExternalRequest {

	/**
	 * Constructor.
	 * 
	 * @param resourceKind
	 * @param query
	 */
	public SDataExternalTemplateRequest(String resourceKind, String query) {
		super(resourceKind, SDataRequest.SDataMethod.GET, query, false, true);
	}

}
