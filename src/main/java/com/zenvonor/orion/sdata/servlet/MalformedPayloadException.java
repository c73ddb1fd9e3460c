/*
 * Unchecked exception for a payload that cannot be accepted. It can be built with no detail, with
 * a cause, or with a message.
 */
package com.zenvonor.orion.sdata.servlet;

public class MalformedPayloadException extends RuntimeException
{
    private static final long serialVersionUID = -4944455499677287109L;
    
    public MalformedPayloadException() {
    }
    
    public MalformedPayloadException(final Throwable e) {
        super(e);
    }
    
    public MalformedPayloadException(final String message) {
        super(message);
    }
}
