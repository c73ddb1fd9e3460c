/*
 * Unchecked exception with four constructors that pass a message, a cause or both straight to
 * RuntimeException, so code that throws it need not declare it.
 */
package com.zenvonor.orion.sdata.servlet;

public class IncompleteKeyInPayloadException extends RuntimeException {

	private static final long serialVersionUID = 6415339617861963622L;
	
	public IncompleteKeyInPayloadException() {
		super();
	}
	
	
	public IncompleteKeyInPayloadException(String message) {
		super(message);
	}
	
	public IncompleteKeyInPayloadException(Throwable cause) {
		super(cause);
	}
	
	public IncompleteKeyInPayloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
