package com.zenvonor.orion.sdata.servlet;

/**
 * Represents the application's authenticator object.
 */
public interface Authenticator {

	/**
	 * Gets the current system authentication token.
	 * 
	 * @return Authentication token.
	 */
	String getSystemAuthenticationToken();

	/**
	 * Gets the current application authentication token.
	 * 
	 * @return Authentication token.
	 */
	String getApplicationAuthenticationToken();
}
