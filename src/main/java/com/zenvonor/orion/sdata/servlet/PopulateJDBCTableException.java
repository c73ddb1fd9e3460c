package com.zenvonor.orion.sdata.servlet;

/**
 * Thrown to indicate error during the configuration of a table
 */
public class PopulateJDBCTableException extends RuntimeException
{
  /**
   * Exception version
   */
  private static final long serialVersionUID = -2982134077782949012L;

  /**
   * The message and the cause are both null.
   */
  public PopulateJDBCTableException()
  {
    super();
  }

  public PopulateJDBCTableException(Throwable e)
  {
    super(e);
  }

  public PopulateJDBCTableException(String message)
  {
    super(message);
  }

  /**
   * Gives a message together with its cause.
   */
  public PopulateJDBCTableException(String message, Throwable e)
  {
    super(message, e);
  }
}
