/*
 * Maps each logical column type to a schema type name and to the type names for the MS SQL,
 * Pervasive and Oracle databases; getDataTypeName picks one of the three database names by vendor.
 */
package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;

public enum FieldDataType
{
    INTEGER("INT", "INT", "INTEGER", "INTEGER"), 
    VARCHAR("VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR2"),
    CHAR("CHAR", "CHAR", "CHAR", "CHAR"),
    BIT("BIT", "BIT", "BIT", "NUMBER(1)"),
    BOOLEAN("BOOLEAN", "BIT", "BIT", "NUMBER(1)"),
    BINARY("BINARY", "BINARY", "BINARY", "BLOB");


    private String sqlDataType;
    private String pervasiveDataType;
    private String oracleDataType;
    private String schemaDataType;
    /**
     * The arguments come in the order schema, MS SQL, Pervasive, Oracle, so BOOLEAN is BOOLEAN in
     * the schema, BIT on MS SQL and Pervasive, and NUMBER(1) on Oracle.
     */
    FieldDataType(String schemaDataType, String sqlDataType, String pervasiveDataType, String oracleDataType) {
        this.schemaDataType=schemaDataType;
        this.sqlDataType=sqlDataType;
        this.pervasiveDataType = pervasiveDataType;
        this.oracleDataType = oracleDataType;
    }
    
    public String getSchemaDataType()
    {
        return this.schemaDataType;
    }
    private String getSqlDataType()
    {
        return this.sqlDataType;
    }
    private String getPervasiveDataType()
    {
        return this.pervasiveDataType;
    }
    private String getOracleDataType()
    {
        return this.oracleDataType;
    }
    
    /**
     * For example, BINARY with ORACLE gives BLOB; any vendor other than these three throws a
     * RuntimeException instead of returning the empty initial value.
     */
    public String getDataTypeName(JDBCDatabaseType databaseType){
        String dataType="";
        
        // Switching on a null databaseType throws a NullPointerException before any case is
        // reached.
        switch (databaseType) {
            case MS_SQL:
                dataType = getSqlDataType();
                break;
            case PERVASIVE:
                dataType = getPervasiveDataType();
                break;
            case ORACLE:
                dataType = getOracleDataType();
                break;
            default:
                // no supported DBMS provider
                throw new RuntimeException("DatabaseVendor is not supported");
        }
        
        return dataType;
    }
}
