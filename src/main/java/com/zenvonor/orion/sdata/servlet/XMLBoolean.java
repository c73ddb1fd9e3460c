/*
 * Converts between booleans and the text "true"/"false", treating any other text as false.
 */
package com.zenvonor.orion.sdata.servlet;

public final class XMLBoolean
{
    public static final String of( boolean value )
    {
        if( value )
        {
            return "true";
        }
        return "false";
    }
    
    /**
     * A null value throws here; the two-argument form handles null and empty text.
     */
    public static final boolean of( String value )
    {
        return value.equalsIgnoreCase("true");
    }
    
    public static final boolean of( String value, boolean defaultValue )
    {
        if( value == null || value.isEmpty() )
        {
            return defaultValue;
        }
        return of(value);
    }
}
