/*
 * Declares what a response offers: it writes itself into an HTTP servlet response, given a
 * resources URL, an ETag and diagnoses, and reports its status code and any feed, entry, schema,
 * diagnoses or tracking parts it carries.
 */
package com.zenvonor.orion.sdata.servlet;

import javax.servlet.http.HttpServletResponse;

public interface SDataResponse {

	public abstract void addToResponse(HttpServletResponse response,
			String resourcesURL, String httpETag, SDataDiagnoses errors);

	public abstract int getResponseCode();

	public abstract boolean isDiagnoses();
	
	public abstract boolean isTracking();

	public abstract SDataResponseFeed getFeed();

	public abstract SDataResponseEntry getEntry();

	public abstract SDataSchema getSchema();
	
	public abstract SDataDiagnoses getDiagnoses();
	
	public abstract SDataTracking getTracking();

}
