/*
 * Describes a PUT for a resource kind whose body is read from the given stream with the given
 * content type, through the four-argument AbstractSDataExternalRequest constructor.
 */
package com.zenvonor.orion.sdata.servlet;

import java.io.InputStream;

public class SDataExternalUpdateRequest extends AbstractSDataExternalRequest {

	/**
	 * Constructor.
	 * 
	 * @param resourceKind
	 * @param source
	 * @param contentType
	 */
	public SDataExternalUpdateRequest(String resourceKind, InputStream source, String contentType) {
		super(resourceKind, SDataRequest.SDataMethod.PUT, source, contentType);
	}

}
