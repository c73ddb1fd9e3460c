/*
 * Declares one check hook that receives the application context, request, resource kind and open
 * connection, and may throw SQLException.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

import java.sql.Connection;
import java.sql.SQLException;

public interface SwtServiceAuthorizator {
	public void check(ApplicationContext context, SDataRequest request, JDBCResourceKind resourceKind, Connection connection) throws SQLException;
}
