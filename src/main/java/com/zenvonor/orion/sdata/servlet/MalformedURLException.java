/*
 * Unchecked exception for a bad URL. It shares only its simple name with
 * java.net.MalformedURLException and is unrelated to it.
 */
package com.zenvonor.orion.sdata.servlet;

public class MalformedURLException extends RuntimeException
{
    private static final long serialVersionUID = 5827109131234699621L;
    
    public MalformedURLException(final Throwable e) {
        super(e);
    }
    
    public MalformedURLException(final String message) {
        super(message);
    }
    
    public MalformedURLException() {
    }
}
