/*
 * Unchecked subtype of JDBCResourceKindSQLException, so handlers catching the parent also catch
 * it; constructors only forward a cause or message.
 */
package com.zenvonor.orion.sdata.servlet;

public class JDBCResourceConflictException extends JDBCResourceKindSQLException
{
	private static final long serialVersionUID = -1280342762275790456L;

	public JDBCResourceConflictException()
	{
		super();
	}
	
	public JDBCResourceConflictException(Throwable t)
	{
		super(t);
	}
	
	public JDBCResourceConflictException(String msg)
	{
		super(msg);
	}
}
