package com.zenvonor.orion.sdata.servlet;

/**
 * This exception is thrown by an update or delete operation that does not affect any elements in the database
 */
public class NoRecordsAffectedException extends RuntimeException
{
  /**
   * Serial Version ID
   */
  private static final long serialVersionUID = -471226806050895695L;

  /**
   * Holds only the message and no cause.
   */
  public NoRecordsAffectedException(String msg)
  {
    super(msg);
  }

  /**
   * Wraps the cause; the message is taken from the cause.
   */
  public NoRecordsAffectedException( Throwable cause )
  {
    super(cause);
  }

  public NoRecordsAffectedException()
  {

  }
}
