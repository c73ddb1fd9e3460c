package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.filter.JDBCFilter;
import com.zenvonor.orion.sdata.servlet.swtservice.ApplicationContext;
import com.zenvonor.orion.sdata.servlet.swtservice.AuthorizatorFinder;
import com.zenvonor.orion.sdata.servlet.swtservice.ConnectionPool;
import com.zenvonor.orion.sdata.servlet.swtservice.SwtServiceAuthorizator;
import com.zenvonor.orion.sdata.servlet.swtservice.UIContentCache;
import com.zenvonor.orion.sdata.servlet.swtservice.UserInfo;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.swt.common.filter.QueryExpression;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base SDataResourceKind for those Resource Kinds whose data resources in resource servers are JDBC tables or views.
 * The URL hierarchy (resource property, single resource or resource set request) and the HTTP methods (GET, POST,
 * PUT and DELETE) are mapped to SQL statements for Microsoft SQL Server and Pervasive Database.
 */

public abstract class JDBCResourceKind implements ResourceKind {
    /**
     * Page size used when the request gives no count.
     */
    private static final int DEFAULT_FEED_SIZE = 5;

    /**
     * Upper bound for a feed page; larger requested counts are capped to it.
     */
    private static final int MAX_FEED_SIZE = 100;

    /**Error code reported by Microsoft SQL Server for an integrity constraint violation*/
    private static final int SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION = 2627;

    /**Error code reported by Pervasive for an integrity constraint violation*/
    private static final int PERVASIVE_STATE_INTEGRITY_CONSTRAINT_VIOLATION = -4994;

    /**Value for name of the record count column*/
    private static final String RECORD_COUNT_COLUMNNAME = "recordCount";

    /**Value for retreiving record count*/
    private static final String RECORD_COUNT_AGGREGATE = "count(*) as recordCount";

    /**MSSQL Delimited identifier start's character*/
    private static final String DELIMIT_IDENTIFIER_START_MSSQL = "[";
    /**MSSQL Delimited identifier end's character*/
    private static final String DELIMIT_IDENTIFIER_END_MSSQL = "]";

    /**Pervasive Delimited identifier start's character*/
    private static final String DELIMIT_IDENTIFIER_PERVASIVE = "\"";

    /** Value for returning all the columns */
    private static final String ALL_COLUMNS = "*";

    /**
     * XMLContent embedded in CDATA Section Identifier. Used while querying data from DB, by considering this
     * SData-XMLContent-element's name as the data base column name through URL.
     */
    private static final String CDATA_SECTION_IDENTIFIER = "<![CDATA[";

    /**
     * Separates key segments in a URL key, e.g. 'A';'B'.
     */
    private static final String SDATA_KEY_SEGMENT_SEPERATOR_IN_URL = ";";

    private static final String COMMA = ",";

    /**
     * The spaces around these words let them be joined to names and filters without extra
     * separators.
     */
    private static final String DELETE_FROM = "delete  from ";
    private static final String SELECT = "SELECT ";
    private static final String FROM =  " FROM ";
    private static final String WHERE = " WHERE ";
    private static final String AND =  " AND ";

    /**
     * These three are fixed at construction. The request and user fields below are replaced on
     * every handleRequest call, so helpers see the request being handled.
     */
    private final ApplicationContext applicationContext;
    private final ConnectionPool connectionPool;
    private final String authToken;
    private JDBCDatabaseType databaseType = null;

    private UserInfo user;

    /**Default language code*/
    protected static final String DEFAULT_LANGUAGE_CODE = "eng";

    /**
     * The parameters, in order, are version, languageCode, category and id.
     */
    protected static final String UICONTENT_SQL_SELECT_STMT = "SELECT value FROM UIContent WHERE version=? " +
            "AND languageCode=? AND category=? AND id=?";

    /**
     * This is the default name; subclasses change it through getUserIDField.
     */
    private static final String USERID_FIELD = "userID";

    private SDataRequest request;

    /**
     * Constructor.
     *
     */
    public JDBCResourceKind(ApplicationContext applicationContext, ConnectionPool connectionPool, String authToken) {
        // Both collaborators are required, while authToken may be null.
        if ( applicationContext == null ) {
            throw new NullPointerException("applicationContext is null: A JDBC ResourceKind cannot be" +
                    "created without a applicationContext");
        }
        this.applicationContext = applicationContext;
        if ( connectionPool == null ) {
            throw new NullPointerException("ConnectionPool is null: A JDBC ResourceKind cannot be" +
                    "created without a ConnectionPool");
        }
        this.connectionPool = connectionPool;
        this.authToken = authToken;
        // Read once from the pool here; it decides the error code mapping in handleRequest.
        this.databaseType = this.connectionPool.getDatabaseType();
        this.user = null;
        request = null;
    }

    /**
     * Returns an identifier of this resource kind instance, based on its hash code.
     */
    @Override
    public String getInstance() {
        // Derived from hashCode, so two instances can share the same value.
        return Integer.valueOf(this.hashCode()).toString();
    }

    @Override
    public void shutdown() {
    }

    /**
     * Each Data resource servlet implemented in JDBCResourceKind automatically/internally connects to a primary
     * table which may be a real table or view.
     */
    abstract protected String getTableName();

    /**
     * Get the name of the specified index field.
     *
     * @param index the index of the field.
     * @return the schema name for the specified index field.
     */
    protected String getFieldSchemaName(int index) {
        // Returns null for a null field list or for an index outside 0 to size-1. The index is
        // zero-based, one less than the JDBC column index.
        String name = null;
        List<FieldDefinition> allFields = getAllFields();
        if ( (allFields != null) &&
             (0 <= index && index < allFields.size()) ) {
            name =allFields.get(index).getFieldName();
        }
        return name;
    }

    /**
     * Get the type of the specified index field.
     *
     * @param index the index of the field.
     * @return a FieldDataType for the specified index field.
     *
     */
    protected FieldDataType getFieldSchemaType(int index) {
        FieldDataType type = null;
        List<FieldDefinition> allFields = getAllFields();
        if ( (allFields != null) &&
             (0 <= index && index < allFields.size()) ) {
            type =allFields.get(index).getFieldDataType();
        }
        return type;
    }

    /**
     * Returns false in the same out-of-range cases.
     */
    protected boolean getFieldSchemaIdentity(int index) {
        boolean identity = false;
        List<FieldDefinition> allFields = getAllFields();
        if ( (allFields != null) &&
             (0 <= index && index < allFields.size()) ) {
            identity =allFields.get(index).getFieldIdentity();
        }
        return identity;
    }

    /**
     * Get the number of fields of the resource kind.
     *
     * @return the number of fields.
     */
    protected int getResourceKindFieldsCount() {
        // A null field list counts as zero fields.
        List<FieldDefinition> allFields = getAllFields();
        if ( allFields != null ) {
            return allFields.size();
        }
        return 0;
    }

    /**
     * Get all the fields of the resource kind.
     *
     * @return all the fields.
     */
    abstract protected List<FieldDefinition> getAllFields();

    /**
     * Get the primary key of the primary resource table.
     * Each resource kind requires a primary key of single or multiple segments(fields) to identify a record
     * uniquely from many records, for example used in the SData URL as loginInfo('LOGINNAME';'PASSWORD'),
     * where the key has two segments.
     */
    abstract protected String[] getPrimaryKey();

    /**
     * Get the value for a calculated field.
     *
     * @param selectClause the value read from the result set
     * @param request the request
     * @param resultSet to retreive the result set
     * @param index index of field
     * @return Calulated field value
     */
    abstract protected String getCalculateFieldValue(String selectClause, SDataRequest request, ResultSet resultSet,
            int index);

    /**
     * Get the 'INCLUDE' column names. For the convenience of root resource search by SData query.
     *
     * @return the column names.
     */
    protected ArrayList<String> getIncludeColumns() {
        // Null means every column ("*").
        return null;
    }

    /**
     * Get the customized query string. Default is null
     *
     * @return customized query string.
     */
    protected String getCustomizedQuery() {
        // A non-null value replaces the SELECT ... FROM part of queries built without a column
        // list.
        return null;
    }

    /**
     * The high level handler for the incoming request.
     *
     * @see com.zenvonor.orion.sdata.servlet.SDataRequest
     * @param request processable request for sdata service.
     * @return a ResourceResponse for the request
     */
    @Override
    public ResourceResponse handleRequest(SDataRequest request, AsyncStatusListener listener) {
        // Stored first so hooks and authorizators can read it through getCurrentRequest.
        this.request = request;

        // if authentication required
        if (requiresSignon()){
            // The user is read before any authorization or filtering, since the authorizators,
            // buildUserFilter and the user ID checks use it. When sign-on is not required, user
            // keeps its previous value, which is null until set.
            this.user = applicationContext.getUserInfoFromRequest(request);
        }

        try {
            final Connection connection = getConnection();
            try {
                SDataRequest.SDataMethod sDataMethod = request.getMethod();
                // Schema and template requests skip checkPrivilege and accept only GET.
                if (request.isSpecialRequest()) {
                    if (request.isServiceRequest()) {
                        throw new RuntimeException("Request handler for the request is incorrect");
                    }

                    if(sDataMethod != SDataRequest.SDataMethod.GET) {
                        throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
                    }

                    if (request.isSchemaRequest()){
                        return doSchema(request, connection);
                    }else if(request.isTemplateRequest()){
                        return doTemplate(request, connection);
                    }else{
                        throw new MalformedURLException("The special request is not applicable to the specified resource");
                    }
                }

                // for every request, do authorization check before handling the request or 'deny' it.
                checkPrivilege(request, connection);

                switch (sDataMethod) {
                    case GET:
                        return doGet(request, connection);
                    case POST:
                        return doPost(request, connection);
                    case PUT:
                        return  doPut(request, connection);
                    case DELETE:
                        return doDelete(request, connection);
                    default:
                        throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
                }
            } finally {
                // The connection goes back to the pool before any SQLException is translated
                // below.
                freeConnection(connection);
            }
        } catch (SQLException sqle){
            if(this.databaseType.equals(JDBCDatabaseType.MS_SQL) && sqle.getErrorCode() ==
                    SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION){
                throw new JDBCResourceConflictException(JDBCResourceKindSQLExceptions.INTEGRITY_VIOLATION);
            }else if(this.databaseType.equals(JDBCDatabaseType.PERVASIVE) && sqle.getErrorCode() ==
                    PERVASIVE_STATE_INTEGRITY_CONSTRAINT_VIOLATION){
                throw new JDBCResourceConflictException(JDBCResourceKindSQLExceptions.INTEGRITY_VIOLATION);
            } else {
                throw new JDBCResourceKindSQLException(sqle);
            }
        }
    }

    protected SchemaResponse doSchema(SDataRequest request, Connection connection) {
        SDataSchema schema = getSchema();
        return new SchemaResponse(schema);
    }

    /**
     * override this method to provide a schema
     */
    protected SDataSchema getSchema() {
        return new JDBCTableSchema(this);
    }

    protected ResourceResponse doTemplate(SDataRequest request, Connection connection) throws SQLException {
        SDataResponseEntry entry = getTemplate(request, connection);
        return new ResourceResponseImpl(entry, HttpServletResponse.SC_OK);
    }

    /**
     * The template holds only the element named getName(), with no fields.
     */
    protected SDataResponseEntry getTemplate(SDataRequest request, Connection connection) throws SQLException {
        Document doc = XMLHelper.createDocument();
        Element resourceElem = doc.createElement(getName());
        SDataResourceElement resourceEntity = new SDataResourceElement(resourceElem);

        // no field in the template
        return new SDataResponseEntry(resourceEntity, null, null, true);
    }

    /**
     * Invoked when the request is a GET request
     */
    protected ResourceResponse doGet(SDataRequest request, Connection connection) throws SQLException {
        // The last path element decides between a single record and a feed, so the path must hold
        // at least one element.
        List<ResourceElement> resource_path = request.getResourceElements();
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);

        boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

        // performing a single record get?
        if (is_single_record_request) {
            SDataResponseEntry entry = populateSDataEntryFromResultSet(connection, request, final_element, true);
            return new ResourceResponseImpl(entry, 200);
        }

        // else we're doing a (multi record) feed get!
        SDataResponseFeed feed = doFeedQuery(connection, request);
        return new ResourceResponseImpl(feed, 200);
    }

    /**
     *  Invoked when the request is a POST request
     */
    @SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "less possibilities for SQL Injection-prepared statement takes care about this")
    protected ResourceResponse doPost(SDataRequest request, Connection connection) throws SQLException {
        Node recordNode = JDBCHelper.getEntryRecordNode(request);

        // The insert helper returns a statement that reads the inserted record back. It is closed
        // after the 201 response is built, whether or not that succeeds.
        final PreparedStatement prepareInsertedRecordGet = JDBCHelper.insertPayloadRecord(databaseType, connection,
                recordNode, getTableName(), getPrimaryKey(), getCustomizedQuery(), this);

        try {
            return getResultRecordAndCreateResponse(prepareInsertedRecordGet, HttpServletResponse.SC_CREATED, request);
        } finally {
            prepareInsertedRecordGet.close();
        }
    }


    /**
     * Invoked when the request is a PUT request
     */
    protected ResourceResponse doPut(SDataRequest request, Connection connection) throws SQLException {
        List<ResourceElement> resourcePath = request.getResourceElements();

        ResourceElement finalResourceElement = resourcePath.get(resourcePath.size() - 1);
        // PUT needs a single resource selector, so a feed URL is rejected.
        if (finalResourceElement.getType() != ResourceElement.Type.Single) {
            throw new MalformedURLException("The request URL is missing a resource selector");
        }

        String keyValuesInSDataForm = finalResourceElement.getKey();
        // The segments are split from the URL key as given; no user ID segment is appended here,
        // unlike in getKeySegmentsForFilter.
        String[] keyValues = splitResourceSelectorKeyIntoSegments(keyValuesInSDataForm);

        Node recordNode = JDBCHelper.getEntryRecordNode(request);

        PreparedStatement prepareUpdatedRecordGet = JDBCHelper.updatePayloadRecord(connection, recordNode, getTableName(),
                getPrimaryKey(), keyValues, this);

        try {
            return getResultRecordAndCreateResponse(prepareUpdatedRecordGet, HttpServletResponse.SC_OK, request);
        } finally {
            prepareUpdatedRecordGet.close();
        }
    }

    /**
     * Invoked when the request is a DELETE request
     */
    protected ResourceResponse doDelete(SDataRequest request, Connection connection) throws SQLException {
        // Only a single keyed resource can be deleted; a feed URL is rejected.
        List<ResourceElement> resource_path = request.getResourceElements();
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);

        boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

        if (is_single_record_request) {
            return doDeleteRecord(connection, final_element);
        }

        throw new MalformedURLException("For resource deletion,please use the url of form <resourcekine('key')>");
    }

    private ResourceResponse doDeleteRecord(Connection connection, ResourceElement finalResourceElement)
        throws SQLException {
        final PreparedStatement preparedStatement = createPreparedDELETEStatement(connection, finalResourceElement);

        try {
            int rowCount = preparedStatement.executeUpdate();

            // Zero rows deleted means the key matched nothing and gives 404. Deleting more than
            // one row still gives 200.
            if (rowCount < 1) {
                return new ResourceResponseImpl(HttpServletResponse.SC_NOT_FOUND);
            }

            return new ResourceResponseImpl(HttpServletResponse.SC_OK);
        } finally {
            preparedStatement.close();
        }
    }

    /**After the a new record is created, get the record and response
     */
    protected ResourceResponse getResultRecordAndCreateResponse(PreparedStatement prepareResultRecordGet,
        int httpResponseCode, SDataRequest request) throws SQLException {
        ResultSet singleRecordResultSet = prepareResultRecordGet.executeQuery();

        try {
            // first() needs a result set that is not forward-only, and the statement must return
            // at least one row. Null select criteria return all columns.
            boolean gotFirstRecord = singleRecordResultSet.first();
            if (!gotFirstRecord) {
                throw new SQLException("A query that was executed to get one record returned no records.");
            }

            SDataResourceElement element = fillResultSetResourceElement(null, singleRecordResultSet, request);
            return new ResourceResponseImpl(new SDataResponseEntry(element, getKeyValueForKeyName(singleRecordResultSet),
                    null, true), httpResponseCode);
        } finally {
            singleRecordResultSet.close();
        }
    }

    /**
     * Create PreparedStatement from the ResourceElement
     */
    private SDataResponseEntry populateSDataEntryFromResultSet(Connection connection, SDataRequest request,
        ResourceElement finalResourceElement, boolean editable) throws SQLException {
        PreparedStatement preparedStatement = createPreparedEntryGetStatement(connection, finalResourceElement);
        try {
            ResultSet resultSet = preparedStatement.executeQuery();
            try {
                // Navigate to the result record pointed to by the URL key and its navigation.
                focusOnResultSet(finalResourceElement, resultSet);

                SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl().getSelectCriteria(),
                        resultSet, request);
                return new SDataResponseEntry(element, getKeyValueForKeyName(resultSet), null, editable);
            } finally {
                resultSet.close();
            }
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Create the PreparedStatement according to Resource and Element type from the url.
     * @param connection
     * @param finalResourceElement
     */
    protected PreparedStatement createPreparedEntryGetStatement(Connection connection,
        ResourceElement finalResourceElement) throws SQLException {
        PreparedStatement preparedStatement;

        // A scrollable result set is needed because focusOnResultSet and the paging code call
        // first(), last(), previous() and beforeFirst().
        int resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
        int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

        if (finalResourceElement.getKey() != null) {
            // Relative navigation reads the whole table ordered by key ascending, so PREVIOUS and
            // NEXT are the neighbours in key order. Any other navigation on a relative element is
            // an IllegalStateException.
            if (finalResourceElement.isRelative()) {
                if (finalResourceElement.getNavigation() != ResourceElement.Navigation.PREVIOUS &&
                    finalResourceElement.getNavigation() != ResourceElement.Navigation.NEXT) {
                    throw new IllegalStateException();
                }

                preparedStatement = getPreparedStatement(connection, getTableName(), "", "", "", getOrderByClauseForKeyField(true),
                    null, resultSetType, resultSetConcurrency);
            } else {
                // The filter has one ? per key segment and setKeyValues binds the same segments,
                // so both calls must use the same key. The empty orderBy gives the default key
                // ordering.
                String filter = getFilterForKey(connection, finalResourceElement.getKey());
                preparedStatement = getPreparedStatement(connection, getTableName(), "", "", filter, "", null, resultSetType,
                        resultSetConcurrency);
                setKeyValues(preparedStatement, finalResourceElement.getKey());
            }
        } else {
            preparedStatement = getPreparedStatement(connection, getTableName(), "", "", "", "", null, resultSetType,
                    resultSetConcurrency);
        }

        return preparedStatement;
    }

    /**
     * Create PreparedStatement instance for executing the delete query.
     * @param connection
     * @param finalResourceElement
     * @return PreparedStatement
     */
    @SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "we are VERY careful")
    private PreparedStatement createPreparedDELETEStatement(Connection connection, ResourceElement finalResourceElement)
            throws SQLException {

        // Only table and column names go into the SQL text; the key values are bound after the
        // statement is prepared. A null key is rejected.
        PreparedStatement preparedStatement = null;
        String resourceElementKey = finalResourceElement.getKey();
        if (resourceElementKey != null) {
            String filter = getFilterForKey(connection, resourceElementKey);
            StringBuilder deleteQuery = new StringBuilder();
            deleteQuery.append(DELETE_FROM).append(getTableName())
            .append(WHERE).append(filter);
            preparedStatement = connection.prepareStatement(deleteQuery.toString());
            setKeyValues(preparedStatement, resourceElementKey);

        } else {
            throw new MalformedURLException("DELETE operation must have a URL that contains a "
                    + "resource selector which has a key");
        }

        return preparedStatement;
    }


    /***
     * Navigate to the result record pointed to by the URL key. For absolute navigation move to the first or last
     * record; for relative navigation move to the record before or after the keyed record.
     *
     * @param resourceElement
     * @param resultSet
     * @throws SQLException
     */
    protected void focusOnResultSet(ResourceElement resourceElement, ResultSet resultSet) throws SQLException {
        String[] key = splitResourceSelectorKeyIntoSegments(resourceElement.getKey());

        // If the key is absolute then we just need to navigate to first or last record.
        if (resourceElement.getNavigation() != null && resourceElement.isAbsolute()) {
            // Absolute navigation other than FIRST and LAST leaves the cursor unmoved.
            if (resourceElement.getNavigation() == ResourceElement.Navigation.FIRST) {
                resultSet.first();
            } else if (resourceElement.getNavigation() == ResourceElement.Navigation.LAST) {
                resultSet.last();
            }
        } else {
            // With no key and no absolute navigation, the cursor is left before the first row.
            if (key != null) {
                if (resourceElement.isRelative()) {
                    if (resourceElement.getNavigation() == ResourceElement.Navigation.PREVIOUS) {
                        // The key is found by scanning forward from the start. If it is not found,
                        // no exception is thrown here and the cursor is left after the last row.
                        if (moveRecordPointerToKeyInURL(resourceElement.getKey(), resultSet)) {
                            if (!resultSet.previous()) {
                                throw new NotFoundException("The requested resource or property is not found");
                            }
                        }
                    } else if (resourceElement.getNavigation() == ResourceElement.Navigation.NEXT) {
                        if (moveRecordPointerToKeyInURL(resourceElement.getKey(), resultSet)) {
                            if (!resultSet.next()) {
                                throw new NotFoundException("The requested resource or property is not found");
                            }
                        }
                    }
                } else {
                    // The query is already filtered by the key, so the first row is the keyed
                    // record. An empty result means not found.
                    if (!resultSet.first()) {
                        throw new NotFoundException("The requested resource or property is not found");
                    }
                }
            }
        }
    }

    /**
     * Fill out the ResourceElement according to DB ResultSet
     * @param selectCriteria
     * @param resultSet
     * @param request
     */
    protected SDataResourceElement fillResultSetResourceElement(List<String> selectCriteria, ResultSet resultSet,
                                                                SDataRequest request) throws SQLException {

        String key = getKeyValueForKeyName(resultSet);
        // Example: key "A;7" gives the resources URL followed by ('A;7').
        String relativeUrl = request.getResourcesURL() + "('" + key + "')";
        List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
        SDataResourceElement entity = new SDataResourceElement(getName(), contents, key, relativeUrl);

        /** list of columns that are included in case of SELECT * */
        Map<String, Integer> columnMap = new HashMap<String, Integer>();
        // This maps each exact column name to its 1-based index. The loop runs downwards, so for
        // repeated names the lowest index is kept.
        for (int i = resultSet.getMetaData().getColumnCount(); i > 0; i--) {
            columnMap.put(resultSet.getMetaData().getColumnName(i), i);
        }

        // With select criteria, the output follows their order and names are matched
        // case-insensitively. Without them, every column is emitted in column order.
        if ( selectCriteria != null && selectCriteria.size() > 0 ) {

            // create a map of  column name in case-insensitive order
            Map<String, String> columnCaseInsensitiveNamesMap = new HashMap<String, String>();
            int columnCount = resultSet.getMetaData().getColumnCount();
            for (int i = columnCount; i > 0; i--) {
                columnCaseInsensitiveNamesMap.put(ASCIIComparer.toLowerCase(resultSet.getMetaData().getColumnName(i)),
                        resultSet.getMetaData().getColumnName(i));
            }

            for (String fieldName : selectCriteria) {
                String columnName = columnCaseInsensitiveNamesMap.get(ASCIIComparer.toLowerCase(fieldName));
                int fieldIndex = columnMap.get(columnName);

                SDataResourceElement element = getFieldData(request, resultSet, fieldIndex);
                if(element != null ) {
                    contents.add(element);
                }
            }

        } else {
            int columnCount = columnMap.size();
            for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                SDataResourceElement element = getFieldData(request, resultSet, columnIndex);
                if(element != null ) {
                    contents.add(element);
                }
            }
        }

        return entity;
    }

    /**
     * Get SData resource element Data filled from ResultSet.
     * @param request
     * @param resultSet
     * @param fieldIndex
     */
    protected SDataResourceElement getFieldData(SDataRequest request, ResultSet resultSet, int fieldIndex)
            throws SQLException {

        // Only the nine-character "<![CDATA[" prefix is removed; the rest of the value, including
        // any closing marker, is kept. Such values skip the boolean mapping and
        // getCalculateFieldValue.
        if (resultSet.getString(fieldIndex) != null &&
                resultSet.getString(fieldIndex).startsWith(CDATA_SECTION_IDENTIFIER)) {
            List<SDataResourceElement> cdataSectionValues = new ArrayList<SDataResourceElement>();
            cdataSectionValues.add(new SDataResourceElement(resultSet.getString(fieldIndex)
                    .substring(CDATA_SECTION_IDENTIFIER.length())));   // Go past the CDATA section indicator.
            return new SDataResourceElement(resultSet.getMetaData().getColumnName(fieldIndex),
                    cdataSectionValues);
        }else{
            SDataResourceElement element;
            // Field value indexes are base-1 in JDBC, not 0 based.
            if (resultSet.getMetaData().getColumnType(fieldIndex) == Types.BINARY) {
                element = new SDataResourceElement(resultSet.getMetaData().getColumnName(fieldIndex),
                    Base64.encodeBytes(resultSet.getBytes(fieldIndex)));
            } else {
                String value = resultSet.getString(fieldIndex);
                // Field definitions are zero-based and are taken to be in the same order as the
                // result set columns. An index past the list yields null, so no boolean mapping is
                // done for it.
                FieldDataType fieldType = getFieldSchemaType(fieldIndex - 1);
                if ( value != null && fieldType != null && fieldType.equals(FieldDataType.BOOLEAN) ) {
                    // Only "1" becomes "true"; any other non-null value, such as "0" or "Y",
                    // becomes "false". Null stays null.
                    value = value.equals("1") ? "true" : "false";
                }

                // Get the content of the calculate field.
                value = getCalculateFieldValue(value, request, resultSet,fieldIndex - 1);

                element = new SDataResourceElement(resultSet.getMetaData().getColumnName(fieldIndex), value);

            }
            return element;
        }
    }

    /**
     * Creates a paged feed response body to the specified Sdata request.
     * @param connection
     * @param request
     * @return SDataResponseFeed
     * @throws SQLException
     */
    private SDataResponseFeed doFeedQuery(Connection connection, SDataRequest request) throws SQLException {

        QueryExpression queryExp = request.getQueryFilter();
        String orderByClause = getOrderByClause(request.getOrderByParameters());
        String filterString = "";
        BindVariables bindVariables = null;

        // Without a query filter there are no bind variables, but the user filter may still add a
        // WHERE clause.
        if (queryExp != null) {
            JDBCFilter filterConverter = new JDBCFilter();
            filterString = filterConverter.convert(queryExp, getCaseInsensitiveColumns(), getTableName());
            bindVariables = filterConverter.getBindVariables();
        }

        // The user filter is added after conversion, so it applies even when the request has no
        // filter.
        filterString = buildUserFilter(filterString);
        final PreparedStatement preparedStatement = getPreparedStatement(connection, getTableName(), "", "", filterString,
                orderByClause, bindVariables, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

        try {
            ResultSet resultSet = preparedStatement.executeQuery();

            try {
                List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
                PagingControl paging = request.getPagingControlRequest();
                PagingInfo returnedPaging;
                SDataResponseFeed feed;
                if (paging.getMethod() == PagingControl.PagingMethod.KEYED) {
                    returnedPaging = getFeedByKey(request, paging, resultSet, entries);
                } else {
                    // Only indexed paging needs the total. It uses the same filter and bind
                    // variables as the feed, so the total matches the feed.
                    int recordCount = getRecordCount(connection, filterString, bindVariables);
                    returnedPaging = getFeedByIndex(request, paging, resultSet, recordCount, entries);
                }

                feed = new SDataResponseFeed(entries, returnedPaging, request.getResourceSetURL(),
                        request.getFullURL());
                return feed;
            } finally {
                resultSet.close();
            }
        } finally {
            preparedStatement.close();
        }
    }

    protected String buildUserFilter(String exsitingFilter) {
        // Only user-specific resources restrict feeds here, and admins see every row. this.user
        // must be set at this point, so such resource kinds need sign-on.
        if (this.isUserSpecificResource() && !this.user.isAdmin()) {
            StringBuilder builder = new StringBuilder();
            if (exsitingFilter != null && !exsitingFilter.trim().isEmpty()) {
                builder.append(exsitingFilter);
                builder.append(AND);
            }

            // The user ID is written into the SQL text rather than bound, so the bind variable
            // positions from the converted filter are unchanged. Example: filter "a = ?" with user
            // "u1" gives "a = ? AND  userID='u1'". An empty filter gives " userID='u1'".
            builder.append(" ");
            builder.append(getUserIDField());
            builder.append("='");
            builder.append(getUserIDForFilter());
            builder.append("'");

            return builder.toString();
        }

        return exsitingFilter;
    }
    /**
     * Gets the User ID to be used in SQL Select filter.
     * By default, it returns the ID of the current user; it can be overridden if a service requires otherwise.
     */
    protected String getUserIDForFilter() {
        return this.user.getID();
    }
    /**
     * Sets the value for the Bind Variables in the PreparedStatement instance, Position is 1,2,3 etc...
     * @param ps
     * @param bindVariables
     * @throws SQLException
     */
    private void setBindVariableValue(PreparedStatement ps, BindVariables bindVariables) throws SQLException {
        // Null values are skipped without advancing the position, so positions count only non-null
        // values. Example: [5, null, "x"] binds 5 at position 1 and "x" at position 2.
        int i = 1;
        for (Object domainValue : bindVariables) {
            if (domainValue != null) {
                ps.setObject(i++, domainValue);
            }
        }
    }

    /**
     * Get total number of records in result of given query
     * @param connection
     * @param queryFilter
     * @param bindVariables
     * @return int Record count
     * @throws SQLException
     */
    private int getRecordCount(Connection connection, String queryFilter, BindVariables bindVariables)
            throws SQLException {
        // The order-by argument is a single space, not an empty string. Being non-empty, it stops
        // the default key ordering, and being blank once trimmed, it writes no ORDER BY at all. So
        // the count(*) query never carries an ORDER BY on the key columns. Passing a column list
        // also means a customized query is never used for the count.
        final PreparedStatement stat = getPreparedStatement(connection, getTableName(), "", RECORD_COUNT_AGGREGATE,
                queryFilter, " ", bindVariables, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

        try {
            ResultSet recordCountResultSet = stat.executeQuery();
            try {
                int recordCount;
                if(recordCountResultSet.first()){
                    recordCount = recordCountResultSet.getInt(RECORD_COUNT_COLUMNNAME);
                }else{
                    recordCount = 0;
                }
                return recordCount;

            } finally {
                recordCountResultSet.close();
            }
        } finally {
            stat.close();
        }
    }

    /**
     *
     * Get PreparedStatement instance
     * @param connection
     * @param tableName
     * @param topRowCount
     * @param columnNames
     * @param filter
     * @param orderBy
     * @param bindVariables
     * @param resultSetType
     * @param resultSetConcurrency
     * @return PreparedStatement
     * @throws SQLException
     */
    @SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "Analysis is valid but we are awrae of SQL injection and we have handled SQL injection " +
                    "say by using bind variables")
    protected PreparedStatement getPreparedStatement(Connection connection, String tableName, String topRowCount,
            String columnNames, String filter, String orderBy, BindVariables bindVariables, int resultSetType,
            int resultSetConcurrency) throws SQLException {

        PreparedStatement ps = connection.prepareStatement(getQueryStringForParam(connection, tableName, topRowCount,
                columnNames, filter, orderBy), resultSetType, resultSetConcurrency);
        if (bindVariables != null && bindVariables.size() > 0) {
            setBindVariableValue(ps, bindVariables);
        }
        return ps;
    }

    private IndexedPagingInfo getFeedByIndex(SDataRequest request, PagingControl paging, ResultSet resultSet,
                 int numRecords, List<SDataResponseEntry> entries) throws SQLException {

        boolean lastPage = paging.isLastPage();
        IndexedPagingInfo returnedPaging = null;

        // For the last page the cursor starts on the last row and walks backwards. startIndex then
        // counts from the end, and entries are inserted at the front to keep them in result order.
        boolean hasRecords = lastPage ? resultSet.last() : resultSet.first();

        if (!hasRecords) {
            return null;
        }

        int current = 0;
        int start = 0;
        int limit = 0;
        int count = getPageSize(paging.getCount());

        Integer startIndex = paging.getStartIndex();
        if (startIndex != null) {
            // startIndex is 1-based and start is 0-based. Example: startIndex 11 with count 10
            // gives start 10 and limit 20. Ten rows are skipped, rows 11 to 20 are returned, and
            // the paging info is IndexedPagingInfo(10, 11, 10, total). A startIndex of 0 or less
            // gives a negative start, which the skip loop never reaches, so null is returned.
            start = startIndex - 1;
        }
        limit = start + count;

        // using scrollable resultset
        for (; current < start && (lastPage ? resultSet.previous() : resultSet.next()); current++);
        // current differs from start only when the rows ran out while skipping, or start is
        // negative. In those cases null is returned, as for an empty result.
        if (current == start) {
            request.getSDataDiagnoses().addAll(null);
            while(true) {
                current++;
                SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl().
                        getSelectCriteria(), resultSet, request);
                SDataResponseEntry entry = new SDataResponseEntry(element, getKeyValueForKeyName(resultSet), null,
                        true);
                if (lastPage) {
                    entries.add(0, entry);
                } else {
                    entries.add(entry);
                }
                // current is counted before this test, so at least one row is read even when count
                // is 0 or negative. The page stops at limit or at the end of the rows.
                if (current >= limit || !(lastPage ? resultSet.previous() : resultSet.next())) {
                    break;
                }
            }

            // The third argument is the number of entries read for this page.
            returnedPaging = new IndexedPagingInfo(count, start + 1, current - start, numRecords);
        }

        return returnedPaging;
    }

    private KeyedPagingInfo getFeedByKey(SDataRequest request, PagingControl paging, ResultSet resultSet,
            List<SDataResponseEntry> entries)
        throws SQLException {

        // An empty result set gives null paging info and no entries.
        boolean hasRecords = resultSet.first();

        if (!hasRecords) {
            return null;
        }

        // fixing the beforeFirst while using scrollable resultset
        resultSet.beforeFirst();

        SDataConstants.KeyDirection keyDirection = paging.getKeyDirection();
        Integer pageSize  = paging.getCount();
        int count = getPageSize(pageSize);

        boolean recordFound = false;
        String startKey = paging.getStartKey();
        String startKeyWithoutQuote = "";
        if (startKey != null) {
            startKeyWithoutQuote = SDataHelper.trimQuotes(startKey);
        }

        // A null direction pages forwards, like GREATER_THAN_OR_EQUAL.
        boolean forwardPaging =  ((keyDirection == null) ||
            keyDirection == SDataConstants.KeyDirection.GREATER_THAN ||
            keyDirection == SDataConstants.KeyDirection.GREATER_THAN_OR_EQUAL);

        if (startKey == null) {
            recordFound = forwardPaging ? resultSet.first() : resultSet.last();
        } else {
            recordFound = moveRecordPointerToKeyInURL(startKey, resultSet);
            // The row found for the start key is kept for the inclusive directions. For
            // GREATER_THAN and LESS_THAN it is skipped by one more step in the paging direction.
            // The start key is found by a forward scan even when paging backwards.
            if (recordFound && startKeyWithoutQuote.equalsIgnoreCase(getKeyValueForKeyName(resultSet))) {
                if (keyDirection == SDataConstants.KeyDirection.GREATER_THAN ||
                    keyDirection == SDataConstants.KeyDirection.LESS_THAN) {
                    recordFound = forwardPaging ? resultSet.next() : resultSet.previous();
                }
            }
        }

        // If the start key is not found, no entries are read, but the first and last keys of the
        // result set are still returned.
        String topKeyValue = null;
        String bottomKeyValue = null;

        for (int i = 0; i < count && recordFound ; i++) {
            SDataResourceElement element = fillResultSetResourceElement(request.getQueryPayloadControl().
                    getSelectCriteria(), resultSet, request);
            SDataResponseEntry entry = new SDataResponseEntry(element, getKeyValueForKeyName(resultSet),
                    null, true);
            if (forwardPaging) {
                // When paging forwards, topKeyValue is the first entry and bottomKeyValue the
                // last. Backwards, the roles swap. The second key is set only when a full page of
                // count rows is read, so with fewer rows, or with count 1, it stays null.
                if (i == 0) {
                    topKeyValue = getKeyValueForKeyName(resultSet);
                } else if(i == count - 1) {
                    bottomKeyValue = getKeyValueForKeyName(resultSet);
                }
                entries.add(entry);
            } else {
                if (i == 0) {
                    bottomKeyValue = getKeyValueForKeyName(resultSet);
                } else if(i == count - 1) {
                    topKeyValue = getKeyValueForKeyName(resultSet);
                }
                // Paging backwards reads rows in reverse, so each entry is inserted at the front
                // to keep the feed in result order.
                entries.add(0, entry);
            }

            recordFound = forwardPaging ? resultSet.next() : resultSet.previous();
        }

        String firstKeyValue = null;
        String lastKeyValue = null;
        // These moves happen after the page is built, so they change only the cursor, not the
        // entries.
        resultSet.first();
        firstKeyValue = getKeyValueForKeyName(resultSet);

        resultSet.last();
        lastKeyValue = getKeyValueForKeyName(resultSet);

        // The reported page size is 0 when the request gave no count, even though the default
        // count was used.
        return new KeyedPagingInfo(topKeyValue, bottomKeyValue, pageSize == null? 0:count, startKey,
                keyDirection, firstKeyValue, lastKeyValue);

    }


    protected String getQueryStringForParam(Connection connection, String tableName, String topRowCount,
            String columnNames, String filter, String orderBy) throws SQLException {

        StringBuilder tempSqlStatement = new StringBuilder();
        final String WHERE =  " WHERE ";
        final String ORDERBY = " ORDER BY ";
        String customizedQuery = getCustomizedQuery();

        // A customized query replaces the SELECT ... FROM part only when no column list is asked
        // for. The WHERE filter and ORDER BY are still appended to its text, so that text must
        // accept " WHERE ..." and " ORDER BY ..." at its end.
        if(columnNames.isEmpty() && customizedQuery != null){
            tempSqlStatement.append(customizedQuery);
        }else{
            final String RESOURCE = tableName;
            final String SELECT = "SELECT ";
            // Example: topRowCount "10" gives "SELECT TOP 10 ...". All callers here pass "".
            final String TOP = (topRowCount != null && !topRowCount.isEmpty()) ? "TOP " + topRowCount + " " : "";
            final String FROM = " FROM ";

            if(columnNames.isEmpty()) {
                columnNames = getColumnNamesFromList(getIncludeColumns());
            }

            tempSqlStatement.append(SELECT + TOP + columnNames + FROM + RESOURCE);
        }

        if (filter != null && !filter.isEmpty()) {
            tempSqlStatement.append(WHERE + filter);
        }

        // A null or empty orderBy gets the default ascending key order. A non-empty blank string
        // writes no ORDER BY at all, which getRecordCount relies on.
        if (orderBy != null && !orderBy.isEmpty()) {
            if ( orderBy.trim().length() > 0 ) {
                tempSqlStatement.append(ORDERBY + orderBy);
            }
        } else {
            tempSqlStatement.append(ORDERBY + getOrderByClauseForKeyField(true));
        }

        return tempSqlStatement.toString();
    }

    /**
     * get column names as comma separated string
     * @param columnList
     * @return String
     */
    protected String getColumnNamesFromList(ArrayList<String> columnList) {
        // A null list means every column.
        if ( columnList == null ) {
            return ALL_COLUMNS;
        }

        StringBuilder buffer = new StringBuilder();

        // Example: ["BATCH DATE", "ID"] gives [BATCH DATE],[ID] for MS_SQL and "BATCH DATE","ID"
        // for PERVASIVE. Any other database type throws.
        JDBCDatabaseType databaseVendor = connectionPool.getDatabaseType();
        String startDelimiter;
        String endDelimiter;
        switch(databaseVendor) {
            case MS_SQL:
                startDelimiter = DELIMIT_IDENTIFIER_START_MSSQL;
                endDelimiter = DELIMIT_IDENTIFIER_END_MSSQL;
                break;
            case PERVASIVE:
                startDelimiter = endDelimiter = DELIMIT_IDENTIFIER_PERVASIVE;
                break;
            default:
                throw new RuntimeException();
        }

        for ( String columnName : columnList ) {
            if ( buffer.length() > 0 ) {
                buffer.append(COMMA);
            }

            // We need to handle the case that, a column name may contain
            // blank space. e.g in MSSQL, [BATCH DATE] is a valid column name
            buffer.append(startDelimiter + columnName + endDelimiter);
        }

        return buffer.toString();
    }

    /**
     * Sql statement for key field filter name
     * @param connection
     * @param keyInURL
     * @return String
     * @throws SQLException
     */
    private String getFilterForKey(Connection connection, String keyInURL) throws SQLException {

        // The segment count is checked after user ID injection. So with requiresUserIdInjection,
        // the primary key must list the user ID column as its last segment. Example: key fields
        // {CODE, USERID} with URL key "A" give the segments ["A", "u1"], two of each.
        String[] keyFieldName = getPrimaryKey();
        String[] keyFieldValue = getKeySegmentsForFilter(keyInURL);
        if (keyFieldName.length != keyFieldValue.length) {
            throw new MalformedURLException("In appropriate number of key segment value "
                    + "specified ");
        }

        // Only column names and ? markers go into the clause. The segment values are bound later
        // by setKeyValues in the same order, so it must be called with the same URL key.
        return getSQLWhereClauseExpression(keyFieldName);
    }

    /**
     * Binds the key segment values of the URL key to the parameters of the key filter, starting at position 1.
     * @param preparedStatement
     * @param keyInURL
     * @throws SQLException
     */
    private void setKeyValues(PreparedStatement preparedStatement, String keyInURL) throws SQLException {
        // All segments are bound as strings from position 1, in the ? order of
        // getSQLWhereClauseExpression.
        String[] keyFieldValue = getKeySegmentsForFilter(keyInURL);
        for (int i = 0; i < keyFieldValue.length; i++) {
            preparedStatement.setString(i + 1, keyFieldValue[i]);
        }
    }

    /**
     * Splits the URL key into its segment values, including the user ID segment when it is required.
     * @param keyInURL
     * @return String[]
     */
    private String[] getKeySegmentsForFilter(String keyInURL) {

        String keyValueInURL = keyInURL;

        // When requiresUserIdInjection is true, the current user ID is appended as one more key
        // segment. Example: URL key "A" for user "u1" becomes "A;u1". It is not appended again
        // when the key already ends with ";u1", and it is not appended at all for a null or blank
        // key or an empty user ID.
        if ( requiresUserIdInjection() &&
            (keyValueInURL != null && !keyValueInURL.trim().isEmpty()) ) {

            String usrIdFilter = getUserIDForFilter();
            if (usrIdFilter != null && !usrIdFilter.isEmpty()) {
                String appendKey = SDATA_KEY_SEGMENT_SEPERATOR_IN_URL + usrIdFilter;
                if (!keyValueInURL.endsWith(appendKey)) {
                    keyValueInURL = keyValueInURL + appendKey;
                }
            }
        }

        return splitResourceSelectorKeyIntoSegments(keyValueInURL);
    }

    /**
     * Creates WHERE clause in SQL statement from the given arguments for the prepared statement.
     * Each column is compared with a parameter marker.
     * @param columnName
     */
    private String getSQLWhereClauseExpression(String[] columnName) {

        // Example: columns {A, B} of table T give " T.A = ? and T.B = ? ". The spaces around each
        // term keep "and" apart from the names.
        StringBuilder query = new StringBuilder();
        String operator = "=";
        int columns=columnName.length;

        for(int i = 0; i < columns; i++){
            if( query.length() > 0 ) {
                query.append("and");
            }

            query.append(" " + getTableName() + "." + columnName[i] + " " + operator + " ? ");
        }

        return query.toString();
    }

    /**
     * Creates ORDER BY clause in SQL statement from the given SDataOrderByParameters.
     * @param orderByParameters
     */
    protected String getOrderByClause(List<OrderByParameter> orderByParameters) {
        StringBuilder orderByColumnNameWithDirections = new StringBuilder();
        String delimiter = COMMA;

        if ( orderByParameters != null ) {
            // getCaseInsensitiveColumns opens its own pooled connection and prepares a query each
            // time it is called.
            Map<String, String> columnCaseInsensitiveNamesMap = getCaseInsensitiveColumns();
            for (OrderByParameter orderByParameter : orderByParameters) {
                String direction = " asc";
                if (!orderByParameter.isAscendingOrder()) {
                    direction = " desc";
                }

                if (orderByColumnNameWithDirections.length() > 0) {
                    orderByColumnNameWithDirections.append(delimiter);
                }

                // Property names are matched case-insensitively and the real column name is
                // written. Example: "name" becomes "Name asc" for a column "Name". Anything that
                // is neither a column nor an arithmetic expression of columns and numbers is
                // rejected, so no other request text reaches the ORDER BY clause.
                String columnCaseInsensitiveName = columnCaseInsensitiveNamesMap.get(ASCIIComparer.
                        toLowerCase(orderByParameter.getPropertyName()));
                if ( columnCaseInsensitiveName != null ) {
                    orderByColumnNameWithDirections.append(columnCaseInsensitiveName + direction);
                } else if (isArithmeticOfKnownColumns(orderByParameter.getPropertyName(), columnCaseInsensitiveNamesMap)) {
                    // When the input property name is arithmetic expression, the column name will null
                    orderByColumnNameWithDirections.append(orderByParameter.getPropertyName() + direction);
                } else {
                    // Other text is not written into the order-by clause
                    throw new MalformedURLException("The order-by property is not a known column name");
                }
            }
        }

        return orderByColumnNameWithDirections.toString();
    }

    /**
     * An arithmetic order-by expression may only join known column names and numbers, e.g. "price*qty".
     */
    private static boolean isArithmeticOfKnownColumns(String expression, Map<String, String> columns) {
        // The limit -1 keeps empty operands, and an empty operand matches neither a number nor a
        // column. So a leading, trailing or doubled operator fails. Examples: "price*qty" and
        // "price*2.5" pass. "price*-1" splits into "price", "" and "1" and fails. "price * qty"
        // fails because "price " with its space is not a column. Parentheses are not accepted
        // either.
        for (String operand : expression.split("[-+*/%]", -1)) {
            if (!operand.matches("[0-9]+(\\.[0-9]+)?") && columns.get(ASCIIComparer.toLowerCase(operand)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: key fields {A, B} of table T give "T.A,T.B", or "T.A desc,T.B desc" when not
     * ascending. No primary key gives "".
     */
    protected String getOrderByClauseForKeyField(boolean ascending) {
        StringBuilder orderByColumnNameWithDirections = new StringBuilder();
        String delimiter = COMMA;
        String DESC = " desc";

        if ( this.getPrimaryKey() != null ) {
            for (String orderByParameter : this.getPrimaryKey()) {
                if (orderByColumnNameWithDirections.length() > 0)
                    orderByColumnNameWithDirections.append(delimiter);

                orderByColumnNameWithDirections.append(getTableName() + "." + orderByParameter
                        + (ascending ? "" : DESC));
            }
        }

        return orderByColumnNameWithDirections.toString();
    }

    private Integer[] getKeyFieldTypes(ResultSet resultSet) throws SQLException {
        String[] keyFieldName = getPrimaryKey();
        Integer keySegmentCount = keyFieldName.length;
        Integer[] keyFieldType =  new Integer[keySegmentCount];
        for(int i = 0;i < keySegmentCount; i++){
            String keySegment = keyFieldName[i];
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();
            for (int j = columnCount; j > 0; j--) {
                if (keySegment.equals(resultSetMetaData.getColumnName(j))) {
                    keyFieldType[i] = resultSetMetaData.getColumnType(j);
                    break;
                }
            }
        }
        return keyFieldType;
    }

    /**
     * The delimiter is a regular expression. Examples: "A;;B" gives ["A", "", "B"] and "A;" gives
     * ["A", ""]. A null key gives null.
     */
    protected static String[] splitKeyIntoSegments(String key, String delimiter) {
        String[] result = null;

        if ( key != null ) {
            // limit is a negative number so that there is no limit and
            // all keys are processed even though they may contain trailing delimiters.
            result = key.split(delimiter, -1);
        }

        return result;
    }

    protected static String[] splitResourceSelectorKeyIntoSegments(String key) {
        return splitKeyIntoSegments(key, SDATA_KEY_SEGMENT_SEPERATOR_IN_URL);
    }

    /**
     * Quotes are trimmed and the key is split into segments, then rows are scanned forward from
     * the current cursor position. Returns false, with the cursor after the last row, when no row
     * matches.
     */
    protected boolean moveRecordPointerToKeyInURL(String keyInURL,ResultSet resultSet) throws SQLException {
        //trim quotes
        String keyInURLWithNoQuote = SDataHelper.trimQuotes(keyInURL);
        String[] key = splitResourceSelectorKeyIntoSegments(keyInURLWithNoQuote);

        while (resultSet.next()) {
            if (compareKeys(getKeyValueForKeyName(getPrimaryKey(), resultSet), key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compare cursor's key with given user's key
     * @param resultSetKeyValue
     * @param userKeyValue
     * @return boolean
     */
    private boolean compareKeys(String[] resultSetKeyValue, String[] userKeyValue) {
        // Only as many segments as the user gave are compared, so a shorter key matches on its
        // prefix: "A" matches a row keyed ("A", "B"). The comparison is exact and case-sensitive
        // against trimmed row values.
        for (int i = 0; i < userKeyValue.length; i++) {
            if (!userKeyValue[i].equals(resultSetKeyValue[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get key value for resource element selector i.e., Resource('key_value')
     */
    protected String getKeyValueForKeyName(ResultSet resultSet) throws SQLException {
        String[] primaryKeyName = getPrimaryKey();
        StringBuilder keyValue = new StringBuilder();

        for (int i = 0; i < primaryKeyName.length; i++) {
            if (keyValue.length() > 0) {
                keyValue.append(SDATA_KEY_SEGMENT_SEPERATOR_IN_URL);
            }

            // Trailing spaces are removed from each segment, and segments are joined by ";".
            // Example: "A  " and "7" give "A;7". The cursor must be on a row.
            keyValue.append(SDataHelper.trimRight(resultSet.getString(primaryKeyName[i])));

        }

        return keyValue.toString();
    }

    /**Return the key value for given primary key
     * @param primayKeyName
     * @param resultSet
     * @return String[]
     * @throws SQLException
     */
    private String[] getKeyValueForKeyName(String[] primayKeyName, ResultSet resultSet) throws SQLException {
        String[] keyValue = new String[primayKeyName.length];
        for (int i = 0; i < primayKeyName.length; i++) {
            // Both ends are trimmed here, unlike the trailing-only trim in
            // getKeyValueForKeyName(ResultSet). A key column value must not be null for this call.
            keyValue[i] = resultSet.getString(primayKeyName[i]).trim();
        }
        return keyValue;
    }

    private int getPageSize(Integer pageSize) {
        int count = getDefaultFeedCount();

        // Examples: null gives the default of 5, 50 stays 50, and 500 is capped at 100. Only the
        // upper bound is applied.
        if (pageSize != null) {
            count = pageSize;
            if(count > getMaxFeedCount()){
                count = getMaxFeedCount();
            }
        }
        return count;
    }

    protected Map<String, String> getCaseInsensitiveColumns() {
        Map<String, String> columnNamesMap = new HashMap<String, String>();

        // This uses its own pooled connection, not the one of the current request, and reads
        // metadata from the prepared query without executing it. Column names come from
        // getQueryStringForParam, so a customized query defines them. An SQLException is reported
        // as MalformedURLException.
        try {
            Connection connection = getConnection();
            try {
                PreparedStatement preparedStatement = getPreparedStatement(connection, getTableName(),
                        "", "", "", "", null, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                try {
                    ResultSetMetaData resultSetMetaData = preparedStatement.getMetaData();

                    int columnCount = resultSetMetaData.getColumnCount();
                    // Keys are lower-cased names mapped to the real names. For names that differ
                    // only in case, the highest index wins.
                    for (int index = 1; index <= columnCount; index++) {
                        columnNamesMap.put(ASCIIComparer.toLowerCase(resultSetMetaData.getColumnName(index)),
                                resultSetMetaData.getColumnName(index));
                    }
                } finally {
                    preparedStatement.close();
                }
            } finally {
                freeConnection(connection);
            }
        }
        catch (SQLException sqle){
            throw new MalformedURLException(sqle);
        }

        return columnNamesMap;
    }

    protected int getDefaultFeedCount() {
        return DEFAULT_FEED_SIZE;
    }

    protected int getMaxFeedCount() {
        return MAX_FEED_SIZE;
    }

    /**
     * Get the database type of the database to which the connection pool is configured to connect.
     *
     * @return A JDBCDatabaseType instance that expresses the type of database
     */
    protected JDBCDatabaseType getDatabaseType() {
        return this.databaseType;
    }

    /**
     * Get a connection from the connection pool.
     * @return A database connection
     */
    protected Connection getConnection() {
        try {
            // Wrapped in RuntimeException, so handleRequest does not treat a pool failure as an
            // SQL error.
            return connectionPool.getConnection();
        } catch (SQLException sqle) {
            throw new RuntimeException(sqle);
        }
    }

    /**
     * Free the specified database connection back into the connection pool.
     *
     * @param connection  the database connection to return to the pool
     */
    protected void freeConnection(Connection connection) {
        // A null connection is ignored.
        if ( connection != null && connectionPool != null ) {
            connectionPool.free(connection);
        }
    }

    protected String getAuthToken(){
        return this.authToken;
    }

    /**
     * Get the localized text for a text ID from the UIContent cache; returns an empty string if there is none.
     */
    private String getTextValueFromTextID(String textId, String language) {
        // A null or empty ID, or a cache miss, gives "" rather than null.
        if ( null == textId || textId.isEmpty() ) {
            return "";
        }

        String textValue = UIContentCache.getString(textId, language);
        return null != textValue ? textValue : "";
    }

    /*
    * Use this method to get the text value for a specific language
    */
    protected String findUIContentTextValueInDB(String aTextID, String aLanguageCode) {
        // This reads UIContentCache through getTextValueFromTextID; no statement is run here.
        return this.getTextValueFromTextID(aTextID,aLanguageCode);
    }

    /**
     * Get the translated string value for a text ID in the language of the current user.
     */
    protected String getTransText(String textId) {
        // Needs a current user, so it is valid only after sign-on.
        return getTextValueFromTextID(textId, getCurrentUser().getLanguage());
    }

    abstract protected boolean supportGet();

    abstract protected boolean supportPut();

    abstract protected boolean supportPost();

    abstract protected boolean supportDelete();

    /**
     * The base checks only whether the method is supported; user and connection are there for
     * overrides.
     */
    public boolean canGet(UserInfo user, Connection connection){
        return supportGet();
    }

    public boolean canPut(UserInfo user, Connection connection){
        return supportPut();
    }

    public boolean canPost(UserInfo user, Connection connection){
        return supportPost();
    }

    public boolean canDelete(UserInfo user, Connection connection){
        return supportDelete();
    }

    protected boolean canGetOnData(SDataRequest request, Connection connection) throws SQLException {
        List<ResourceElement> resource_path = request.getResourceElements();
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);

        // Only single-record GETs are checked against the owning user; feeds are restricted by
        // buildUserFilter instead.
        boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

        // performing a single record get?
        if (is_single_record_request) {
            return checkUserForGetMethod(connection, final_element);
        }

        return true;
    }

    private boolean checkUserForGetMethod(Connection connection, ResourceElement finalResourceElement)
            throws SQLException {
        // Unlike buildUserFilter, this makes no exception for admins: the record's user ID must
        // equal the current user's. For an absolute key with no matching row, focusOnResultSet
        // raises NotFoundException first.
        if (isUserSpecificResource() ) {
            // the record of the selected key must belong to the login user
            PreparedStatement preparedStatement = createPreparedEntryGetStatement(connection, finalResourceElement);
            try {
                ResultSet resultSet = preparedStatement.executeQuery();
                try {
                    if(resultSet != null) {
                        focusOnResultSet(finalResourceElement, resultSet);

                        String userIDInRecord = resultSet.getString(getUserIDField());
                        if ( !user.getID().equals(userIDInRecord) ) {
                            return false;
                        }
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                preparedStatement.close();
            }

            return true;
        }

        return true;
    }

    @SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "less possibilities for SQL Injection-prepared statement takes care about this")
    protected boolean canPutOnData(SDataRequest request, Connection connection) throws SQLException {
        List<ResourceElement> resource_path = request.getResourceElements();
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);

        boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

        // performing a single record put?
        if (is_single_record_request) {

            // A row with no user ID, or no row at all, is allowed. This check does not test
            // isUserSpecificResource, so the table needs the column named by getUserIDField
            // whenever it runs.
            String userIDInRecord = getUserByKeyFromRequest(connection, final_element);
            if (userIDInRecord == null) {
                return true;
            }

            if (!user.getID().equals(userIDInRecord)) {
                return false;
            }

            // The payload then must not assign the record to another user.
            return checkPayloadUserID(request, connection);
        }

        return true;
    }

    protected boolean canPostOnData(SDataRequest request, Connection connection) throws SQLException {
        return checkPayloadUserID(request, connection);
    }

    protected boolean canDeleteOnData(SDataRequest request, Connection connection) throws SQLException {
        List<ResourceElement> resource_path = request.getResourceElements();
        ResourceElement final_element = resource_path.get(resource_path.size() - 1);

        boolean is_single_record_request = final_element.getType() == ResourceElement.Type.Single;

        // performing a single record delete?
        if (is_single_record_request) {
            // Same ownership rule as PUT, without the payload check.
            String userIDInRecord = getUserByKeyFromRequest(connection, final_element);
            if (userIDInRecord == null) {
                return true;
            }
            if (!user.getID().equals(userIDInRecord)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get the User ID value of the record selected by the key of the resource element.
     */
    @SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "less possibilities for SQL Injection-prepared statement takes care about this")
    private String getUserByKeyFromRequest(Connection connection, ResourceElement finalResourceElement)
            throws SQLException {
        String resourceElementKey = finalResourceElement.getKey();
        if (resourceElementKey != null) {

            String filter = getFilterForKey(connection, resourceElementKey);

            StringBuilder userQuery = new StringBuilder();

            // Example: "SELECT userID FROM T WHERE  T.K = ? ". Only the first row is read. Null is
            // returned for a null key, no row, or a null column value.
            String userID = getUserIDField();
            userQuery.append(SELECT).append(userID).append(FROM)
                    .append(getTableName()).append(WHERE).append(filter);

            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = connection.prepareStatement(userQuery.toString());
                setKeyValues(preparedStatement, resourceElementKey);
                ResultSet resultSet = null;
                try {
                    resultSet = preparedStatement.executeQuery();
                    if(resultSet.next()){
                        return resultSet.getString(userID);
                    }
                } finally {
                    if(resultSet != null){
                        resultSet.close();
                    }
                }

            } finally {
                if(preparedStatement != null){
                    preparedStatement.close();
                }
            }
        }

        return null;
    }

    /**
     * Gets the user ID field name that will be used in filters
     * @return User ID field name
     */
    protected String getUserIDField(){
        return USERID_FIELD;
    }

    /**
     * check whether post record have the right userid
     * @param request
     * @param connection
     * @return whether can post this record.
     */
    private boolean checkPayloadUserID(SDataRequest request, Connection connection) {
        // Only user-specific resources and non-admin users are checked. The first element named
        // USERID_FIELD decides, and a payload without one is allowed. The match is on the constant
        // USERID_FIELD, not on getUserIDField().
        if ( isUserSpecificResource() && !user.isAdmin()) {
            Node recordNode = JDBCHelper.getEntryRecordNode(request);

            NodeList fields = recordNode.getChildNodes();
            int childCount = recordNode.getChildNodes().getLength();
            String userID = user.getID();

            for (int i = 0; i < childCount; i++) {
                Node node = fields.item(i);

                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                if (USERID_FIELD.equals(node.getNodeName())) {
                    // The element's first child holds its text value.
                    if( !userID.equals(node.getFirstChild().getNodeValue())){
                        return false;
                    } else{
                       return true;
                    }
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Implement this method to return true when the resource kind only enables requests for user specific
     * resources, or false when the GET/POST/PUT/DELETE requests are allowed on any resource.
     *
     * @return - true for user specific (only), otherwise false.
     */
    abstract public boolean isUserSpecificResource();

    /**
     * Override this method to return false, which indicates the request does not need user sign-on process
     */
    protected boolean requiresSignon(){
        return true;
    }

    /**
     * This class group the error message for JDBCResourceKind specific SQL Exception Cases
     */
    private static class JDBCResourceKindSQLExceptions {
        public static final String INTEGRITY_VIOLATION =
                "A conflict occurred when updating the portal tables. Try signing out of the portal and " +
                        "signing in again. If the conflict remains, contact your Sage ERP Accpac system " +
                        "administrator";

        public static final String IN_CORRECT_URL =
                "For resource deletion,please use the url of form <resourcekine('key')>";

    }

    private void checkPrivilege(SDataRequest request, Connection connection) throws SQLException{
        List<SwtServiceAuthorizator> authorizators = null;
        // The user-aware lookup is used only when the resource is user-specific and sign-on fills
        // user. The checks then run in list order, each throwing to deny.
        if (isUserSpecificResource() && requiresSignon() ) {
            authorizators = AuthorizatorFinder.getAuthorizators(user, this);
        } else {
            authorizators = AuthorizatorFinder.getAuthorizators(this);
        }

        for (SwtServiceAuthorizator swtServiceAuthorizator : authorizators) {
            swtServiceAuthorizator.check(applicationContext, request, this, connection);
        }
    }

    /**
     * Check whether the HTTP method of this request is supported by the ResourceKind.
     */
    public static class HTTPMethodsAuthorizator implements SwtServiceAuthorizator {

        @Override
        public void check(ApplicationContext applicationContext, SDataRequest request, JDBCResourceKind resourceKind,
                Connection connection) throws SQLException {
            // Maps each method to its support flag; any method outside the four is always refused.
            SDataRequest.SDataMethod sDataMethod = request.getMethod();
            switch (sDataMethod) {
                case GET:{
                    if (!resourceKind.supportGet()) {
                        throwHTTPException();
                    }
                    break;
                }
                case POST:{
                    if (!resourceKind.supportPost()) {
                        throwHTTPException();
                    }
                    break;
                }
                case PUT:{
                    if (!resourceKind.supportPut()) {
                        throwHTTPException();
                    }
                    break;
                }
                case DELETE:{
                    if (!resourceKind.supportDelete()) {
                        throwHTTPException();
                    }
                    break;
                }
                default:
                    throwHTTPException();
            }
        }

        private void throwHTTPException() {
            throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
        }
    }

    /**
     * Check whether the user has permission to access the resource defined in the URL.
     */
    public static class ResourceAuthorizator implements SwtServiceAuthorizator {

        @Override
        public void check(ApplicationContext applicationContext, SDataRequest request, JDBCResourceKind resourceKind,
                Connection connection) throws SQLException{
            // This is the user set by handleRequest; it is null when sign-on is not required.
            UserInfo user = resourceKind.getCurrentUser();

            SDataRequest.SDataMethod sDataMethod = request.getMethod();

            switch (sDataMethod) {
                case GET:{
                    if (!resourceKind.canGet(user, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case POST:{
                    if (!resourceKind.canPost(user, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case PUT:{
                    if (!resourceKind.canPut(user, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case DELETE:{
                    if (!resourceKind.canDelete(user, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                default:
                    throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
            }
        }

        private void throwForbiddenException() {
            throw new ForbiddenException("The user is not allowed to access the resource");
        }
    }

    /**
     * Check whether the user has permission to access the data resource.
     */
    public static class ResourceDataAuthorizator implements SwtServiceAuthorizator {

        @Override
        public void check(ApplicationContext applicationContext, SDataRequest request, JDBCResourceKind resourceKind,
                Connection connection) throws SQLException{
            // The row-level ownership checks are left to the resource kind.
            SDataRequest.SDataMethod sDataMethod = request.getMethod();
            switch (sDataMethod) {
                case GET:{
                    if (!resourceKind.canGetOnData(request, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case POST:{
                    if (!resourceKind.canPostOnData(request, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case PUT:{
                    if (!resourceKind.canPutOnData(request, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                case DELETE:{
                    if (!resourceKind.canDeleteOnData(request, connection)) {
                        throwForbiddenException();
                    }
                    break;
                }
                default:
                    throw new NotSupportedHttpMethodException("The request cannot be executed via the specified HTTP method");
            }
        }


        private void throwForbiddenException() {
            throw new ForbiddenException("The user is not allowed to access the data in the resource");
        }
    }

    /**
     * Returns a flag which indicates whether the resource kind requires the user ID value for this request to be
     * injected into DB select statements. By default, this method returns false, overriding this method is driven by business
     * needs when the resource should be filtered by user ID
     *
     * @return Flag which indicates whether the resource kind requires user ID value to filter the results of SQL
     * statements
     */
    public boolean requiresUserIdInjection() {
        // When true, the key filters for single records gain the user ID as a last segment (see
        // getKeySegmentsForFilter). Feed queries are restricted by buildUserFilter instead.
        return false;
    }

    /**
     * Get the request currently handled by this ResourceKind.
     *
     * @return - The request serviced by a ResourceKind.
     */
    protected SDataRequest getCurrentRequest() {
        // Null before the first handleRequest call.
        return this.request;
    }

    /**
     * Getter for ApplicationContext
     *
     * @return - ApplicationContext
     */
    protected ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    /**
     * Getter for cached Authorized User
     *
     * @return - the current user
     */
    public UserInfo getCurrentUser() {
        // Null until handleRequest reads it, and it stays null when requiresSignon() is false.
        return this.user;
    }
}
