/*
 * Subtype of this package's MalformedURLException, so a handler catching that exception also
 * catches this one.
 */
package com.zenvonor.orion.sdata.servlet;

public class MalformedURLQueryException extends MalformedURLException
{
    private static final long serialVersionUID = 4886536776962030282L;
    
    public MalformedURLQueryException(final String message) {
        super(message);
    }
    
    public MalformedURLQueryException() {
    }
}
