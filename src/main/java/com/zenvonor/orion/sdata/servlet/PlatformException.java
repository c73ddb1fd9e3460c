package com.zenvonor.orion.sdata.servlet;

/**
 * This exception provides some indication of originating error(s)
 *
 */
public class PlatformException extends RuntimeException
{
  /**
   * Serial Version ID
   */
  private static final long serialVersionUID = 8895469104425093535L;

  /**
   * Needs both a message and a cause.
   */
  public PlatformException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
