/*
 * Declares what a JDBC-backed resource kind supplies beyond ResourceKind: per-field data and key
 * values read from a ResultSet, its primary key names, its schema and a database connection.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataSchema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * General JDBC resource kind capabilities: field data, keys, schema and connections.
 */
interface DetailJDBCResourceKind extends ResourceKind {

  SDataResourceElement getFieldData(SDataRequest request, ResultSet results,
          int fieldIndex) throws SQLException ;

  String getKeyValueForKeyName(ResultSet result)  throws SQLException ;

  String[] getPrimaryKey();

  SDataSchema getSchema();
  Connection getConnection();
  
  /**
   * Paired with getConnection as the way to hand a connection back.
   */
  void freeConnection(Connection conn);
}
