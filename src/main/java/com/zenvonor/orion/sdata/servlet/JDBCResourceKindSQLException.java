/*
 * Package-private unchecked exception whose three constructors forward nothing, a cause or a
 * message to RuntimeException.
 */
package com.zenvonor.orion.sdata.servlet;

class JDBCResourceKindSQLException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public JDBCResourceKindSQLException()
	{
		super();
	}
	
	public JDBCResourceKindSQLException(Throwable t)
	{
		super(t);
	}
	
	public JDBCResourceKindSQLException(String msg)
	{
		super(msg);
	}
}
