package com.zenvonor.orion.sdata.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * Holds information for the Response to be transmitted back from the SDataProvider.
 */
public interface ResourceResponse {
	
	/**
	 * Gets the HTTP code for the response.  *NOT AN SDATA RC*
	 * @return the HTTP code.
	 */
	int getResponseCode();
	
	/**
	 * Adds the information to the passed in HTTPServletResponse.
	 * @param responseToAugment An HttpServletResponse that needs to be updated with the details of this response.
	 * @param resourceKindName The name of the resource kind that processed the current SData request.
	 * @param absoluteURL The absolute URL including the HTTP root portion for the request.
	 * @param sdataDiagnoses The object used to build the SData diagnoses we return as a header.
	 */
	void addToResponse(HttpServletResponse responseToAugment, String resourceKindName, String absoluteURL, SDataDiagnoses sdataDiagnoses);

	/**
	 * Gets the SDATA only response feed.
	 * @return the response feed.
	 */
	SDataResponseFeed getFeed();
	
	/**
	 * Returns the entry for this SData call.
	 * @return the entry element.
	 */
	SDataResponseEntry getEntry();
	
	/**
	 * Returns the Cache-Control SData header data.
	 * @return the Cache-Control content.
	 */
	String getCacheControl();
}
