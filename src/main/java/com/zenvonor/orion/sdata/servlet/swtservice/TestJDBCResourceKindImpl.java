/*
 * Defines a JDBC resource kind over the table TSJDBCTEST with a three-column key. It exposes the
 * key columns and twelve data columns, passes stored values through unchanged, is not tied to a
 * user, and allows GET, POST, PUT and DELETE. The inherited JDBCResourceKind does the querying and
 * writing; this class only answers its questions about table, key, columns and permitted methods.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TestJDBCResourceKindImpl extends JDBCResourceKind {

    /**
     * Composite key in SEG1, SEG2, SEG3 order; getPrimaryKey hands out this same array instance on
     * every call.
     */
    private static final String[] PRIMARY_KEY_COLUMNS = {"SEG1","SEG2", "SEG3"};

    /**
     * Has the (ApplicationContext, ConnectionPool, String) signature that SystemResourcePool's
     * reflective creation looks up, though this class is not in that pool's name map.
     */
    public TestJDBCResourceKindImpl(ApplicationContext context, ConnectionPool connectionPool, String authToken) {
        super(context, connectionPool, authToken);
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getPrimaryKey()
     */
    @Override
    protected String[] getPrimaryKey() {
        return PRIMARY_KEY_COLUMNS;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getTableName()
     */
    @Override
    protected String getTableName() {
        return "TSJDBCTEST";
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getName()
     */
    @Override
    public String getName() {
        // Table name and resource name are the same string, so the kind is addressed by its table
        // name.
        return "TSJDBCTEST";
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getIncludeColumns()
     */
    @Override
    protected ArrayList<String> getIncludeColumns() {
        // A new list is built on each call: the three key columns followed by FIELD01 to FIELD12,
        // fifteen names in all.
        ArrayList<String> includeColumns = new ArrayList<String>();
        includeColumns.add("SEG1");
        includeColumns.add("SEG2");
        includeColumns.add("SEG3");
        includeColumns.add("FIELD01");
        includeColumns.add("FIELD02");
        includeColumns.add("FIELD03");
        includeColumns.add("FIELD04");
        includeColumns.add("FIELD05");
        includeColumns.add("FIELD06");
        includeColumns.add("FIELD07");
        includeColumns.add("FIELD08");
        includeColumns.add("FIELD09");
        includeColumns.add("FIELD10");
        includeColumns.add("FIELD11");
        includeColumns.add("FIELD12");
        return includeColumns;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getAllFields()
     */
    @Override
    protected List<FieldDefinition> getAllFields() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getCalculateFieldValue(java.lang.String, com.zenvonor.orion.sdata.servlet.SDataRequest, java.sql.ResultSet, int)
     */
    @Override
    protected String getCalculateFieldValue(
        String value,
        SDataRequest request,
        ResultSet resultSet,
        int fieldIndex) {
        // Values are returned unchanged, so no column is computed per request.
        return value;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKind#isUserSpecificResource()
     */
    @Override
    public boolean isUserSpecificResource() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportDelete()
     */
    @Override
    protected boolean supportDelete() {
        // All four methods are enabled here, whereas UIContentResourceKind allows only GET.
        return true;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportGet()
     */
    @Override
    protected boolean supportGet() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportPost()
     */
    @Override
    protected boolean supportPost() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportPut()
     */
    @Override
    protected boolean supportPut() {
        return true;
    }

}
