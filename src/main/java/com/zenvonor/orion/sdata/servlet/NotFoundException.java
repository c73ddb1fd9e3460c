package com.zenvonor.orion.sdata.servlet;

/**
 * Thrown when the requested resource or property does not exist. The servlet answers it with
 * 404 Not Found.
 */
public class NotFoundException extends RuntimeException {

	/**
	 * The serial version UID for the serializable classes.
	 */
	private static final long serialVersionUID = 3906722493785208061L;

	/**
	 * Initializes a new instance of this exception class.
	 */
	public NotFoundException() {
		super();
	}

	/**
	 * Initializes a new instance of this exception class.
	 * @param message Description of the error.
	 */
	public NotFoundException(String message) {
		super(message);
	}
}
