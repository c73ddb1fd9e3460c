/*
 * Defines a table-backed, user-specific resource that stores preference data keyed by application,
 * object and user IDs. Constructing an instance borrows a pooled connection, and if the
 * PreferenceStore table is missing, it builds the table from the static field list, adds the
 * composite key and indices, and loads seed rows from preferencestore.xml under the context's DB
 * format path. Reads and writes are left to JDBCResourceKind through getTableName, getPrimaryKey
 * and getAllFields, with delete, get, post and put all enabled.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.IndexDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindIndex;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCTableBuilder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The PreferenceStore resource kind, backed by a database table.
 */
class PreferenceStoreResourceKind extends JDBCResourceKind {

    private static final String APPLICATIONID_COLUMN_NAME = "applicationID";
    private static final String USERID_COLUMN_NAME = "userID";
    private static final String OBJECTID_COLUMN_NAME = "objectID";
    private static final String DEFAULTDATA_COLUMN_NAME = "defaultData";

    private static final String RESOURCE_KIND_NAME = "PreferenceStore";
    /**
     * Key columns in application, object, user order, the same three columns named in
     * DEFAULT_KEYS, so a change to one needs the same change to the other.
     */
    private static final String[] PRIMARY_KEY_COLUMNS = {APPLICATIONID_COLUMN_NAME, OBJECTID_COLUMN_NAME, USERID_COLUMN_NAME};
    private static final String TABLE_NAME = "PreferenceStore";
    private static final String PREFERENCESTORE_XML_FILE_NAME = "preferencestore.xml";
    private static final List<FieldDefinition> ALL_TABLE_FIELDS = new ArrayList<FieldDefinition>();
    private static final String DEFAULT_KEYS = "applicationID,objectID,userID";

    private static final List<IndexDefinition> ALL_INDICES;

    static {

        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(APPLICATIONID_COLUMN_NAME, FieldDataType.VARCHAR, 100, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(OBJECTID_COLUMN_NAME, FieldDataType.VARCHAR, 50, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(USERID_COLUMN_NAME, FieldDataType.VARCHAR, 50, false));
        // Only defaultData accepts nulls and holds up to 8000 characters; the three key columns
        // are non-null VARCHARs of 100, 50 and 50.
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(DEFAULTDATA_COLUMN_NAME, FieldDataType.VARCHAR, 8000, true));

        final List<IndexDefinition> indices = new ArrayList<IndexDefinition>();

        // One index per key column, each named with a PK prefix and the column name.
        indices.add(new JDBCResourceKindIndex("applicationID", "PKapplicationID"));
        indices.add(new JDBCResourceKindIndex("objectID", "PKobjectID"));
        indices.add(new JDBCResourceKindIndex("userID", "PKuserID"));

        ALL_INDICES = indices;
    }

    public PreferenceStoreResourceKind (final ApplicationContext applicationContext,
                                        final ConnectionPool connectionPool,
                                        final String authToken) {
        super(applicationContext, connectionPool, authToken);
        createTableAndData(applicationContext);
    }

    /**
     * Get a Connection from the connection pool and create the table with its data if it is missing
     * @param context ApplicationContext
     */
    private void createTableAndData(final ApplicationContext context) {
        final Connection connection = getConnection();

        try {
            doCreateTable(context, connection, getDatabaseType());
        } finally {
            freeConnection(connection);
        }

    }

    /**
     * Static synchronized uses the class lock, so two instances built at once can't both find the
     * table missing and both create it.
     */
    protected static synchronized void doCreateTable(final ApplicationContext context, final Connection connection,
                                                     final JDBCDatabaseType databaseType) {

        //If the table already exists, we do nothing.
        if (!JDBCHelper.isTableExist(connection, RESOURCE_KIND_NAME)) {
            final JDBCTableBuilder builder = new JDBCTableBuilder(databaseType);

            final String fileName = context.getResourceKindDBFormatPath() + File.separator + PREFERENCESTORE_XML_FILE_NAME;

            //	create the table
            builder.addFields(ALL_TABLE_FIELDS);
            // The true flag is passed with the comma-separated key columns for the composite key
            // on applicationID, objectID and userID.
            builder.addKey(DEFAULT_KEYS, true);
            builder.buildTable(connection, RESOURCE_KIND_NAME, true);
            // Indices are added only after buildTable, and seed records are inserted after that.
            builder.addIndices(ALL_INDICES);
            try {
            	//	insert the data
                builder.addRecordsFromXml(fileName);
            } finally {
                // The prepared statements are closed even if loading the XML throws, and that
                // exception then propagates out of the constructor.
                builder.closePortalPreparedStatements(TABLE_NAME);
            }
        }
    }

    @Override
    protected String[] getPrimaryKey() { return PRIMARY_KEY_COLUMNS; }

    @Override
    protected String getTableName() { return TABLE_NAME; }

    @Override
    public String getName() { return RESOURCE_KIND_NAME; }

    @Override
    protected List<FieldDefinition> getAllFields() { return ALL_TABLE_FIELDS; }


    @Override
    protected String getCalculateFieldValue(String value, final SDataRequest request, final ResultSet resultSet, final int fieldIndex) { return value; }

    // This resource kind is user-specific
    @Override
    public boolean isUserSpecificResource() {
        return true;
    }

    @Override
    protected boolean supportDelete() {
        return true;
    }

    @Override
    protected boolean supportGet() {
        return true;
    }

    @Override
    protected boolean supportPost() {
        return true;
    }

    @Override
    protected boolean supportPut() {
        return true;
    }

    @Override
    public boolean requiresUserIdInjection() {
        return true;
    }

}
