/*
 * Tells whether the connection's user holds SELECT, INSERT, UPDATE or DELETE on one table by
 * reading JDBC table privilege metadata. The catalog is read once in the constructor and reused
 * for every check. The schema pattern is always null, so the schema does not narrow the search.
 */
package com.zenvonor.orion.sdata.servlet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class JDBCSecurity
{
	private static final String PRIVILEGE_SELECT = "SELECT";
	private static final String PRIVILEGE_INSERT = "INSERT";
	private static final String PRIVILEGE_UPDATE = "UPDATE";
	private static final String PRIVILEGE_DELETE = "DELETE";

	private Connection connection;
	private String tableName;
	private String catalog;
	
	public JDBCSecurity(Connection connection, String tableName)
	{
		this.connection = connection;
		this.tableName = tableName;
		
		try
		{
			// An SQL failure here or in any check is rethrown unchecked as MalformedURLException.
			catalog = connection.getCatalog();
		}
		catch (SQLException sqle)
		{
			throw new MalformedURLException(sqle);
		}
	}
	
	boolean getSelect()
	{
		return checkPrivilege(catalog, null, tableName, PRIVILEGE_SELECT);
	}

	boolean getInsert()
	{
		return checkPrivilege(catalog, null, tableName, PRIVILEGE_INSERT);
	}

	boolean getUpdate()
	{
		return checkPrivilege(catalog, null, tableName, PRIVILEGE_UPDATE);
	}

	boolean getDelete()
	{
		return checkPrivilege(catalog, null, tableName, PRIVILEGE_DELETE);
	}
	
	private boolean checkPrivilege(String catalog, String schema, String tableName, String privilage)
	{
		try
		{
			// The result set is closed in finally, even when scanning it throws.
			ResultSet rs = connection.getMetaData()
				.getTablePrivileges(catalog, schema, tableName);
			try
			{
				return checkRecordHavingPrivilage(rs, privilage);
			}
			finally
			{
				rs.close();
			}
		}
		catch (SQLException sqle)
		{
			throw new MalformedURLException(sqle);
		}
	}
	
	private boolean checkRecordHavingPrivilage(ResultSet rs, String privilege)
		throws SQLException
	{
		// Looks for a record that grants the requested privilege on the table.
		while (rs.next())
		{
			// Privilege names are trimmed and compared ignoring case. Any matching row grants the
			// privilege, since the grantee column is not checked.
			String granted = rs.getString("PRIVILEGE");
			if (granted != null && granted.trim().equalsIgnoreCase(privilege))
			{
				return true;
			}
		}
		return false;
	}
}
