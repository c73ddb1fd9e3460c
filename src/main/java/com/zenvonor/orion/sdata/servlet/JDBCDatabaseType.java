/*
 * Names three JDBC database types as enum constants.
 */
package com.zenvonor.orion.sdata.servlet;

public enum JDBCDatabaseType {
	MS_SQL,
	PERVASIVE,
	ORACLE
}
