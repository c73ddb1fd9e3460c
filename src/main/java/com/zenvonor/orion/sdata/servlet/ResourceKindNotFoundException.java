package com.zenvonor.orion.sdata.servlet;

/**
 * This exception is thrown when the requested resource is not found.
 */
public class ResourceKindNotFoundException extends RuntimeException {
	
	/**
	 * The serial version UID for the serializable classes.
	 */
	private static final long serialVersionUID = -8044815915258264565L;

	/**
	 * Initializes a new instance of this exception class. 
	 */
	public ResourceKindNotFoundException() {
		super();
	}

	/**
	 * Initializes a new instance of this exception class. 
	 * @param message Description of the error.
	 */
	public ResourceKindNotFoundException(String message) {
		super(message);
	}

	/**
	 * Initializes a new instance of this exception class. 
	 * @param  cause The exception that thrown in the SDataProvider.
	 */
	public ResourceKindNotFoundException(Throwable cause) {
		super(cause);
	}

}
