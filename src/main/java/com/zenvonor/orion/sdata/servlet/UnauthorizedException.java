package com.zenvonor.orion.sdata.servlet;

/**
 * Thrown when the client could not be authenticated. The servlet answers it with
 * 401 Unauthorized and a Basic authentication challenge.
 */
public class UnauthorizedException extends RuntimeException {

	/**
	 * The serial version UID for the serializable classes.
	 */
	private static final long serialVersionUID = -6019573271380497122L;

	/**
	 * Initializes a new instance of this exception class.
	 * @param message Description of the error.
	 */
	public UnauthorizedException(String message) {
		super(message);
	}
}
