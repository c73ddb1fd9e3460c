package com.zenvonor.orion.sdata.servlet;

/**
 * Thrown when an authenticated client is not allowed to do what it asked. The servlet answers it
 * with 403 Forbidden.
 */
public class ForbiddenException extends RuntimeException {

	/**
	 * The serial version UID for the serializable classes.
	 */
	private static final long serialVersionUID = 2287331419587004236L;

	/**
	 * Initializes a new instance of this exception class.
	 * @param message Description of the error.
	 */
	public ForbiddenException(String message) {
		super(message);
	}
}
