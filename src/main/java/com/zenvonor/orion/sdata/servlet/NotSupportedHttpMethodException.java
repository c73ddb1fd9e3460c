package com.zenvonor.orion.sdata.servlet;

/**
 * Exception thrown when a HTTP method is not supported
 *
 */
public class NotSupportedHttpMethodException extends RuntimeException
{
  private static final long serialVersionUID = -3351677266513954643L;

  /**
   * The message and the cause are both null.
   */
  public NotSupportedHttpMethodException()
  {
    super();
  }
  
  public NotSupportedHttpMethodException(String message)
  {
	  super (message);
  }
  
  /**
   * Wraps the cause of the failure to handle the method.
   */
  public NotSupportedHttpMethodException   (Throwable e)
  {
	  super(e);
  }
}
