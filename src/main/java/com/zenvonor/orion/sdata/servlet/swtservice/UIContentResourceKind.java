package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.XMLHelper;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.IndexDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindIndex;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCTableBuilder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic resource kind for UIContent feed grouped by version/language/category.
 */
public class UIContentResourceKind extends JDBCResourceKind implements DetailJDBCResourceKind {

    private static final String RESOURCE_KIND_NAME = "UIContent";

    /** Table name. */
    public static final String RESOURCE_KIND_TABLE_NAME = "UIContent";

    /** The column name for the version field. */
    private static final String COLUMN_VERSION = "version";

    /** The column name for the language field. */
    private static final String COLUMN_LANGUAGE = "languageCode";

    /** The column name for the category field. */
    private static final String COLUMN_CATEGORY = "category";

    /** The column name for the id field. */
    private static final String COLUMN_ID = "id";

    /** The column name for the status field. */
    private static final String COLUMN_STATUS = "status";

    /** The column name for the value field. */
    private static final String COLUMN_VALUE = "value";

    private static final String TAG_UICONTENT = "uiContent";

    private static final int UICONTENT_MAX_FEED_SIZE = 1000;

    /** The constant field name for the category value of app-wide context. */
    public static final String DEFAULT_APPWIDE_CATEGORY = "-";

    /**
     * Key order is version, language, category, id, which must match DEFAULT_KEYS and the cache
     * key layout.
     */
    private static final String[] PRIMARY_KEYS_COLUMNS = { COLUMN_VERSION, COLUMN_LANGUAGE,
                                                           COLUMN_CATEGORY, COLUMN_ID };

    private static final String DEFAULT_KEYS = COLUMN_VERSION + ","
                                               + COLUMN_LANGUAGE + "," + COLUMN_CATEGORY
                                               + "," + COLUMN_ID;

    /**
     * Shared static lists filled once in the static block; getAllFields returns this list itself.
     */
    private static final List<FieldDefinition> ALL_TABLE_FIELDS = new ArrayList<FieldDefinition>();

    private static final List<IndexDefinition> ALL_INDICES = new ArrayList<IndexDefinition>();

    static {
        // Column widths: version 50, language 3, category 50, id 100, status 50, value 1000.
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_VERSION, FieldDataType.VARCHAR,
                                                       50, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_LANGUAGE, FieldDataType.VARCHAR,
                                                       3, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_CATEGORY, FieldDataType.VARCHAR,
                                                       50, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_ID, FieldDataType.VARCHAR, 100,
                                                       false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_STATUS, FieldDataType.VARCHAR,
                                                       50, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(COLUMN_VALUE, FieldDataType.VARCHAR,
                                                       1000, false));

        ALL_INDICES.add(new JDBCResourceKindIndex(COLUMN_VERSION, "PKVersion"));
        ALL_INDICES.add(new JDBCResourceKindIndex(COLUMN_LANGUAGE, "PKLangCode"));
        ALL_INDICES.add(new JDBCResourceKindIndex(COLUMN_CATEGORY, "PKCategory"));
        ALL_INDICES.add(new JDBCResourceKindIndex(COLUMN_ID, "PKId"));
    }

    /**
     * Create an instance of {@link UIContentResourceKind}.
     *
     * @param applicationContext
     *            the context
     * @param connectionPool
     *            database connections
     * @param authToken
     *            the current request's token
     */
    public UIContentResourceKind(ApplicationContext applicationContext,
                                 ConnectionPool connectionPool,
                                 String authToken) {

        super(applicationContext, connectionPool, authToken);
        // Every new instance checks the table and the cache under a class-wide lock, so the first
        // request pays for building both.
        createTableAndData(applicationContext);
    }

    /**
     * Creates the table and its data if needed, using a connection from the pool.
     */
    private void createTableAndData(ApplicationContext applicationContext) {

        Connection connection = getConnection();

        try {
            doCreateTable(applicationContext, connection, getDatabaseType());
        }
        finally {
            // The connection goes back to the pool even if table creation or loading fails.
            freeConnection(connection);
        }
    }

    /**
     * Creates and fills the UIContent table if it doesn't exist yet, then builds the cache.
     * Key is version/language/category/id.
     *
     * @param applicationContext
     *         The application context object.
     * @param connection
     *         a database connection used to create a table
     * @param databaseType
     *         The database type
     */
    protected static synchronized void doCreateTable(ApplicationContext applicationContext,
                                                     Connection connection,
                                                     JDBCDatabaseType databaseType) {

        // The table is filled only when it does not exist; content files changed later are not
        // reloaded while the table is there.
        if (!JDBCHelper.isTableExist(connection, RESOURCE_KIND_TABLE_NAME)) {
            JDBCTableBuilder builder = new JDBCTableBuilder(databaseType);
            createTable(connection, builder);
            // process and insert the xmlFiles data
            try {
                processAndInsertAllXMLFilesData(applicationContext, builder);
            }
            finally {
                // The builder's statements are closed even when inserting data fails partway.
                builder.closePortalPreparedStatements(RESOURCE_KIND_TABLE_NAME);
            }

            // invalidate internal cache so the table will be cached on the next try
            UIContentCache.invalidate();
        }

        // create cache for this table
        UIContentCache.createUIContentCache(connection);
    }

    /**
     * Creates the table for the UI content data.
     *
     * @param connection
     *         the database connection
     * @param builder
     *         the table builder
     */
    private static void createTable(Connection connection, JDBCTableBuilder builder) {
        builder.addFields(ALL_TABLE_FIELDS);
        builder.addKey(DEFAULT_KEYS, true);

        builder.buildTable(connection, RESOURCE_KIND_TABLE_NAME, true);
        builder.addIndices(ALL_INDICES);
    }

    /**
     * Goes through each directory and file, collects the data, and calls the other methods
     * to create and insert the data into the UIContent table.
     *
     * @param applicationContext
     *         The application context that provides the UI content base path.
     * @param builder
     *         The Table Builder object used to build the table and insert the xml file data into
     *         the table.
     */
    private static void processAndInsertAllXMLFilesData(final ApplicationContext applicationContext,
                                                        final JDBCTableBuilder builder) {

        File uiContentPath = new File(applicationContext.getUIContentBasePath());
        File[] versionDirs = uiContentPath.listFiles();
        // listFiles returns null when the base path is missing or not a directory, which makes
        // this loop throw NullPointerException.
        for (File versionDir : versionDirs) {

            // First level of directories are version.
            if (!versionDir.isHidden() && versionDir.isDirectory()) {
                File[] languageDirs = versionDir.listFiles();

                // Second level of directories are languages.
                for (File languageDir : languageDirs) {

                    if (!languageDir.isHidden() && languageDir.isDirectory()) {
                        File[] contentFiles = languageDir.listFiles();

                        // Third level are the content files.
                        for (File contentFile : contentFiles) {

                            // Checks if the file is hidden else process the rest.
                            if (!contentFile.isHidden() && contentFile.isFile()) {

                                // Stores the version, languageCode and category as the
                                // dirDataInfoMap.
                                Map<String, String> dirDataInfoMap = new LinkedHashMap<String, String>();
                                String category = DEFAULT_APPWIDE_CATEGORY;
                                String fileName = contentFile.toString();
                                // The category is the file name up to the first '_', e.g.
                                // "sales_strings.xml" gives "sales"; a name with no '_' is
                                // app-wide "-".
                                if (contentFile.getName().indexOf("_") != -1) {
                                    category = contentFile.getName().split("_")[0];
                                }

                                dirDataInfoMap.put(COLUMN_VERSION, versionDir.getName());
                                dirDataInfoMap.put(COLUMN_LANGUAGE, languageDir.getName());
                                // Insertion order gives version, languageCode, category as the
                                // first child elements of every record.
                                dirDataInfoMap.put(COLUMN_CATEGORY, category);

                                // Creates a XML document from these parts and appends to the
                                // record.
                                Document document = getXMLDocument(dirDataInfoMap, fileName);

                                // Adds the record to the table.
                                insertRecords(document, builder);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the data from the xml file.
     *
     * @param fileName
     *        The xml file name e.g. common.xml
     * @return The document holding one record per uiContent entry of the file, combined with
     *         the directory data.
     */
    private static Document getXMLDocument(Map<String, String> dirDataInfoMap, String fileName) {

        // Creates an array list to house the xml attribute and value data.
        ArrayList<Map<String, String>> xmlDataList = retrieveXMLFileData(fileName);
        return createXMLDocument(dirDataInfoMap, xmlDataList);
    }

    /**
     * Create a List object to contain all the data of the XML file,
     * one map of attribute names and values per uiContent tag.
     */
    private static ArrayList<Map<String, String>> retrieveXMLFileData(String fileName) {

        ArrayList<Map<String, String>> xmlDataList = new ArrayList<Map<String, String>>();
        Document uiContentXML = XMLHelper.loadXMLDocument(fileName);

        NodeList uiContentTagList = uiContentXML.getElementsByTagName(TAG_UICONTENT);

        if (uiContentTagList != null) {
            int uiContentListLength = uiContentTagList.getLength();

            for (int uiContentIndex = 0; uiContentIndex < uiContentListLength; uiContentIndex++) {
                // Stores the attribute names and values of the tag.
                Map<String, String> xmlDataMap = new LinkedHashMap<String, String>();
                Node node = uiContentTagList.item(uiContentIndex);

                if (node.hasAttributes()) {
                    NamedNodeMap attributes = node.getAttributes();

                    if (attributes != null) {
                        int attributesLength = attributes.getLength();

                        for (int attributesIndex = 0; attributesIndex < attributesLength;
                             attributesIndex++) {

                            // Adds the attribute name and its values to the map.
                            Node attribute = attributes.item(attributesIndex);
                            // Each attribute becomes a column of the same name, so attribute names
                            // must match table columns such as id, status and value.
                            xmlDataMap.put(attribute.getNodeName(), attribute.getNodeValue());
                        }
                    }
                }

                // Adds the uiContent data map to the arrayList.
                // E.g. for id NUM_MULTI_EXISTS the corresponding value
                // is A document already exists with this number.
                xmlDataList.add(xmlDataMap);
            }
        }

        return xmlDataList;
    }

    /**
     * This method creates a document element <record> per each UIContent
     * entry. It goes through each Map object and appends the data to the <records> element.
     */
    private static Document createXMLDocument(Map<String, String> dirDataInfoMap,
                                              ArrayList<Map<String, String>> dataList) {

        try {
            // Creates a document.
            Document document = XMLHelper.DOC_BUILDER_FACTORY.newDocumentBuilder().newDocument();
            Element records = document.createElement("records");

            // Iterates over each entry to add records.
            for (Map<String, String> dataMap : dataList) {
                Element record = createRecord(document, dirDataInfoMap, dataMap);
                records.appendChild(record);
            }

            document.appendChild(records);
            return document;
        }
        catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates each <record> per each entry of UIContent which consists of directory data
     * and data from its XML file.
     */
    private static Element createRecord(Document document,
                                        Map<String, String> dirDataInfoMap,
                                        Map<String, String> xmlDataMap) {

        Element recordElement = document.createElement("record");
        for (Map.Entry<String, String> dataEntry : dirDataInfoMap.entrySet()) {
            // E.g. KeyName is version where KeyValue = VERSION501A.
            Element dataElement = document.createElement(dataEntry.getKey());
            dataElement.setTextContent(dataEntry.getValue());
            recordElement.appendChild(dataElement);
        }

        // Adds the xmlData data to recordElement.
        // Where KeyName is id and KeyValue e.g. NUM_MULTI_EXISTS
        // and KeyName is value and KeyValue e.g. A document already exists with this number.
        for (Map.Entry<String, String> dataEntry : xmlDataMap.entrySet()) {
            // An XML attribute named version, languageCode or category adds a second element with
            // that name after the directory one.
            Element dataElement = document.createElement(dataEntry.getKey());
            dataElement.setTextContent(dataEntry.getValue());
            recordElement.appendChild(dataElement);
        }

        return recordElement;
    }

    /**
     * Takes the Document object containing all the records and calls the builder
     * function to insert the records into the table.
     *
     * @param document
     *         The document object containing all the records to be inserted into the table.
     * @param builder
     *              The Table Builder object used to insert the document records into
     *              the table.
     */
    private static void insertRecords(Document document, JDBCTableBuilder builder) {

        builder.addRecordsFromDOMDocument(document);
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getPrimaryKey()
     */
    @Override
    public String[] getPrimaryKey() {

        // Returns a copy so callers cannot change the shared key array.
        return Arrays.copyOf(PRIMARY_KEYS_COLUMNS, PRIMARY_KEYS_COLUMNS.length);
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getTableName()
     */
    @Override
    protected String getTableName() {

        return RESOURCE_KIND_TABLE_NAME;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getName()
     */
    @Override
    public String getName() {

        return RESOURCE_KIND_NAME;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getAllFields()
     */
    @Override
    protected List<FieldDefinition> getAllFields() {

        return ALL_TABLE_FIELDS;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#getCalculateFieldValue(
     *java.lang.String, com.zenvonor.orion.sdata.servlet.SDataRequest, java.sql.ResultSet, int)
     */
    @Override
    protected String getCalculateFieldValue(
        final String value,
        final SDataRequest request,
        final ResultSet resultSet,
        final int fieldIndex) {

        return value;
    }

    @Override
    protected int getMaxFeedCount() {

        // Feed pages from this resource are capped at 1000 entries.
        return UICONTENT_MAX_FEED_SIZE;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.ResourceKind#isUserSpecificResource()
     */
    @Override
    public boolean isUserSpecificResource() {
        return false;
    }

    @Override
    protected boolean requiresSignon() {
        // No sign-on is needed to read UI content.
        return false;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportDelete()
     */
    @Override
    protected boolean supportDelete() {
        return false;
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
        return false;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.JDBCResourceKind#supportPut()
     */
    @Override
    protected boolean supportPut() {
        return false;
    }

    /**
     * {@inheritDoc}. Just making visibility public here.
     */
    @Override
    public SDataResourceElement getFieldData(final SDataRequest request,
                                             final ResultSet resultSet,
                                             final int fieldIndex) throws SQLException {

        return super.getFieldData(request, resultSet, fieldIndex);
    }

    /**
     * {@inheritDoc}. Just making visibility public here.
     */
    @Override
    public SDataSchema getSchema() {
        return super.getSchema();
    }

    /**
     * {@inheritDoc}. Just making visibility public here.
     */
    @Override
    public Connection getConnection() {
        return super.getConnection();
    }

    /**
     * {@inheritDoc}. Just making visibility public here.
     */
    @Override
    public void freeConnection(Connection connection) {
        super.freeConnection(connection);
    }

    /**
     * {@inheritDoc}. Just making visibility public here.
     */
    @Override
    public String getKeyValueForKeyName(ResultSet resultSet) throws SQLException {
        return super.getKeyValueForKeyName(resultSet);
    }
}
