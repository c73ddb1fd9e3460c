/*
 * Reads an XML table description and a set of records, checks or creates the matching database
 * table over JDBC, adds its foreign keys and indexes, and then inserts or updates each record. The
 * path is populateJDBCTableFromXML, then processTableInfo for the schema, then insertUpdateRecord,
 * which builds one SQL string per record and runs the whole list through executeQueryList. A
 * second group of methods serves resource-kind requests: appendSchema and the field-property
 * helpers write XML schema elements, while insertPayloadRecord and updatePayloadRecord write a
 * payload record with prepared statements and return a statement that reads the row back. The
 * class keeps no mutable state; only static constants are shared, and insertPayloadRecord locks on
 * the class object while it inserts and collects the generated keys. Column quoting depends on the
 * database type reported by the connection, so every SQL builder expects an MS_SQL or PERVASIVE
 * connection.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * Helper class to populate JDBC Table from XML
 */
public class JDBCHelper {

    //XML Tags and Attributes for Processing

    private static final String TABLE_TAG = "table";
    /**
     * Element and attribute names read from the table description; lookups use
     * getElementsByTagName, so field, record, index and foreignkey elements are found at any depth
     * below the root.
     */
    private static final String TABLE_INFO_TAG = "tableinfo";
    private static final String TABLE_NAME_TAG = "tablename";
    private static final String FIELD_TAG = "field";
    private static final String RECORD_TAG = "record";
    private static final String INDEX_TAG = "index";
    private static final String DATATYPE_ATTR_TAG = "datatype";
    private static final String ALLOW_NULL_ATTR_TAG = "allownull";
    private static final String LENGTH_ATTR_TAG = "length";
    private static final String PRIMARY_KEY_TAG = "primarykey";
    private static final String FOREIGN_KEY_TAG = "foreignkey";
    private static final String NAME_TAG = "name";
    private static final String PRIMARY_KEY_TABLE_TAG = "primarykeytable";
    private static final String FOREIGN_KEY_TABLE_TAG = "foreignkeytable";
    private static final String PRIMARY_KEY_COLUMN_TAG = "primarykeycolumn";
    private static final String FOREIGN_KEY_COLUMN_TAG = "foreignkeycolumn";
    private static final String IDENTITY_ATTR_TAG = "identity";
    private static final String IDENTITY_START_ATTR_TAG = "identityStart";
    private static final String IDENTITY_INCREMENT_ATTR_TAG = "identityIncrement";
    /**
     * Value of the identity attribute that marks a field as an identity column;
     * isAutoGenPrimaryKey compares it case-sensitively, while buildCreateTableQuery compares it
     * ignoring case.
     */
    private static final String MSSQL_IS_IDENTITY_PROPERTY_YES = "yes";

    //Column Names used for getting meta Data

    private static final String COLUMN_NAME = "COLUMN_NAME";
    /**
     * Standard column labels in the result sets of DatabaseMetaData.getColumns; COLUMN_NAME is
     * also read from the getPrimaryKeys result.
     */
    private static final String TYPE_NAME = "TYPE_NAME";
    private static final String COLUMN_SIZE = "COLUMN_SIZE";

    //SQL strings for creating queries

    private static final String INSERT_INTO = "INSERT INTO ";
    /**
     * SQL keyword fragments joined by plain concatenation; some carry their own surrounding spaces
     * (WHERE, FROM, AND), so the built statements often contain doubled spaces, which the
     * databases ignore.
     */
    private static final String VALUES = "VALUES";
    private static final String UPDATE = "UPDATE";
    private static final String SET = "SET";
    private static final String WHERE = " WHERE ";
    private static final String CREATE_TABLE = "CREATE TABLE";
    private static final String DROP_TABLE = "DROP TABLE ";
    private static final String PRIMARY_KEY = "PRIMARY KEY";
    private static final String CREATE_INDEX = "CREATE INDEX";
    private static final String ON = "ON";
    private static final String SELECT = "SELECT ";
    private static final String ALL_FIELDS = " * ";
    private static final String FROM = " FROM ";
    private static final String ALTER_TABLE = "ALTER TABLE";
    private static final String ADD_FOREIGN_KEY = "ADD FOREIGN KEY";
    private static final String NULL = "null";
    private static final String REFERENCES = "REFERENCES";
    private static final String AND = " and ";
    private static final String SQL_OPEN_GROUPING = "(";
    private static final String SQL_CLOSE_GROUPING = ")";
    private static final String SQL_EQUALITY = " = ";
    private static final String SQL_COLUMN_SEPERATOR = " , ";
    private static final String SQL_DYNAMIC_PARAMETER = " ? ";
    /**
     * Literal templates whose %1 is replaced with String.replace: STRING_DATA wraps a value in
     * single quotes, DATE_DATA wraps it in # signs for the key-column filters.
     */
    private static final String STRING_DATA = " '%1' ";
    private static final String DATE_DATA = " #%1# ";
    /**
     * Insert template: %1 becomes the table name, %2 the column list and %3 the '?' placeholders,
     * all filled in createPreparedInsertStatement.
     */
    private static final String SQL_INSERT_INTO = "insert into %1 (%2) values(%3)";
    /**
     * Update template: %1 table, %2 the SET list of 'column = ?' pairs, %3 the WHERE filter built
     * from the payload key values.
     */
    private static final String SQL_UPDATE = "update  %1 set %2 where %3";

    //Format of the metadata for the column

    private static final String CHAR = "char";
    private static final String BINARY = "binary";
    private static final String VARBINARY = "varbinary";
    private static final String NVARCHAR = "nvarchar";
    private static final String INT = "int";
    private static final String INT_IDENTITY = "int identity";
    /**
     * Written in upper case, but only compared with equalsIgnoreCase, so the case makes no
     * difference.
     */
    private static final String DOUBLE = "DOUBLE";
    private static final String FLOAT = "float";
    private static final String NTEXT = "ntext";
    /**
     * Type names that mark a key column as generated by the database, checked ignoring case in
     * isAutoGenPrimaryKey.
     */
    private static final String PERVASIVE_DATA_TYPE_SMALL_IDENTITY = "smallidentity";
    private static final String PERVASIVE_DATA_TYPE_IDENTITY = "identity";

    /**
     * Used as both the opening and the closing column delimiter for PERVASIVE; MS_SQL uses square
     * brackets instead.
     */
    private static final String DOUBLE_QUOTE = "\"";

    //Supported database Type

    private static final String DBTYPE_MSSQL = "Microsoft SQL Server";
    /**
     * Together with DBTYPE_MSSQL, compared with equals against the driver's product name; any
     * other name leaves the database type null.
     */
    private static final String DBTYPE_PERVASIVE = "Pervasive.SQL";

    /**
     * The Metadata extension some of the attributes utilized by this kind.
     */
    public static final String AME_ABBREVIATION = "xmlns:ame";

    /**
     * The Metadata extension to disable a resource kind.
     */
    public static final String AME_DISABLED = "ame:disabled";

    /**
     * The namespace for the metadata extensions.
     */
    public static final String METADATA_EXTENSIONS = "http://schemas.zenvonor.com/sdata/accpac/ame/2009";

    /**
     * The schema namespace identifier.
     */
    public static final String SCHEMA_NAMESPACE = "http://schemas.zenvonor.com/sageERP";

    /**
     * Error message for incomplete key for update of this resource.
     */
    public static final String INCOMPLETE_KEY_FOR_UPDATE = "The payload had incomplete key information for updating the resource.";

    /**
     * Error message for case of no records affected during update of this resource.
     */
    private static final String NO_RECORD_TO_UPDATE = "No record found,to update the resource,for the specified key segments";

    /**
     * Creates Table and populates the records of that table based on the fields
     * available in xml files. Table name and all other constraints are also
     * supported based on the xml file.
     *
     * @param connection A valid open connection of the target database.
     * @param fileName A valid xml file name for extracting the db table creation/population information.
     * @param createTableIfNotExists
     *
     * @return the return value is the number of records inserted/updated.
     *
     * @throws PopulateJDBCTableException
     */
    public static int populateJDBCTableFromXML(Connection connection, String fileName,
                                               boolean createTableIfNotExists) {
        // An empty file name is rejected together with null, before any file access is attempted.
        if (connection == null || fileName == null || fileName.isEmpty()) {
            throw new PopulateJDBCTableException(
                "Please check parameters: fileName/connection may be null");
        }
        // The stream is opened here and closed in the finally block, so this overload owns it,
        // unlike the InputStream overload.
        File file = new File(fileName);
        InputStream xmlStream = null;
        try {
            xmlStream = new FileInputStream(file);
            Document document = parseXmlFile(xmlStream);
            // Parse failures come back from parseXmlFile already wrapped as
            // PopulateJDBCTableException and pass through unchanged.
            return populateJDBCTableFromXML(connection, document, createTableIfNotExists);
        } catch (FileNotFoundException e) {
            // A missing or unreadable file reports the same message as a null parameter.
            throw new PopulateJDBCTableException(
                "Please check parameters: fileName/connection may be null");
        } finally {
            // Errors on close are ignored so they cannot replace the result or the exception from
            // the work above.
            try {
                if (xmlStream != null) {
                    xmlStream.close();
                }
            } catch (IOException e){
            }
        }
    }

    /**
     * Creates Table and populates the records of that table based on the fields
     * available in stream. Table name and all other constraints are also
     * supported based on the xml stream.
     *
     * @param connection A valid open connection of the target database.
     * @param xmlStream A valid xml inputstream for extracting the db table creation/population information.
     * @param createTableIfNotExists
     *
     * @return the return value is the number of records inserted/updated.
     *
     * @throws PopulateJDBCTableException
     */
    public static int populateJDBCTableFromXML(Connection connection, InputStream xmlStream,
                                               boolean createTableIfNotExists) {
        // The stream is parsed but never closed here; closing it stays with the caller.
        if (connection == null || xmlStream == null) {
            throw new PopulateJDBCTableException(
                "Please check parameters: fileName/connection may be null");
        }
        // Parsing and validation of the XML happen in parseXmlFile; everything after that is
        // shared with the file overload through the Document overload.
        Document document = parseXmlFile(xmlStream);
        return populateJDBCTableFromXML(connection, document, createTableIfNotExists);
    }

    /**
     * Creates Table and populates the records of that table based on the fields
     * available in document. Table name and all other constraints are also
     * supported based on the document.
     *
     * @param connection A valid open connection of the target database.
     * @param document A valid document for extracting the db table creation/population information.
     * @param createTableIfNotExists
     *
     * @return the return value is the number of records inserted/updated.
     *
     * @throws PopulateJDBCTableException
     */
    public static int populateJDBCTableFromXML(Connection connection, Document document,
                                               boolean createTableIfNotExists) {
        // Stays 0 when the XML holds no record elements; otherwise it takes the number of
        // statements run by executeQueryList.
        int status = 0;
        if (connection == null || document == null) {
            throw new PopulateJDBCTableException(
                "Please check parameters: document/connection may be null");
        }
        // Declared outside the try so the catch block can tell whether a table name was read and
        // so whether a drop should be tried.
        String tableName = null;
        try {
            Element tableElement = document.getDocumentElement();
            // The document root itself must be named "table"; a root with any other name stops
            // processing before any database access.
            if (!tableElement.getNodeName().equals(TABLE_TAG)) {
                throw new PopulateJDBCTableException("No \"" + TABLE_TAG +
                                            "\" tag in given xml file");
            }

            //Check DatabaseType
            checkDatabaseType(tableElement,connection);

            //Checking Table Info Tag only
            if (!tableElement.getElementsByTagName(TABLE_INFO_TAG).item(0).getNodeName().equals(TABLE_INFO_TAG)) {
                throw new PopulateJDBCTableException("No \"" + TABLE_INFO_TAG +
                                            "\" tag in given xml file");
            }

            // getTagValue never returns null, only the trimmed text of the first matching element
            // or "", so isEmpty can be called directly.
            tableName = getTagValue(TABLE_NAME_TAG, tableElement);
            if (tableName.isEmpty()) {
                throw new PopulateJDBCTableException("\"" + TABLE_NAME_TAG +
                                            "\" tag is empty");
            }

            //Reading XML file information based on tag name and Attributes
            Map<String, Map<String, String>> tableInfo =
                getTagAttributeToMap(FIELD_TAG, tableElement);
            // The primary key is a comma-separated list of column names, e.g. "ID,CODE" gives
            // {"ID","CODE"}; names are not trimmed, so "ID, CODE" gives " CODE".
            String primaryKey = getTagValue(PRIMARY_KEY_TAG, tableElement);
            String[] primaryKeyColumns = getColumns(primaryKey);
            // The emptiness test runs after the split, but the split result is not used before
            // this exception, so an empty key never reaches processTableInfo.
            if (primaryKey.isEmpty()) {
                throw new PopulateJDBCTableException("\"Primary Key" +
                                            "\" tag is empty");
            }

            //Process table information
            processTableInfo(connection,tableElement,tableInfo,createTableIfNotExists);

            //Insert/update records from xml file
            status = insertUpdateRecord(connection, tableElement, tableName,primaryKeyColumns,tableInfo);

        } catch (PopulateJDBCTableException e) {
            // A drop is tried only when creation was allowed and a table name was read; its note
            // is appended on a new line after the first error, e.g. "For table T : Problem in
            // creating index" followed by the drop message.
            if (tableName != null && !tableName.isEmpty() && createTableIfNotExists){
             String msg = dropCreatedTableHavingError(connection,tableName);
             throw new PopulateJDBCTableException("For table " + tableName + " : " + e.getMessage()+"\n" + msg);
            }else{
            // Only PopulateJDBCTableException is caught; other runtime exceptions, such as a
            // NullPointerException from a missing XML element, propagate unchanged.
            throw new PopulateJDBCTableException(e.getMessage());
            }
        }
        // Returns the count of statements executed for the records, not the number of rows
        // changed.
        return status;
    }

    private static void checkDatabaseType(Element tableElement, Connection connection) {
    }

    /**
     * Brings the table in line with the XML before any record is written: a missing table is
     * created when allowed, and an existing one must match the key and the columns. Foreign keys
     * and then indexes are added in both cases. Table name and key are read again from the element
     * rather than passed in.
     */
    private static void processTableInfo(Connection connection, Element tableElement, Map<String,Map<String,String>> tableInfo,boolean createTableIfNotExists) {

        // Read again from the XML, giving the same values populateJDBCTableFromXML has already
        // checked for emptiness.
        String tableName = getTagValue(TABLE_NAME_TAG, tableElement);
        String primaryKey = getTagValue(PRIMARY_KEY_TAG, tableElement);
        String[] primaryKeyColumns = getColumns(primaryKey);

            //check Table exists or not.
            if (!isTableExist(connection, tableName)) {
                // Without permission to create, a missing table is an error rather than being
                // created silently.
                if (createTableIfNotExists) {
                    // executeUpdate returns 0 for DDL statements such as CREATE TABLE, so 0 means
                    // success here; SQL errors already arrive as exceptions from executeQuery.
                    if (createTable(connection, tableName, tableInfo, primaryKeyColumns) != 0) {
                        throw new PopulateJDBCTableException("Problem in creating Table");
                    }
                } else {
                    // Reported when the table is absent and createTableIfNotExists is false.
                    throw new PopulateJDBCTableException("Table Doesn't exist,creation is restricted - check createTableIfNotExists is false");
                }
            } else {
                //Checking primarykey of the table is available or not.
                if (!isPrimaryKeyExist(connection, tableName, primaryKeyColumns)) {
                    // Raised when none of the key columns listed in the XML is a primary key
                    // column of the existing table.
                    throw new PopulateJDBCTableException("Primary Key information is wrong");
                } else {
                    //Checking whether table columns values are also updated or not?
                    if (!isTableColumnsExist(connection, tableName, tableInfo)){
                        // Raised when the column check returns false; most mismatches throw their
                        // own, more specific message from isValidColumn before this point.
                        throw new PopulateJDBCTableException("Columns in Xml doesn't match with table");
                    }
                }
            }

            // Runs for both new and existing tables; a foreign key that already exists counts as
            // success and is not added again.
            if (!addForeignKeys(connection,tableElement,tableName,tableInfo)){
                throw new PopulateJDBCTableException("Problem in creating Foreignkeys");
            }

            // Indexes are added after foreign keys; an index whose name already exists is skipped
            // inside buildIndexQuery.
            if(!addIndex(connection, tableElement, tableName, tableInfo)){
                throw new PopulateJDBCTableException("Problem in creating index");
            }
    }

    /**
     * Returns the Database type
     *
     * @param connection A valid connection of the target database.
     *
     * @return the return value is the database type value
     *
     * @throws PopulateJDBCTableException
     */
    public static JDBCDatabaseType getDatabaseTypeFromConnection(Connection connection) {
        // Stays null for any product other than the two supported ones; later calls to
        // getColumnEnclosingChar with that null would throw NullPointerException from the switch.
        JDBCDatabaseType databaseType = null;
        try {
            String databaseProductName = connection.getMetaData().getDatabaseProductName();
            // Exact, case-sensitive comparison with the product name string reported by the
            // driver.
            if (databaseProductName.equals(DBTYPE_MSSQL)) {
                databaseType = JDBCDatabaseType.MS_SQL;
            } else if (databaseProductName.equals(DBTYPE_PERVASIVE)) {
                databaseType = JDBCDatabaseType.PERVASIVE;
            }
        } catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in connection:"+ ex.getMessage());
        } catch (NullPointerException e) {
            // Covers a null connection and a driver returning a null product name; both become
            // PopulateJDBCTableException.
            throw new PopulateJDBCTableException("Error in connection" + e.getMessage());
        }
        // Null here means an unsupported database; the callers shown pass it on without checking
        // it themselves.
        return databaseType;
    }

    /**
     * Returns the attributes of a node as a name/value map.
     *
     * @param node A valid xml node.
     *
     * @return the attribute names mapped to their values
     */
    private static Map<String, String> getAttributeMap(Node node) {
        // Maps each attribute of an element to its value; XML forbids repeated attribute names on
        // one element, so no entry overwrites another.
        Map<String, String> attributeMap = new HashMap<String, String>();
        NamedNodeMap namedNodeMap = node.getAttributes();
        // Missing attributes are simply absent from the map, so callers see null from get and must
        // check it before use.
        for (int j = 0; j < namedNodeMap.getLength(); j++) {
            Node attributeNode = namedNodeMap.item(j);
            String value = attributeNode.getNodeValue();
            String name = attributeNode.getNodeName();
            attributeMap.put(name, value);
        }
        return attributeMap;
    }

    /**
     * Maps the trimmed text of each matching element to that element's attributes, in document
     * order, because a LinkedHashMap is used. Example: <field datatype="int" length="">ID</field>
     * yields "ID" -> {datatype=int, length=}. For a repeated text the later attributes win, but
     * the key keeps its first position.
     */
    private static Map<String, Map<String, String>> getTagAttributeToMap(String tagName,
                                                                         Element element) {
        // Matches at any depth under the root, so field or index elements placed in other sections
        // are collected too.
        NodeList nodeList = element.getElementsByTagName(tagName);
        Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Map<String, String> attrMap = getAttributeMap(node);
            NodeList contents = node.getChildNodes();
            // Only elements whose sole child is a text node count; an empty element, one holding
            // child elements, or text with a comment beside it is skipped.
            if (contents.getLength() == 1) {
                Node fieldNode = contents.item(0);
                if (fieldNode.getNodeType() == Element.TEXT_NODE) {
                    // Whitespace around the name is trimmed, so "  ID  " and "ID" give the same
                    // key.
                    map.put(fieldNode.getNodeValue().trim(), attrMap);
                }
            }
        }
        return map;
    }

    /**
     * Turns one record element into a column-name-to-value map. Whitespace text nodes between
     * child elements have no children and are not elements, so they are skipped. A HashMap is
     * used, so the order of columns in the built SQL follows its iteration order, not the XML
     * order.
     */
    private static Map<String, String> getTagToMap(Node node) {
        NodeList nodeListRecord = node.getChildNodes();
        Map<String, String> map = new HashMap<String, String>();
        for (int k = 0; k < nodeListRecord.getLength(); k++) {
            Node childNode = nodeListRecord.item(k);
            NodeList contents = childNode.getChildNodes();
            // <NAME> A </NAME> gives "A"; <NAME> </NAME> gives the empty string, because its
            // single whitespace child still counts as text.
            if (contents.getLength() == 1 && contents.item(0).getNodeType() == Element.TEXT_NODE) {
                Node fieldNode = contents.item(0);
                map.put(childNode.getNodeName(),fieldNode.getNodeValue().trim());
            } else if (childNode.getNodeType() == Element.ELEMENT_NODE) {
                // An element without a single text child, such as <NAME/>, maps to null, which the
                // SQL builders write as an unquoted null.
                map.put(childNode.getNodeName(), null);
            }
        }
        return map;
    }

    /**
     * Returns the trimmed text of the first element with this tag, at any depth, that has exactly
     * one text child; later elements with the same tag are ignored.
     */
    private static String getTagValue(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            NodeList contents = node.getChildNodes();
            // Elements with no text or with child elements are passed over, and the search
            // continues with the next element carrying the tag.
            if (contents.getLength() == 1) {
                Node fieldNode = contents.item(0);
                if (fieldNode.getNodeType() == Element.TEXT_NODE) {
                    return fieldNode.getNodeValue().trim();
                }
            }
        }
        // "" rather than null when no element qualifies, so callers test emptiness only.
        return "";
    }

    /**
     * The factory is not namespace-aware, so prefixed tags keep their prefix in getNodeName and
     * must be written exactly as named in the constants.
     */
    private static Document parseXmlFile(InputStream inputStream) {
        DocumentBuilder db = null;
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // External entities are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // setFeature throws ParserConfigurationException when the parser does not support a
            // feature; that is reported below as a parsing failure.
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // The configuration error message is appended directly after the text with no
            // separating space.
            throw new PopulateJDBCTableException("Parsing of XML File doesn't happen" +
                             e.getMessage());
        }
        try {
            // The stream is read to the end here but not closed; closing stays with the caller.
            doc = db.parse(inputStream);
        } catch (SAXException e) {
            throw new PopulateJDBCTableException("Parsing of XML File doesn't happen " +
                             e.getMessage());
        } catch (IOException e) {
            // IOException while reading the stream is reported as an unavailable file, even when
            // the input came from a stream rather than a file.
            throw new PopulateJDBCTableException("XML File is not available " + e.getMessage());
        }
        return doc;
    }


    //All Index purpose

    private static boolean addIndex(Connection connection, Element tableElement, String tableName,Map<String, Map<String, String>> tableInfo) {
        // Becomes true only after at least one index statement succeeds, or directly when there is
        // nothing to create.
        boolean status = false;
        // Index elements carry the column as text and the index name as the name attribute, e.g.
        // <index name="IX_CODE">CODE</index>.
        Map<String,Map<String,String>> indexInfo = getTagAttributeToMap(INDEX_TAG,tableElement);
        // Indexes that already exist are left out of the list, so a repeated run produces an empty
        // list and returns true.
        List<String> indexQueryList = buildIndexQuery(connection,indexInfo,tableName,tableInfo);

        // An empty list means nothing to create, which counts as success.
        if (!indexQueryList.isEmpty()){
        int result = 1;
            Iterator<String> iterator = indexQueryList.iterator();
            while (iterator.hasNext()) {
                String query = iterator.next();
                // executeQuery throws on SQL errors, so the nonzero branch only sees a statement
                // that ran and reported a nonzero update count.
                result = executeQuery(connection, query);
                if (result != 0){
                    return status;
                }
                // Each successful statement sets true, and the first nonzero count returns false
                // right away, leaving later indexes uncreated.
                if (result ==0){
                    status = true;
                }
            }
        } else {
            status = true;
        }
        return status;
    }


    //All Foreignkey style is Here

    private static boolean addForeignKeys(Connection connection, Element tableElement, String tableName, Map<String, Map<String, String>> tableInfo) {
        // Each foreignkey element holds foreignkeytable, foreignkeycolumn, primarykeytable and
        // primarykeycolumn child elements.
        NodeList foreignKeyNodeList = tableElement.getElementsByTagName(FOREIGN_KEY_TAG);
        int noOfForeignKeys = foreignKeyNodeList.getLength();
        boolean status = false;
        for (int i = 0; i <= noOfForeignKeys - 1; i++) {
            Node nodeRecord = foreignKeyNodeList.item(i);
            // Child element names become map keys, so the four child tags must be spelled exactly
            // as in the constants.
            Map<String, String> tableKeyValues = getTagToMap(nodeRecord);
            // status is overwritten on each pass, so the value returned is the one from the last
            // foreign key; failures in earlier ones surface only when they throw.
            status = buildForeignKeyQueryAndExecute(connection,tableKeyValues,tableName,tableInfo);
        }
      // With no foreignkey elements the loop does not run, and the table counts as fine.
      if (noOfForeignKeys == 0){
             status = true;
      }
        return status;
    }

    /**
     * Adds one foreign key unless it exists. Example for table ORDERS with foreignkeycolumn
     * CUSTID, primarykeytable CUSTOMER and primarykeycolumn ID: "ALTER TABLE ORDERS ADD FOREIGN
     * KEY (CUSTID) REFERENCES CUSTOMER (ID)".
     */
    private static boolean buildForeignKeyQueryAndExecute(Connection connection, Map<String,String> tableKeyValues, String tableName,Map<String, Map<String, String>> tableInfo) {
        boolean status = false;
        // A foreign key may only be declared on the table being populated; any other
        // foreignkeytable value stops processing.
        if(!tableName.equals(tableKeyValues.get(FOREIGN_KEY_TABLE_TAG))){
        throw new PopulateJDBCTableException("Table Name and foreign key table does not match");
        }
        String columnValue = tableKeyValues.get(FOREIGN_KEY_COLUMN_TAG);
        // The referencing column must be one of the declared fields; otherwise the exception below
        // is thrown.
        if(tableInfo.containsKey(columnValue)){
            // An existing matching key is accepted as is, so repeated runs do not add duplicates.
            if (isForeignKeyExist(connection, tableName, tableKeyValues.get(FOREIGN_KEY_COLUMN_TAG),
                                  tableKeyValues.get(PRIMARY_KEY_TABLE_TAG), tableKeyValues.get(PRIMARY_KEY_COLUMN_TAG))) {
                status = true;
            } else {
                // Checks that the referenced table and column exist and that their type matches
                // the declared field; mismatches throw rather than return false.
                if (isForeignKeyTableColumnExists(connection,tableName,tableKeyValues.get(FOREIGN_KEY_COLUMN_TAG),
                        tableKeyValues.get(PRIMARY_KEY_TABLE_TAG), tableKeyValues.get(PRIMARY_KEY_COLUMN_TAG),tableInfo)) {
                    int result = 1;
                    StringBuilder alterTableQueryString = new StringBuilder();
                    if (!containsMaliciousCharacter(tableName)) {
                        // Column and table names are written without the bracket or quote
                        // enclosure used elsewhere.
                        alterTableQueryString.append( ALTER_TABLE + " " + tableName + " "+ ADD_FOREIGN_KEY + " (" +
                                tableKeyValues.get(FOREIGN_KEY_COLUMN_TAG) +") " + REFERENCES + " " +
                                tableKeyValues.get(PRIMARY_KEY_TABLE_TAG) +
                                " (" + tableKeyValues.get(PRIMARY_KEY_COLUMN_TAG) +")");
                        // DDL returns an update count of 0, so 0 below is the success value.
                        result = executeQuery(connection, alterTableQueryString.toString());
                    }
                    // A nonzero count returns false from the method without marking the key as
                    // added.
                    if (result != 0) {
                        return status;
                    }
                    if (result == 0) {
                        status = true;
                    }
                    alterTableQueryString.delete(0, alterTableQueryString.length());
                }
            }
        } else {
        // Raised when foreignkeycolumn names a column that is not among the declared fields.
        throw new PopulateJDBCTableException("Foreign Key Column is not available in the table");
        }
        return status;
    }

    /**
     * Decides whether a record leaves its key to the database. Returns false when every key column
     * has a value; true when exactly one missing key column is an identity column. Example: key ID
     * with identity="yes" and a record without ID gives 0 values and 1 identity, so true, and the
     * record is inserted with no key lookup.
     */
    private static boolean isAutoGenPrimaryKey(String[] primaryKeyColumns,Map<String,String> tableColumnValues,
                                               Map<String, Map<String, String>> tableInfo) {
        int primaryColumnCount = 0;
        int identityExistCount = 0;

        for (int columnIncrementor = 0; columnIncrementor <= primaryKeyColumns.length - 1;columnIncrementor++) {

            // Every key column must also be a declared field; otherwise tableInfo.get returns null
            // and this line throws NullPointerException.
            String identity = (tableInfo.get(primaryKeyColumns[columnIncrementor]).get(IDENTITY_ATTR_TAG) == null ?
                                        "" :
                                        tableInfo.get(primaryKeyColumns[columnIncrementor]).get(IDENTITY_ATTR_TAG));

            // A key column counts as given as soon as its element appears in the record, even if
            // the element is empty.
            if (tableColumnValues.containsKey(primaryKeyColumns[columnIncrementor])) {
                primaryColumnCount++;
            } else if (identity.equals(MSSQL_IS_IDENTITY_PROPERTY_YES) ||
                         tableInfo.get(primaryKeyColumns[columnIncrementor]).get(DATATYPE_ATTR_TAG).
                                                            equalsIgnoreCase(PERVASIVE_DATA_TYPE_SMALL_IDENTITY) ||
                         tableInfo.get(primaryKeyColumns[columnIncrementor]).get(DATATYPE_ATTR_TAG).
                            equalsIgnoreCase(PERVASIVE_DATA_TYPE_IDENTITY)) {
                        // Counts only key columns that are missing from the record and marked as
                        // identity, either by the identity attribute or by a PERVASIVE identity
                        // datatype.
                        identityExistCount++;
            }
        }
        // All key values given means a normal lookup by key, even when a key column is an identity
        // column.
        if (primaryColumnCount == primaryKeyColumns.length) {
            return false;
        } else if (identityExistCount == 1) {
                return true;
                } else if (identityExistCount > 1) {
                // Two or more missing identity keys are rejected, since a table can have only one
                // identity column.
                throw new PopulateJDBCTableException("Table should not contain more than one identity column");
                } else{
                  return false;
                }
    }

     /**
      * Builds one INSERT or UPDATE string per record element, then runs the whole list. Any error
      * while building aborts before any record is written, with the 1-based record number added to
      * the message.
      */
     private static int insertUpdateRecord(Connection connection, Element tableElement, String tableName,String[] primaryKeyColumns,Map<String, Map<String, String>> tableInfo) {

        NodeList nodeListRecord = tableElement.getElementsByTagName(RECORD_TAG);
        List<String> queryList = new ArrayList<String>();
        int status = 1;
        // Read once and reused for the column enclosure of every record.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);

        for (int recordIncrementor = 0; recordIncrementor <= nodeListRecord.getLength() - 1;
             recordIncrementor++) {
            Node nodeRecord = nodeListRecord.item(recordIncrementor);
            // Column names come from the record's child elements; empty elements map to null, and
            // whitespace-only elements to "".
            Map<String, String> tableColumnValues = getTagToMap(nodeRecord);

            try {
                // Throws when a record leaves more than one identity key column empty.
                boolean autoGenFlag = isAutoGenPrimaryKey(primaryKeyColumns, tableColumnValues, tableInfo);
                String[] primaryKeyColumnsValue = null;

                // Key values are read only for records that supply a key; getPrimaryColumnValues
                // throws when a key column is missing or empty.
                if (!autoGenFlag) {
                    primaryKeyColumnsValue = getPrimaryColumnValues(tableColumnValues, primaryKeyColumns);
                }

                // Update the record if one with the same primary key values exists, otherwise insert it.
                if (autoGenFlag ||
                        !checkRecord(connection, tableName, primaryKeyColumns, primaryKeyColumnsValue)) {
                    String insertQueryString =
                            buildInsertQueryString(databaseType, tableColumnValues, tableName, tableInfo);
                    queryList.add(insertQueryString);
                } else {
                    // A record whose key already exists becomes an update of its non-key columns,
                    // found by the key values.
                    String updateQueryString =
                            buildUpdateQueryString(databaseType, tableColumnValues, tableName, primaryKeyColumns,
                                    primaryKeyColumnsValue, tableInfo);
                    queryList.add(updateQueryString);
                }
            } catch (PopulateJDBCTableException e) {
                // The message gets the record position, e.g. "Record - 3 : " followed by the
                // original text, so the failing element can be located.
                throw new PopulateJDBCTableException("Record - " +
                        (recordIncrementor + 1) + " : " + e.getMessage());
            }
        }
        //Execute list of Querys
        if (!queryList.isEmpty()) {
            // Every statement is attempted; failures are collected and reported together in one
            // exception.
            status = executeQueryList(connection, queryList);
        } else {
            // No record elements means nothing to run and a status of 0.
            status = 0;
        }

        return status;
    }

    /**
     * Builds the CREATE TABLE text for the connection's database type and runs it; the result is
     * executeQuery's update count, 0 for DDL.
     */
    private static int createTable(Connection connection, String tableName, Map<String, Map<String, String>> tableInfo, String[] primaryKeyColumns) {
        // An unsupported database type yields null here and makes buildCreateTableQuery fail on
        // the column enclosure.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);
        String createTableQueryString = buildCreateTableQuery(databaseType, tableName, tableInfo,primaryKeyColumns);
        return executeQuery(connection, createTableQueryString);
    }

    /**
     * Builds one INSERT for a record. Example on MS_SQL, table T, values {ID="1", NAME="O'Neil"}:
     * "INSERT INTO  T([ID],[NAME]) VALUES ('1','O''Neil')", with the column order taken from the
     * map's iteration.
     */
    private static String buildInsertQueryString(JDBCDatabaseType databaseType,
        Map<String, String> tableColumnValues,String tableName, Map<String, Map<String, String>> tableInfo) {

        // MS_SQL encloses column names in square brackets, PERVASIVE in double quotes.
        String columnFrontEnclosingString = getColumnEnclosingFrontChar(databaseType);
        String columnBackEnclosingString = getColumnEnclosingRearChar(databaseType);

        StringBuilder insertQueryString = new StringBuilder();
        StringBuilder insertQueryColumnNames = new StringBuilder();
        StringBuilder insertQueryValues = new StringBuilder();

        String datatype = null;
        // containsMaliciousCharacter either returns false or throws, so the body always runs when
        // the call returns.
        if (!containsMaliciousCharacter(tableName)) {
            insertQueryString.append(INSERT_INTO + " " + tableName + "(");

        // Separators are chosen by position: the last column closes both lists with ")", every
        // earlier one adds ",".
        int noOfColumn = tableColumnValues.size();
        int processedColumn = 1;
        @SuppressWarnings("unchecked")
        Iterator<Map.Entry<String,String>> iterator = tableColumnValues.entrySet().iterator();
        while (iterator.hasNext()){
                Map.Entry pairs = (Map.Entry)iterator.next();
                String columnName = (String)pairs.getKey();
                if(!containsMaliciousCharacter(columnName)){
                    // Every record column must be a declared field; an unknown element name stops
                    // the build with its 1-based position.
                    if(tableInfo.containsKey(columnName))
                    {
                        insertQueryColumnNames.append(
                                columnFrontEnclosingString + columnName + columnBackEnclosingString);
                        Map<String, String> columnDataTypeAttr = tableInfo.get(columnName);
                        datatype = columnDataTypeAttr.get(DATATYPE_ATTR_TAG);
                    } else
                        throw new PopulateJDBCTableException("Error in record's column no. "+ processedColumn + ": "+ columnName + " tag is not valid field.");
                }
                // Binary detection uses the datatype of the field just looked up, compared
                // case-sensitively with "binary" and "varbinary".
                boolean isBinaryType = false;
                // A null binary value falls through to the null branch below instead of being
                // written verbatim.
                if((datatype.equals(BINARY) || datatype.equals(VARBINARY)) &&  pairs.getValue() != null )
                {
                    isBinaryType = true;
                }

                // Binary values are written verbatim with no quotes, so the XML text must already
                // be a literal the database accepts.
                if(isBinaryType){
                insertQueryValues.append(pairs.getValue());
                } else if (pairs.getValue() == null) {
                    insertQueryValues.append(NULL);
                } else {
                    // All other values, numbers included, become quoted strings with embedded
                    // single quotes doubled, e.g. 5 becomes '5'.
                    insertQueryValues.append("'");
                    insertQueryValues.append(handleQuotes((String)pairs.getValue()));
                    insertQueryValues.append("'");
                }

                // With a single column, the first pass already closes both lists.
                if (processedColumn == noOfColumn) {
                insertQueryColumnNames.append(")");
                insertQueryValues.append(")");
                }
                else{
                insertQueryColumnNames.append(",");
                insertQueryValues.append(",");
                }

                processedColumn++;
        }
        insertQueryString.append(insertQueryColumnNames);
        insertQueryString.append(" " + VALUES + " (");
        insertQueryString.append(insertQueryValues);
        }
        return insertQueryString.toString();
    }

    /**
     * Returns true when the column is not one of the key columns, meaning it belongs in the SET
     * list; a key column returns false.
     */
    private static boolean checkPrimaryKeyColumnsForBuildingUpdateQuery(String columnName,String[] primaryKeyColumns){
         for (int i=0;i <= primaryKeyColumns.length-1;i++) {
                    if (columnName.equals(primaryKeyColumns[i])){
                       return false;
                    }
         }
        return true;
    }

    /**
     * Builds one UPDATE that sets the non-key columns and matches by key. Example on MS_SQL, table
     * T, key ID, values {ID="1", NAME="A"}: "UPDATE T SET [NAME] =  'A'   WHERE  [ID] =  '1'".
     */
    private static String buildUpdateQueryString(JDBCDatabaseType databaseType,
        Map<String, String> tableColumnValues,
        String tableName,String[] primaryKeyColumns,
        String[] primaryKeyColumnsValue, Map<String, Map<String, String>> tableInfo) {

        String columnFrontEnclosingString = getColumnEnclosingFrontChar(databaseType);
        String columnBackEnclosingString = getColumnEnclosingRearChar(databaseType);
        StringBuilder updateQueryString = new StringBuilder();

        if (!containsMaliciousCharacter(tableName)) {
            // As in the insert builder, containsMaliciousCharacter returns false or throws, so the
            // statement text is always built when it returns.
            updateQueryString.append(UPDATE + " " + tableName + " " + SET + " ");

        // The count includes the key columns, which are skipped below but still advance
        // processedColumn.
        int noOfColumns = tableColumnValues.size();
        int processedColumn = 1;
        @SuppressWarnings("unchecked")
        Iterator<Map.Entry<String,String>> iterator = tableColumnValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator.next();
            String columnName = (String)pairs.getKey();

            if(!containsMaliciousCharacter(columnName)){
                // Unknown record columns are rejected here, before the key check, so they cannot
                // slip through as skipped columns.
                if (!tableInfo.containsKey(columnName)){
                   throw new PopulateJDBCTableException("Error in record's column no. "+ processedColumn +
                       ": "+ columnName + " tag is not valid field. ");
                }
            }

            // Primary key columns are not updated.
            if (checkPrimaryKeyColumnsForBuildingUpdateQuery(columnName,primaryKeyColumns)){
                // Key columns never appear in SET; they only appear in the WHERE clause built
                // afterwards.
                updateQueryString.append(
                    columnFrontEnclosingString + columnName + columnBackEnclosingString);
                updateQueryString.append(SQL_EQUALITY);

                // The field entry exists here because unknown columns were rejected above.
                Map<String, String> columnDataTypeAttr = tableInfo.get(columnName);
                String datatype = columnDataTypeAttr.get(DATATYPE_ATTR_TAG);
                boolean isBinaryType = false;

                // Binary values are written unquoted, as in the insert builder; null binary values
                // become SQL null.
                if((datatype.equals(BINARY) || datatype.equals(VARBINARY)) &&  pairs.getValue() != null )
                {
                    isBinaryType = true;
                }

                if(isBinaryType){

                updateQueryString.append(pairs.getValue());

                } else if (pairs.getValue() == null) {
                    updateQueryString.append(NULL);
                } else {
                    updateQueryString.append(" '");
                    updateQueryString.append(handleQuotes((String)pairs.getValue()));
                    updateQueryString.append("' ");
                }

            // A separator follows a non-key column unless there are exactly two columns or it is
            // the last column visited. With columns visited as A, B, ID, both A and B add " , ",
            // so the SET list ends with a separator.
            if (noOfColumns != 2 && processedColumn < noOfColumns) {
                updateQueryString.append(SQL_COLUMN_SEPERATOR);
            }
            processedColumn++;
            } else {
                processedColumn++;
            }
        }

        // When the key column comes last, the list ends with " , " and the character two from the
        // end is its comma, which is removed, leaving only spaces before WHERE.
        if (updateQueryString.charAt(updateQueryString.length() - 2)== ','){
            updateQueryString.deleteCharAt(updateQueryString.length()-2);
        }

        // Key values in the WHERE clause are always quoted, whatever the column type.
        updateQueryString.append(
            buildWhereConditionForUpdateQueryString(databaseType, primaryKeyColumns,
                                                    primaryKeyColumnsValue));
        }
        return updateQueryString.toString();
    }

    /**
     * Returns the key values in the same order as primaryKeyColumns, so index i of both arrays
     * refers to the same column.
     */
    private static String[] getPrimaryColumnValues(Map<String, String> tableColumnValues,
                                                   String[] primaryKeyColumns) {
        // The array length matches the key column count, so every slot is filled or an exception
        // is thrown.
        String[] primaryKeyColumnsValue = new String[primaryKeyColumns.length];
        for (int columnIncrementor = 0; columnIncrementor <= primaryKeyColumns.length - 1;
             columnIncrementor++) {
            // A key column missing from the record stops this record with an exception.
            if (!tableColumnValues.containsKey(primaryKeyColumns[columnIncrementor])) {
                throw new PopulateJDBCTableException(" Doesn't contain primary key");
            } else if (tableColumnValues.get(primaryKeyColumns[columnIncrementor]).isEmpty()) {
                throw new PopulateJDBCTableException(" Having empty primary key");
            } else {
                // Values are used exactly as read, already trimmed by getTagToMap.
                primaryKeyColumnsValue[columnIncrementor] =
                        tableColumnValues.get(primaryKeyColumns[columnIncrementor]);
            }
        }
        return primaryKeyColumnsValue;
    }

    /**
     * Splits a comma-separated column list; a null key gives null, and an empty key gives a single
     * empty string.
     */
    private static String[] getColumns(String key){
        String[] result = null;
        if (key != null){
            // The limit of -1 keeps trailing empty parts, e.g. "ID," gives {"ID",""}.
            result = key.split(",", -1);
        }
        return result;
    }

    /**
     * Builds the key match for an update. Example on MS_SQL with keys {ID, CODE} and values
     * {"1","X"}: "  WHERE  [ID] =  '1' and [CODE] =  'X'".
     */
    private static final String buildWhereConditionForUpdateQueryString(JDBCDatabaseType databaseType, String[] primaryKeyColumns, String[] primaryKeyColumnsValue) {
        String columnFrontEnclosingString = getColumnEnclosingFrontChar(databaseType);
        String columnBackEnclosingString = getColumnEnclosingRearChar(databaseType);

        // Starts with its own WHERE keyword, so callers append the result directly after the SET
        // list.
        StringBuilder queryString = new StringBuilder("  WHERE  ");
        for (int columnIncrementor = 0; columnIncrementor <= primaryKeyColumns.length - 1;
             columnIncrementor++) {

            if (!containsMaliciousCharacter(primaryKeyColumns[columnIncrementor])){
                //Handle quotes
                String primaryKeyColumnValue = handleQuotes(primaryKeyColumnsValue[columnIncrementor]);
                // Each key value is quoted and has its single quotes doubled by handleQuotes.
                queryString.append(
                    columnFrontEnclosingString + primaryKeyColumns[columnIncrementor] + columnBackEnclosingString +
                    SQL_EQUALITY + " '" + primaryKeyColumnValue + "'");
            }
            // " and " goes between conditions only, never after the last one.
            if (columnIncrementor != primaryKeyColumns.length - 1) {
                queryString.append(AND);
            }
        }
        return queryString.toString();
    }

    /**
     * Example: {"ID","CODE"} gives " PRIMARY KEY(ID,CODE)"; column names are not enclosed in
     * brackets or quotes here.
     */
    private static String buildPrimaryConstraintforCreateQueryString(String[] primaryKeyColumns) {

        // The leading space separates the constraint from the preceding " , " in
        // buildCreateTableQuery.
        StringBuilder queryString = new StringBuilder(" " + PRIMARY_KEY + SQL_OPEN_GROUPING);
        for (int columnIncrementor = 0; columnIncrementor <= primaryKeyColumns.length - 1;
             columnIncrementor++) {
            queryString.append(primaryKeyColumns[columnIncrementor]);
            if (columnIncrementor != primaryKeyColumns.length - 1) {
                queryString.append(",");
            }
        }
        queryString.append(")");
        return queryString.toString();
    }

    /**
     * Builds CREATE TABLE from the fields in document order. Example on MS_SQL, ID {int, identity
     * yes, start 1, step 1, allownull "not null", length ""} and NAME {nvarchar, length 50,
     * allownull "null"}, key ID: "CREATE TABLE T ([ID] int IDENTITY(1,1) not null,[NAME]
     * nvarchar(50) null ,  PRIMARY KEY(ID))".
     */
    private static String buildCreateTableQuery(JDBCDatabaseType databaseType, String tableName, Map<String, Map<String, String>> tableInfo, String[] primaryKeyColumns) {

        String columnFrontEnclosingString = getColumnEnclosingFrontChar(databaseType);
        String columnBackEnclosingString = getColumnEnclosingRearChar(databaseType);
        StringBuilder strCreate = new StringBuilder();

        if (!containsMaliciousCharacter(tableName)) {
        strCreate.append(CREATE_TABLE + " " + tableName + " (");
        // The primary key constraint and the closing parenthesis are added after the last field,
        // found by comparing processedColumn with this count.
        int noOfColumn = tableInfo.size();
        int processedColumn = 0;
        @SuppressWarnings("unchecked")
        Iterator<Map.Entry<String,Map<String,String>>> iterator = tableInfo.entrySet().iterator();
        while (iterator.hasNext()){
                Map.Entry pairs = (Map.Entry)iterator.next();
                String key = (String)pairs.getKey();
                Map<String,String> columnDataTypeAttr = tableInfo.get(key);
                // All attribute lookups come from the same field map; every field needs datatype
                // and length attributes, and length may be empty.
                String dataType = columnDataTypeAttr.get(DATATYPE_ATTR_TAG);
                Map<String,String> columnAllowNullAttr = tableInfo.get(key);
                // allownull is written verbatim; when it is absent, string concatenation writes
                // the word "null".
                String allowNull = columnAllowNullAttr.get(ALLOW_NULL_ATTR_TAG);
                Map<String,String> columnSizeAttr = tableInfo.get(key);
                // A missing length attribute leaves size null, and size.isEmpty below then throws
                // NullPointerException.
                String size = columnSizeAttr.get(LENGTH_ATTR_TAG);
                Map<String,String> isIdentityAttr = tableInfo.get(key);
                // identity is compared ignoring case here, so "YES" also enables the IDENTITY
                // clause.
                String identity = isIdentityAttr.get(IDENTITY_ATTR_TAG);
                String identityStart = "";
                String identityIncrement = "";
                // Start and increment are read only for identity fields; for all others both stay
                // "" and no IDENTITY clause is written.
                if(identity!= null && identity.equalsIgnoreCase(MSSQL_IS_IDENTITY_PROPERTY_YES))
                {
                Map<String,String> identityStartAttr = tableInfo.get(key);
                identityStart = identityStartAttr.get(IDENTITY_START_ATTR_TAG);
                Map<String,String> identityIncrementAttr = tableInfo.get(key);
                identityIncrement = identityIncrementAttr.get(IDENTITY_INCREMENT_ATTR_TAG);
                }

                // A field without a datatype stops the build, naming the field.
                if (dataType == null)
                {
                throw new PopulateJDBCTableException("Invalid field attributes for : "+ pairs.getKey());
                }

                String columnName = pairs.getKey().toString();
                if (!containsMaliciousCharacter(columnName)){
                    strCreate.append(columnFrontEnclosingString + columnName + columnBackEnclosingString + " " + dataType);
                    // An empty length writes the bare type, e.g. "int"; a non-empty one appends it
                    // in parentheses, e.g. "nvarchar(50)".
                    if (!size.isEmpty()){
                    strCreate.append("("+size+")");
                    }
                    // IDENTITY(start,increment) needs both values non-empty; a blank start or
                    // increment drops the clause without error.
                    if(identity!= null && identity.equalsIgnoreCase(MSSQL_IS_IDENTITY_PROPERTY_YES) && !identityStart.isEmpty() && !identityIncrement.isEmpty()){
                    strCreate.append(" IDENTITY(" +identityStart+","+identityIncrement+")" );
                    }
                    // The null clause always follows the type and any IDENTITY clause, so it is
                    // the last part of each column definition.
                    strCreate.append(" " + allowNull);
                    // Only after the last field are the primary key constraint and the closing
                    // parenthesis appended.
                    if(processedColumn == noOfColumn-1) {
                    strCreate.append(" , " + buildPrimaryConstraintforCreateQueryString(primaryKeyColumns));
                     strCreate.append(")");
                    }
                    else {
                    strCreate.append(",");
                    }
                    processedColumn++;
                }
        }
        }
        return strCreate.toString();
    }

    //method for handling quotes occured in the string.
    private static String handleQuotes(String string){
         // Null and empty strings are returned unchanged.
         if (string != null && !string.isEmpty() && string.contains("'")){
          // Each single quote is doubled, e.g. O'Neil becomes O''Neil, so the value stays inside
          // one quoted SQL literal.
          string = string.replaceAll("\'","\'\'");
         }
        return string;
    }

    //Build Index Query
    private static List<String> buildIndexQuery(Connection connection,Map<String,Map<String,String>> indexInfo,String tableName,Map<String, Map<String, String>> tableinfo) {
        // Builds one CREATE INDEX per index element whose name does not exist yet. Example: <index
        // name="IX_CODE">CODE</index> on table T gives "CREATE INDEX IX_CODE ON T(CODE)".
        List<String> indexQueryList = new ArrayList<String>();
        StringBuilder strIndex = new StringBuilder();
        @SuppressWarnings("unchecked")
        Iterator<Map.Entry<String, Map<String, String>>> iterator = indexInfo.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry pairs = (Map.Entry) iterator.next();
            String key = (String) pairs.getKey();
            Map<String, String> nameAttr = indexInfo.get(key);
            // A missing name attribute leaves name null, and the isEmpty test below then throws
            // NullPointerException.
            String name = nameAttr.get(NAME_TAG);

            // The indexed column must be a declared field and the name non-empty; otherwise the
            // whole index step fails with an exception.
            if (tableinfo.containsKey(key) && !name.isEmpty()){
            // An existing index with this name is skipped, so reruns do not try to create it
            // again.
            if (!isIndexExist(connection,tableName, name) && !containsMaliciousCharacter(tableName)){
            strIndex.append(CREATE_INDEX+" ");
            // Index and column names are written without brackets or quotes.
            strIndex.append(name + " " + ON + " "+ tableName + "(" + pairs.getKey() + ")");
            indexQueryList.add(strIndex.toString());
            strIndex.delete(0, strIndex.length());
                }
            } else {
            // Raised for an undeclared column or a blank name attribute.
            throw new PopulateJDBCTableException("Index column/name is not available");
            }
         }
        return indexQueryList;
    }



    //Checks if  the data present in table or not?
    public static boolean checkRecord(Connection connection, String tableName, String[] columnName, String[] columnValue) {

        // Looks for a row with the given key values. For table T with keys {ID, CODE} and values
        // {"1","X"} on MS_SQL it runs, spacing aside, SELECT [ID] FROM T WHERE [ID] = '1' and
        // [CODE] = 'X'.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);

        String columnFrontEnclosingString = getColumnEnclosingFrontChar(databaseType);
        String columnBackEnclosingString = getColumnEnclosingRearChar(databaseType);

        boolean exist = false;
        Statement statement = null;
        ResultSet resultSet = null;

        StringBuilder queryString = new StringBuilder();
        // Only the first key column is selected, since the test needs only to know whether any row
        // matches.
        if (!containsMaliciousCharacter(tableName)) {
            queryString.append(
                SELECT + " " + columnFrontEnclosingString + columnName[0] + columnBackEnclosingString + " " +
                FROM + " " + tableName + " " + WHERE + " ");
        }

        // columnValue must be at least as long as columnName; values pair with names by index.
        for (int columnIncrementor = 0; columnIncrementor <= columnName.length - 1;
             columnIncrementor++) {

                // All values are compared as quoted strings, with quotes doubled by handleQuotes.
                if (!containsMaliciousCharacter(columnName[columnIncrementor])){
                    queryString.append(columnFrontEnclosingString + columnName[columnIncrementor] +
                                       columnBackEnclosingString + SQL_EQUALITY + "\'" +
                                       handleQuotes(columnValue[columnIncrementor]) + "\'");
                }

            // " and " joins conditions, never trailing the last one.
            if (columnIncrementor != columnName.length - 1) {
                queryString.append(" " + AND + " ");
            }
            }
        try {
            // Nested finally blocks close the result set and then the statement, even when next()
            // or the query fails.
            statement = connection.createStatement();
            try {
                resultSet = getResulSetFromQuery(statement, queryString.toString());
                try {
                    // True when at least one row matches; further rows are not read.
                    exist = resultSet.next();
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        }catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in checking record." +
                                                 ex.getMessage());
        }
        return exist;
    }

    //Execute Query
    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection because query string is builded after checking the Malicious Character")
    private static int executeQuery(Connection connection, String query) {
        // Starts at 1 and is replaced by executeUpdate's count: rows changed for DML, 0 for DDL.
        int status = 1;
        PreparedStatement statement = null;
        try {
            // The query text is used as built; the statement has no parameters.
            statement = connection.prepareStatement(query);
            try {
                // The statement is closed in the inner finally whether executeUpdate succeeds or
                // throws.
                status = statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            // The failing SQL text is included in the message, followed by the driver's own
            // message on a new line.
            throw new PopulateJDBCTableException("Error in Creating :" + query + "\n" +
                                                 ex.getMessage());
        } finally {
            statement = null;
        }
        return status;
    }

    //Execute list of Querys
    private static int executeQueryList(Connection connection, List<String> queryList) {
        // Collects a line per statement, so one final exception can report successes and failures
        // together.
        StringBuilder recordsInfoString = new StringBuilder();
        int invalidRecords = 0;

        int rowCount = 0;
        Iterator<String> iterator = queryList.iterator();
        while (iterator.hasNext()) {
            String query = iterator.next();
            try {
                // rowCount is incremented before running, so messages use 1-based positions that
                // match the record order.
                rowCount++;
                int result = executeQuery(connection, query);
                // Only a count of exactly 1 is logged as success; other counts are neither logged
                // nor treated as failures.
                if (result == 1) {
                    recordsInfoString.append("Successfully Inserted/Updated Record:" +
                                             rowCount + "\n");
                }
            } catch (PopulateJDBCTableException ex) {
                // A failing statement does not stop the loop; the remaining statements still run.
                invalidRecords++;
                recordsInfoString.append("Error in Record:" + rowCount + "\n" + ex.getMessage());
            }
        }
        // Any failure makes the whole call throw after all statements ran, with the count and the
        // collected messages.
        if (invalidRecords != 0) {
            throw new PopulateJDBCTableException("Doesn't insert/update " + invalidRecords +
                                                 " record(s)\n" +
                                                 recordsInfoString.toString());
        }
        // Returns the number of statements attempted, which on success equals the number of
        // records.
        return rowCount;
    }




    //Checks whether the table exists in the database.
    public static boolean isTableExist(Connection connection, String tableName) {
        // True when the database reports at least one table matching the name, in any catalog and
        // schema, because both are passed as null.
        boolean exist = false;
        ResultSet resultSet = null;
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // JDBC treats the name as a pattern in which '_' and '%' are wildcards, so such
            // characters can match other table names too.
            resultSet = databaseMetaData.getTables(null, null, tableName, null);

            try {
                // Only the first row is checked; closing happens in finally even if next() throws.
                exist = resultSet.next();
            } finally {
                try {
                    resultSet.close();
                } finally {
                resultSet = null;
                }
            }

        } catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in checking Table." + ex.getMessage());
        }
        return exist;
    }



     // XML Table columns and  fields available in Table
    private static boolean isTableColumnsExist(Connection connection, String tableName,Map<String, Map<String, String>> tableInfo) {

        // Checks that the existing table has exactly the XML fields with compatible types; a
        // column known to the database but missing from the XML ends up as NullPointerException,
        // reported below as a mismatch.
        int columnCount = 0;
        int columnLength = tableInfo.size();
        boolean allColumnsAvailable = false;
        Statement statement = null;
        ResultSet resultSet = null;
        String columnName = null;
        ResultSet rsColumns = null;
        String dataType = null;
        String dataTypeSize = null;
        // The database type is needed by isValidColumn for its type aliases; it is read before the
        // try, so its errors are not rewrapped here.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);

        try {
            if (!containsMaliciousCharacter(tableName)) {
                statement = connection.createStatement();
                // "SELECT * FROM T" is run only to read the column count from its metadata; no
                // rows are read.
                String query = SELECT + ALL_FIELDS + FROM + " " + tableName;
                try {
                    resultSet = getResulSetFromQuery(statement, query);

                    try {
                        ResultSetMetaData rsMetaData = resultSet.getMetaData();
                        columnCount = rsMetaData.getColumnCount();
                        // The number of columns must equal the number of fields declared in the
                        // XML.
                        if (columnCount != columnLength) {
                            throw new PopulateJDBCTableException(
                                "Table Columns does not match with Xml fields");
                        }

                        DatabaseMetaData meta = connection.getMetaData();
                        // Column details come from DatabaseMetaData, using the same name pattern
                        // rules as isTableExist.
                        rsColumns = meta.getColumns(null, null, tableName, null);
                        while (rsColumns.next()) {
                            columnName =
                                    rsColumns.getString(COLUMN_NAME); //getting table column name from DB
                            String columnType = rsColumns.getString(TYPE_NAME); //getting table column type from DB
                            int size = rsColumns.getInt(COLUMN_SIZE); //getting table column size from DB

                            // The database column name must equal a field name exactly, case
                            // included, or get returns null.
                            Map<String, String> columnDataTypeAttr =
                                tableInfo.get(columnName); //getting datatype from xml
                            dataType = columnDataTypeAttr.get(DATATYPE_ATTR_TAG);

                            Map<String, String> columnSizeAttr =
                                tableInfo.get(columnName); //getting column size from string
                            dataTypeSize = columnSizeAttr.get(LENGTH_ATTR_TAG);


                            // Each column overwrites the result, so the value returned is that of
                            // the last column; most mismatches throw inside isValidColumn instead.
                            allColumnsAvailable = isValidColumn(dataType, dataTypeSize, databaseType, columnName, columnType,
                            size);
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            }
        } catch (SQLException ex) {
            // Driver errors while reading the table or its metadata are rewrapped with the driver
            // message.
            throw new PopulateJDBCTableException("Error in checking Table columns." +
                                                 ex.getMessage());
        } catch (NullPointerException ex) {
            // A database column missing from the field map lands here through the null lookup.
            throw new PopulateJDBCTableException("Table columns in xml doesn't match with DB." + ex.getMessage());
        }
        return allColumnsAvailable;
    }


    /**
     * Compares one declared field with one database column. Type names equal ignoring case pass,
     * with char also needing an equal length, e.g. length "10" and size 10. The known aliases
     * follow; any other type pair throws.
     */
    private static boolean isValidColumn(String dataType, String dataTypeSize, JDBCDatabaseType databaseType, String columnName, String columnType, int size) {

        boolean columnAvailable = false;
        // Both datatype and length attributes are required even for types without a length, so
        // length="" is needed for them.
        if (dataType == null || dataTypeSize == null){
            throw new PopulateJDBCTableException("Invalid field attributes for : "+ columnName);
        } else if (dataType.compareToIgnoreCase(columnType) == 0) {
                    // The length check runs only when the XML datatype is exactly lowercase
                    // "char"; "CHAR" passes on the name alone.
                    if (dataType.equals(CHAR)) {
                        int colTypeSize = Integer.parseInt(dataTypeSize);
                        if (colTypeSize == size) {
                            columnAvailable = true;
                        } else {
                            throw new PopulateJDBCTableException(columnName + "-" +
                                    columnType + "-" + size + "-Column data type size does not match");
                        }
                    } else {
                        columnAvailable = true;
                    }
                } else if ((databaseType == JDBCDatabaseType.PERVASIVE) && dataType.equals(FLOAT)) {
                    // On PERVASIVE a field declared float matches a column reported as DOUBLE; any
                    // other column type returns false rather than throwing.
                    if (columnType.equalsIgnoreCase(DOUBLE)) {
                        columnAvailable = true;
                    }
                } else if ((databaseType == JDBCDatabaseType.MS_SQL) && dataType.equals(NVARCHAR)) {
                    // On MS_SQL a field declared nvarchar also matches a column reported as ntext.
                    if (columnType.equalsIgnoreCase(NTEXT)) {
                        columnAvailable = true;
                    }
                } else if ((databaseType == JDBCDatabaseType.MS_SQL) && dataType.equals(INT)) {
                    // On MS_SQL a field declared int also matches a column reported as "int
                    // identity".
                    if (columnType.equalsIgnoreCase(INT_IDENTITY)) {
                        columnAvailable = true;
                    }
                } else {
                    // Reached for any type pair not matched above; the message carries column
                    // name, database type and size.
                    throw new PopulateJDBCTableException(columnName + "-" +
                                                 columnType + "-Column data type does not match");
                }
        return columnAvailable;
    }

    //Foreign Key Table Column Exists
    private static boolean isForeignKeyTableColumnExists(Connection connection, String foreignkeyTableName, String foreignkeyColumnName, String primarykeyTableName, String primarykeyColumnName, Map<String, Map<String, String>> tableInfo) {

        // Checks that the referenced table and column exist and match the foreign key field's
        // declared type, returning true or throwing on a mismatch.
        Statement statement = null;
        ResultSet resultSet = null;
        boolean columnAvailable = false;
        try {
            // Both referenced names are checked by containsMaliciousCharacter, which throws rather
            // than returning true.
            if (!containsMaliciousCharacter(primarykeyTableName) && !containsMaliciousCharacter(primarykeyColumnName)){
            statement = connection.createStatement();
            // Selects the referenced column from the referenced table only to read its metadata;
            // no rows are read.
            String query = SELECT + " " + primarykeyColumnName + " " + FROM + " " +primarykeyTableName;
            try {
                resultSet = getResulSetFromQuery(statement, query);
                try {
                    ResultSetMetaData rsMetaData = resultSet.getMetaData();
                    // findColumn throws SQLException when the column is absent, which the catch
                    // reports as a missing table.
                    int colIndex = resultSet.findColumn(primarykeyColumnName);
                    String primaryKeyColumnType = rsMetaData.getColumnTypeName(colIndex);
                    // The display size stands in for the declared length when comparing char
                    // columns.
                    int primaryKeyColumnSize = rsMetaData.getColumnDisplaySize(colIndex);


                    // The foreign key column is known to be a declared field, because
                    // buildForeignKeyQueryAndExecute checked it first.
                    Map<String, String> columnDataTypeAttr =
                        tableInfo.get(foreignkeyColumnName); //getting datatype from xml file
                    String foreignKeyColumnDataType = columnDataTypeAttr.get(DATATYPE_ATTR_TAG);

                    Map<String, String> columnSizeAttr =
                                tableInfo.get(foreignkeyColumnName); //getting column size from string
                    String foreignKeyColumnSize = columnSizeAttr.get(LENGTH_ATTR_TAG);

                    // The referenced column's type comes from the database, the referencing
                    // column's from the XML, as checked in isValidForeignKey.
                    columnAvailable = isValidForeignKey(primaryKeyColumnType, primaryKeyColumnSize, foreignKeyColumnDataType, foreignKeyColumnSize);

                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
            }
        } catch (SQLException ex) {
            // Every SQLException here is reported as a missing referenced table, including a
            // missing column.
            throw new PopulateJDBCTableException("Table " + primarykeyTableName +
                                                 " doesn't exist : Foreign Key Doesn't create ");
        }
        return columnAvailable;
    }

    /**
     * Type names equal ignoring case pass; for char the XML length must equal the referenced
     * display size, e.g. "10" and 10. Any other type pair throws.
     */
    private static boolean isValidForeignKey(String primaryKeyColumnType, int primaryKeyColumnSize, String foreignKeyColumndataType, String foreignKeyColumnSize) {
        boolean columnAvailable = false;

        // Example: database "int" and XML "INT" pass; "int" and "bigint" throw.
        if (primaryKeyColumnType.compareToIgnoreCase(foreignKeyColumndataType) == 0) {
                // As in isValidColumn, only the exact lowercase "char" triggers the length
                // comparison.
                if (foreignKeyColumndataType.equals(CHAR)) {
                    int colTypeSize = Integer.parseInt(foreignKeyColumnSize);
                    if (colTypeSize == primaryKeyColumnSize)
                        columnAvailable = true;
                    else
                        throw new PopulateJDBCTableException("Column data type size does not match to create Foreign key");
                } else {
                    columnAvailable = true;
                }
        } else {
                // A type mismatch throws instead of returning false, so the caller sees only true
                // or an exception.
                throw new PopulateJDBCTableException("Column data type does not match to create Foreign key");
        }

        return columnAvailable;
    }

    //Checking the Primary key available or not

    private static boolean isPrimaryKeyExist(Connection connection, String tableName, String[] primaryKeyColumns) {
        // True when at least one of the table's primary key columns is in the XML list; not every
        // listed column has to be a key. Example: database key (ID) and XML "ID,CODE" gives true.
        boolean status = false;
        ResultSet resultSet = null;
        try {
            // Null catalog and schema let any schema's table of this name contribute its key
            // columns.
            resultSet = connection.getMetaData().getPrimaryKeys(null, null, tableName);

            try {
                // All key rows are read; status never goes back to false once a match is found.
                while (resultSet.next()) {
                    String columnName = resultSet.getString(COLUMN_NAME);
                    for (int i = 0; i <= primaryKeyColumns.length - 1; i++) {
                        // Names are compared exactly, case included, and without trimming.
                        if (columnName.equals(primaryKeyColumns[i])) {
                            status = true;
                        }
                    }
                }
            } finally {
                try {
                    resultSet.close();
                } finally {
                resultSet = null;
                }
            }

        } catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in checking Primary Key exist." +
                                                 ex.getMessage());
        }
        return status;
    }


    //Checking the Index available or not
    private static boolean isIndexExist(Connection connection, String tableName, String indexName){
        // Looks the index name up in the system catalog of the connected database with bound
        // parameters; table name and index name are passed as plain values.
        ResultSet resultSet = null;
        boolean indexExists = false;
        PreparedStatement pstmt = null;
        // Read before the try, so an unsupported or failed lookup is not rewrapped by the catch
        // below.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);

        try {
            // The MS_SQL query matches the index name within indexes belonging to the named table.
            if (databaseType == JDBCDatabaseType.MS_SQL) {
                String query = "select a.name as IndexName from sys.indexes a , sys.objects b where a.object_id = b.object_id and b.name = ? and a.name = ?";
                pstmt = connection.prepareStatement(query);

            } else if (databaseType == JDBCDatabaseType.PERVASIVE) {
                String query =
                    "select X$Field.Xe$Name as IndexName from X$File , X$Field where X$File.Xf$Id = X$Field.Xe$File and X$File.Xf$Name = ? and X$Field.Xe$Name = ?";
                pstmt = connection.prepareStatement(query);

            } else {
                // Any type other than MS_SQL or PERVASIVE is rejected before a statement is
                // prepared.
                throw new PopulateJDBCTableException("DatabaseType not supported");
            }
            try {
                // Parameter order follows the placeholders: table name first, index name second.
                pstmt.setString(1, tableName);
                pstmt.setString(2, indexName);
                resultSet = pstmt.executeQuery();
                try {
                    while (resultSet.next()) {
                        String name = resultSet.getString("IndexName");
                        // Both names are trimmed before comparing, so padding returned by the
                        // catalog does not prevent a match.
                        if (name.trim().equals(indexName.trim())) {
                            indexExists = true;
                        }
                    }
                } finally {
                    try {
                        resultSet.close();
                    } finally {
                    resultSet = null;
                    }
                }
            } finally {
                try {
                    pstmt.close();
                } finally {
                pstmt = null;
                }
            }
        } catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in checking Index exist." +
                                                 ex.getMessage());
        }
        return indexExists;
    }


    //Checking foreign key exist or not
    private static boolean isForeignKeyExist(Connection connection, String foreignkeyTableName, String foreignkeyColumnName, String primarykeyTableName, String primarykeyColumnName) throws PopulateJDBCTableException {

        // Returns true when the catalog of the connected database already holds a foreign key from
        // this table and column to the given table and column; all four names are bound as
        // parameters.
        boolean status = false;
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);

        try {
            // Each database has its own catalog query; both filter on all four names in their
            // WHERE clauses.
            if (databaseType == JDBCDatabaseType.MS_SQL) {
                String query =
                    "SELECT OBJECT_NAME(PARENT_OBJECT_ID) as foreignKeyTable, PT.NAME as foreignKeyCol,OBJECT_NAME(REFERENCED_OBJECT_ID) as primaryKeyTable, FT.NAME as primaryKeyCol FROM  sys.foreign_key_columns FKC , sys.columns PT , sys.columns FT where FKC.PARENT_OBJECT_ID = PT.OBJECT_ID AND FKC.PARENT_COLUMN_ID = PT.COLUMN_ID and FKC.REFERENCED_OBJECT_ID = FT.OBJECT_ID AND FKC.REFERENCED_COLUMN_ID = FT.COLUMN_ID and OBJECT_NAME(PARENT_OBJECT_ID) = ? and PT.NAME = ? and OBJECT_NAME(REFERENCED_OBJECT_ID) = ? and FT.NAME = ? ";
                pstmt = connection.prepareStatement(query);

            } else if (databaseType == JDBCDatabaseType.PERVASIVE) {
                String query =
                    "select fk.a,pfields.Xf$Name as primarykeyTableName  ,fk.b,pfields.Xe$Name as primarykeyColumnName,fk.c,ffields.Xf$Name as foreignKeyTable, fk.d ,ffields.Xe$Name as foreignkeyColumnName  from       (select r.Xr$Pid as a  ,pin.Xi$Field as b ,r.Xr$FId as c,fin.Xi$Field as d  from X$Relate r ,X$Index pin ,X$Index fin where r.Xr$Pid = pin.Xi$File  and r.Xr$index = pin.Xi$Number and r.Xr$FId = fin.Xi$File and r.Xr$FIndex = fin.Xi$Number) as fk,(select file.Xf$Id as fileid, file.Xf$Name  ,field.Xe$Id as fieldid,field.Xe$Name from X$File as file , X$Field as field where file.Xf$Id = field.Xe$File) as pfields,(select file.Xf$Id as fileid, file.Xf$Name ,field.Xe$Id as fieldid,field.Xe$Name from X$File as file , X$Field as field where file.Xf$Id = field.Xe$File) as ffields where fk.a = pfields.fileid and fk.b = pfields.fieldid  and fk.c = ffields.fileid and fk.d = ffields.fieldid and foreignKeyTable = ? and foreignkeyColumnName = ?  and primarykeyTableName = ? and primarykeyColumnName = ?";
                    pstmt = connection.prepareStatement(query);


            } else {
                throw new PopulateJDBCTableException("DatabaseType not supported");
            }
            try {
                // Parameter order matches both queries: referencing table, referencing column,
                // referenced table, referenced column.
                pstmt.setString(1, foreignkeyTableName);
                pstmt.setString(2, foreignkeyColumnName);
                pstmt.setString(3, primarykeyTableName);
                pstmt.setString(4, primarykeyColumnName);
                resultSet = pstmt.executeQuery();
                try {
                    while (resultSet.next()) {
                        String name = resultSet.getString("foreignKeyTable");
                        // Only the referencing table name is compared again, trimmed on the
                        // catalog side; the other three names are already matched by the query.
                        if (name.trim().equals(foreignkeyTableName)) {
                            status = true;
                        }
                    }
                } finally {
                    try {
                        resultSet.close();
                    } finally {
                    resultSet = null;
                    }
                }
            } finally {
                try {
                    pstmt.close();
                } finally {
                pstmt = null;
                }
            }
        } catch (SQLException ex) {
            throw new PopulateJDBCTableException("Error in checking Foreign Key existance." +
                                                 ex.getMessage());
        }
        return status;
    }

    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE", justification="less possibilities for SQL Injection because query string is builded after checking the Malicious character")
    public static ResultSet getResulSetFromQuery(Statement statement,
                                                 String query) throws SQLException{
        // Runs a query on an open statement; the caller closes both the statement and the returned
        // result set.
        ResultSet resultSet = null;
        try {
        resultSet = statement.executeQuery(query);
        } catch (SQLException ex) {
        // The new exception carries only the combined message, not the original SQL state, error
        // code or cause.
        throw new SQLException("Error in executing the query."+ex.getMessage());
        }
        return resultSet;
    }


    //Drop table if there is an error in further processing of creating table.
    private static String dropCreatedTableHavingError(Connection connection, String tableName) {
        // Returns a note for the final error message: on MS_SQL the table is dropped if it exists,
        // on PERVASIVE it is left in place with an explanation, and for other types the note stays
        // empty.
        String msg ="";
        // Read outside the try, so a failure here is reported as a connection error, not as a drop
        // problem.
        JDBCDatabaseType databaseType = getDatabaseTypeFromConnection(connection);
        try{
            // Only MS_SQL tables are actually dropped.
            if (databaseType == JDBCDatabaseType.MS_SQL){
                if(isTableExist(connection,tableName)){
                    if(!containsMaliciousCharacter(tableName)){
                    String query = DROP_TABLE + tableName;
                    executeQuery(connection,query);
                    msg = "Table Dropped due to errors in further processing of table info ";
                    }
                }
            }else if(databaseType == JDBCDatabaseType.PERVASIVE){
              // The PERVASIVE branch never drops the table; it only explains why, and only when
              // the table exists.
              if(isTableExist(connection,tableName)){
                  //Pervasive reports the table as in use, so it is not dropped.
                  msg = "Table is not dropped, because Pervasive sql shows the error [LNA][Pervasive][ODBC Engine Interface][Data Record Manager]Table is in use, cannot perform operation.";
              }
            }
        } catch (PopulateJDBCTableException ex) {
            // A drop failure wraps the original message with a prefix and replaces the error being
            // reported by the caller.
            throw new PopulateJDBCTableException("Problem in dropping " + ex.getMessage());
        }
        return msg;
    }

    //Checking Malicious String
    public static boolean containsMaliciousCharacter(String sqlToken){
    // Rejects any token containing a single quote, "--" or ";" by throwing, e.g. "O'Neil" throws.
    // It never returns true, so the negated checks at its call sites either let the code run or
    // end it with this exception. A null token throws NullPointerException.
    if (sqlToken.contains("'") || sqlToken.contains("--") || sqlToken.contains(";")){
        throw new PopulateJDBCTableException("String contains Malicious characters");
    }
    // Reached only when none of the three sequences was found.
    return false;
    }

/*****************************************************       **********************************************************/
/*******************************Methods for building Metadata from this resource kind.********************************/

    /**
     * Adds to the type definition for this resource kind to the parent element.
     *
     * @param schema
     *            The parent element.
     * @param kindName
     * 		name associated to the container structure within the base set element.
     * @return The property elements at the top level of the type definition.
     */
	public static Element addTypeToSchema(Element schema, String kindName) {
		// Create the type.
		Document docSchema = schema.getOwnerDocument();
		// Example: kindName "orders" gives a complexType named "orders--type".
		String typeName = kindName + "--type";
		Element elemType = docSchema.createElement("xs:complexType");
		elemType.setAttribute("name", typeName);
		// The new type is appended as the last child of the schema element.
		schema.appendChild(elemType);

		// Create the all, which holds the property
		// definitions/references
		Element elemProperties = docSchema.createElement("xs:all");
		// Properties go into the returned xs:all element, so callers append to it rather than to
		// the type.
		elemType.appendChild(elemProperties);
		return elemProperties;
	}

    /**
     * Appends this resource kind to parent schema element.
     *
     * @param schema The parent element to add this kind to.
     * @param resourceKind The ResourceKindType to be added to Schema.
     */
    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    public static void appendSchema(Element schema, JDBCResourceKind resourceKind) {
        // Writes the kind's element and list element, then a type with one xs:element per field,
        // in field order.
        String kindName = resourceKind.getName();
        // Append the model pieces.
        new JDBCKindElement().addToSchema(schema, resourceKind);
        // The list element is built from the kind name alone.
        new JDBCKindListElement(kindName).addToSchema(schema);
        // Field properties are appended to the xs:all element returned here, not to the schema.
        Element elemAll = addTypeToSchema(schema, kindName);
        // Fields are addressed by 0-based index from 0 to count - 1 in the loop below.
        int count = resourceKind.getResourceKindFieldsCount();

        for (int i = 0; i < count; i++) {
        // All properties belong to the same owner document as the xs:all element they are appended
        // to.
        Document docSchema = elemAll.getOwnerDocument();
        Element elemProperty = docSchema.createElement("xs:element");
            try {
                String name = resourceKind.getFieldSchemaName(i);
                elemProperty.setAttribute("name", name);
                elemProperty.setAttribute("sme:label", name);
                // Identity fields are marked read-only; all others are writable.
                elemProperty.setAttribute("sme:isReadOnly", resourceKind.getFieldSchemaIdentity(i) ? "true" : "false");
                // The field type is mapped through fieldTypeToXSDType, so unknown field types end
                // up as xs:string.
                elemProperty.setAttribute("type", fieldTypeToXSDType(resourceKind.getFieldSchemaType(i)));
            } catch (DOMException dome) {
                // DOM errors while setting attributes are rethrown wrapped in
                // MalformedURLException.
                throw new MalformedURLException(dome);
            }
            elemAll.appendChild(elemProperty);
        }
    }

    /**
     * Return the Index of the specified column.
     *
     * @param resultSetMetaData The metadata to use for finding the index.
     * @param columnName The column name to use to find the index.
     *
     * @return -1 if column is not found; otherwise 1-based column index.
     */
    private static int getColumnIndex(ResultSetMetaData resultSetMetaData, String columnName) {
        // Finds the 1-based position of a column by exact, case-sensitive name. Example: metadata
        // columns ID, NAME give 2 for "NAME" and -1 for "name".
        try {
            int columnCount = resultSetMetaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                // The first match wins if the metadata repeats a name.
                if (resultSetMetaData.getColumnName(i).equals(columnName)) {
                    return i;
                }
            }
            // -1 tells callers to skip the column instead of binding it.
            return -1;
        } catch (SQLException sqle) {
            // Metadata errors are rethrown wrapped in MalformedURLException.
            throw new MalformedURLException(sqle);
        }
    }

    /**
     * Builds property element for a column of the resource kind.
     *
     * @param elemSchema The resource's schema element.
     * @param elemAll The resource's element.
     * @param columnIndex The 1-based column index.
     */

    static void appendJDBCTableFieldElemProperty(Element elemSchema, Element elemAll, int columnIndex, JDBCResourceKind resourceKind)
    {
        // Create the element for the column:
		Document docSchema = elemAll.getOwnerDocument();
		// The property name and type come from the resource kind's field list, not from database
		// metadata.
		Element elemProperty = docSchema.createElement("xs:element");
		try {
			elemProperty.setAttribute("name", resourceKind.getFieldSchemaName(columnIndex-1)); //Used columnIndex-1 because FIRST index of column array is 0 in this resourceKind and 1 in the schema.
			elemProperty.setAttribute("type", fieldTypeToXSDType(resourceKind.getFieldSchemaType(columnIndex-1)));
		} catch (DOMException dome) {
			throw new MalformedURLException(dome);
		}

		elemAll.appendChild(elemProperty);
    }

    /**
     * Builds property element for a column in resultset metadata.
     *
     * @param elemSchema The resource's schema element.
     * @param elemAll The resource's element.
     * @param columnIndex The 1-based column index.
     * @param resultSetMetaData The metadata to interrogate.
     */
    static void appendJDBCTableFieldElemProperty(Element elemSchema, Element elemAll, int columnIndex, ResultSetMetaData resultSetMetaData, JDBCResourceKind resourceKind) {

        // Create the element for the column:
        Document docSchema = elemAll.getOwnerDocument();
        // Name and label come from the result set metadata for the given 1-based column, the type
        // from setTypeAndRelatedAttributes.
        Element elemProperty = docSchema.createElement("xs:element");

        try {
            // getColumnName and getColumnLabel can differ, for instance when the query gives the
            // column an alias.
            elemProperty.setAttribute("name", resultSetMetaData.getColumnName(columnIndex));
            elemProperty.setAttribute("sme:label", resultSetMetaData.getColumnLabel(columnIndex));
            elemProperty.setAttribute("sme:isReadOnly", XMLBoolean.of(resultSetMetaData.isReadOnly(columnIndex)));
        } catch (DOMException dome) {
            throw new MalformedURLException(dome);
        } catch (SQLException sqle) {
            throw new MalformedURLException(sqle);
        }

        // Also sets nillable for DATE columns and the read-only flag again.
        setTypeAndRelatedAttributes(elemProperty, resultSetMetaData, columnIndex, resourceKind);

        elemAll.appendChild(elemProperty);
    }

    /*
     * Sets the type and other related attributes for a given column in resultSetMetaData.
     * The related attributes include isReadOnly and nillable.
     * A boolean field type in the resource kind's metadata overrides the SQL type of the column.
     */
    private static void setTypeAndRelatedAttributes(Element elemProperty, ResultSetMetaData resultSetMetaData, int columnIndex, JDBCResourceKind resourceKind) {

        try {

            // Starts from the database type; only a BOOLEAN field type in the resource kind
            // replaces it.
            int sqlType = resultSetMetaData.getColumnType(columnIndex);
            // The resource kind indexes fields from 0 while metadata columns start at 1, hence the
            // - 1.
            final FieldDataType fieldType = resourceKind.getFieldSchemaType(columnIndex - 1);

            // Example: a column stored as a bit or integer type but declared BOOLEAN in the kind
            // is published as xs:boolean.
            if (fieldType != null && fieldType.getSchemaDataType().equals(FieldDataType.BOOLEAN.getSchemaDataType())) {
                sqlType = Types.BOOLEAN ;
            }

            // Uses the possibly overridden type, while the nillable test below reads the original
            // column type from the metadata.
            elemProperty.setAttribute("type", sqlTypeToXSDType(sqlType));

            // Only DATE columns are marked nillable.
            if (resultSetMetaData.getColumnType(columnIndex) == Types.DATE) {
                elemProperty.setAttribute("nillable", "true");
            }

            elemProperty.setAttribute("sme:isReadOnly", XMLBoolean.of(resultSetMetaData.isReadOnly(columnIndex)));
        } catch (DOMException dome) {
            throw new MalformedURLException(dome);
        } catch (SQLException sqle) {
            throw new MalformedURLException(sqle);
        }

        try {
            if (resultSetMetaData.getColumnType(columnIndex) == Types.DATE)
            {
                elemProperty.setAttribute("nillable", "true");
            }
        } catch (DOMException dome) {
            throw new MalformedURLException(dome);
        } catch (SQLException sqle) {
            throw new MalformedURLException(sqle);
        }
    }

    /**
     * Converts the specified field schema type to an XML schema type.
     *
     * @param fieldType The field type.
     */
    static String fieldTypeToXSDType(FieldDataType fieldType) {
        // Compares schema data type names rather than enum identity; a null fieldType throws
        // NullPointerException.
        if ( fieldType.getSchemaDataType().equals(FieldDataType.BINARY.getSchemaDataType())) {
            return "xs:base64Binary";
        } else  if( fieldType.getSchemaDataType().equals(FieldDataType.INTEGER.getSchemaDataType())) {
            // INTEGER and BIT both map to xs:integer.
            return "xs:integer";
        } else if ( fieldType.getSchemaDataType().equals(FieldDataType.BIT.getSchemaDataType())) {
            return "xs:integer";
        }else if ( fieldType.getSchemaDataType().equals(FieldDataType.BOOLEAN.getSchemaDataType())) {
            return "xs:boolean";
        }else {
            // Every other field type, including any new one, maps to xs:string.
            return "xs:string";
        }
    }


    /**
     * Converts the specified SQL type to an XML schema type.
     *
     * @param sqlType The column type.
     */
    static String sqlTypeToXSDType(int sqlType) {
        // Example: Types.BIGINT gives xs:integer, Types.DOUBLE xs:double.
        switch (sqlType) {
        case Types.BIGINT:
        case Types.INTEGER:
            return "xs:integer";
        case Types.BINARY:
            return "xs:base64Binary";
        case Types.DECIMAL:
            return "xs:decimal";
        case Types.DOUBLE:
            return "xs:double";
        case Types.BOOLEAN:
            return "xs:boolean";
        case Types.DATE:
            return "xs:date";
        }
        // Any type not listed, such as VARCHAR, TIMESTAMP or SMALLINT, is published as xs:string.
        return "xs:string";
    }

    /**
     * Gets the request's entry's record's resource element.
     *
     * @param request The SDataRequest.
     * @return The record node.
     */
    public static Node getEntryRecordNode(SDataRequest request) {
        // Null request, entry or resource payload each fail with a separate message before
        // anything is built.
        if (null == request) {
            throw new NullPointerException("The request was null in getEntryRecordNode.");
        }
        // The entry payload must be present; without it the request cannot carry a record.
        SDataRequestEntry entryPayload = request.getEntryPayload();
        if (null == entryPayload) {
            throw new IllegalArgumentException("The request did not contain an entry payload.");
        }
        SDataResourceElement resourceElement = entryPayload.getPayload();
        if (null == resourceElement) {
            throw new IllegalArgumentException("The request's entry did not contain a resource payload.");
        }
        // The payload is written into a fresh document so the record node has a parent element to
        // be read from.
        Document doc = XMLHelper.createDocument();
        Element payload = doc.createElement("sdata:payload");
        resourceElement.addToElement(doc, payload, null);
        // Returns the first node written under the payload element, which is the record element
        // itself.
        return payload.getFirstChild();
    }

    /**
     * Instantiates a new JDBC_Table record from the specified request node and writes it to the backend database.
     *
     * @return The statement for getting the inserted record.
     *
     * @param recordNode The payload to be interpreted.
     * @param jdbcTableName The name of the target JDBC table.
     * @param keyColumnNames The names of the key columns. The passed array must have at least one element having not null value.
     * @param customizedSelectAllFromClause A customized "SELECT ALL FROM" clause for returning the individual record.
     * Can be null, in which case query to return a record after its insertion will be generated internally.
     * @param resourceKind The associated resource kind.
     *
     * @throws SQLException if there's an error negotiating with the backend database.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    static PreparedStatement insertPayloadRecord(JDBCDatabaseType databaseType, Connection connection,
                                                 Node recordNode, String jdbcTableName, String[] keyColumnNames,
                                                 String customizedSelectAllFromClause, JDBCResourceKind resourceKind) throws SQLException {
        // Create select statement so we can collect meta data for the table:
        PreparedStatement metaDataCollector = createPreparedMetaDataCollectorStatement(connection, jdbcTableName);

        // Everything after preparing the metadata statement is inside try so that statement is
        // closed on every path; its metadata drives the column matching and value binding below.
        try {
            // Get the metadata for our JDBCTableName
            ResultSetMetaData jdbcTableMetaData = metaDataCollector.getMetaData();
            // Holds the class lock from payload processing through insert, commit and key
            // read-back, so these steps of two calls in the same class loader never interleave.
            synchronized (JDBCHelper.class) {
                // Payload children that are not table columns are dropped here; user ID injection,
                // when required, adds its column and counts it as a key value.
                RequestPayloadProcessedInfo processedInfo = processPayLoadColumns(recordNode, keyColumnNames, jdbcTableMetaData, jdbcTableName, resourceKind);

                // Count the number of key values given, and if they vary from the number of key columns,
                // a new filter for getting the inserted record needs to be dynamically created from the generated key(s).
                boolean hasAutoGeneratedKeys = processedInfo.getKeyColumnValueCount() < keyColumnNames.length;

                // Generated keys are assumed when fewer key values than key columns arrive, e.g.
                // key {ID} and a payload without ID gives 0 < 1.
                PreparedStatement prepareInsert = createPreparedInsertStatement(
                    databaseType,
                    connection,
                    jdbcTableName,
                    processedInfo.getColumnNamesForSql(),
                    processedInfo.getColumnDynamicParamsForPreparedSql(),
                    hasAutoGeneratedKeys,
                    keyColumnNames);

                // The insert statement is closed in the finally block on every path, including a
                // failed insert.
                try {
                    // Bind the values of the columns.
                    bindDynamicParamValues(jdbcTableMetaData, processedInfo.getColumnNames(), processedInfo.getColumnValues(), prepareInsert,true, keyColumnNames);
                    // Insert the record.
                    prepareInsert.executeUpdate();
                    // The explicit commit requires auto-commit to be off; JDBC raises SQLException
                    // for commit in auto-commit mode.
                    connection.commit();
                    // If the key(s) of the record are auto-generated, a new filter must be dynamically created from the generated key(s).
                    String keyValuesSqlFilter;
                    // Generated keys are read after the commit, from the same insert statement or,
                    // on PERVASIVE, by a separate query.
                    if (hasAutoGeneratedKeys) {
                        keyValuesSqlFilter = createFilterWithGeneratedKeys(databaseType, connection, jdbcTableMetaData, keyColumnNames, prepareInsert, jdbcTableName, resourceKind);
                    } else {
                        // With all key values supplied, the filter built from the payload is
                        // reused as is.
                        keyValuesSqlFilter = processedInfo.getKeyValuesSqlFilter();
                    }

                    // If the resource kind requires injection of user ID,
                    // restrict the filter to the records of the injected user ID.
                    if (resourceKind != null && resourceKind.requiresUserIdInjection()) {
                        // The user ID condition is added to the read-back filter, e.g. "(T.ID =
                        // 5)" becomes "(T.ID = 5) and  T.OWNER = 'u1' ".
                        String userIdField = resourceKind.getUserIDField();
                        String userIdValue = resourceKind.getUserIDForFilter();

                        // A blank field or value leaves the filter unchanged here, while
                        // processPayLoadColumns throws for the same case.
                        if (userIdField != null && !userIdField.trim().isEmpty() && userIdValue != null && !userIdValue.trim().isEmpty()) {
                            StringBuilder keyColumnConditionBuilder = new StringBuilder(keyValuesSqlFilter);
                            keyColumnConditionBuilder.append(" and ");
                            keyColumnConditionBuilder.append(" ");
                            keyColumnConditionBuilder.append(jdbcTableName);
                            keyColumnConditionBuilder.append(".");
                            keyColumnConditionBuilder.append(userIdField);
                            keyColumnConditionBuilder.append(" = '");
                            keyColumnConditionBuilder.append(handleQuotes(userIdValue));
                            keyColumnConditionBuilder.append("' ");
                            keyValuesSqlFilter = keyColumnConditionBuilder.toString();
                        }
                    }

                    // Create the query to get the inserted record.
                    String insertedRecordGetSqlQuery = createInsertedRecordGetSqlQuery(processedInfo, jdbcTableName, keyValuesSqlFilter, customizedSelectAllFromClause);
                    // Create the statement to get the inserted record.
                    return createPreparedResultRecordGetStatement(connection, insertedRecordGetSqlQuery);
                } finally {
                    // Close prepare of statement of insert
                    prepareInsert.close();
                }
            }
        } finally {
            // Close prepare of statement for metadata collector
            metaDataCollector.close();
        }
    }


    /**
     * Updates the record named by the payload's key values and returns an unexecuted statement
     * selecting the written columns of that row. All key values must be present, key columns are
     * not set, and zero rows changed is an error.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    static PreparedStatement updatePayloadRecord(Connection connection, Node recordNode, String jdbcTableName,
                                                 String[] keyColumnNames, String[] keyColumnValues, JDBCResourceKind resourceKind) throws SQLException {
        // Create select statement so we can collect meta data for the table:
        PreparedStatement metaDataCollector = createPreparedMetaDataCollectorStatement(connection, jdbcTableName);

        // The metadata statement is closed in the outer finally, after the update statement.
        try {
            // Get the metadata for our JDBCTableName
            ResultSetMetaData jdbcTableMetaData = metaDataCollector.getMetaData();

            // User ID injection, when required, adds its column as a SET column and counts it as a
            // key value.
            RequestPayloadProcessedInfo processedInfo =
                    processPayLoadColumns(recordNode, keyColumnNames, jdbcTableMetaData, jdbcTableName, resourceKind);

            // An update needs every key value; a missing one stops before any SQL runs.
            if (processedInfo.getKeyColumnValueCount() < keyColumnNames.length) {
                throw new IncompleteKeyInPayloadException(INCOMPLETE_KEY_FOR_UPDATE);
            }

            // SET takes every payload column except key columns; WHERE reuses the key filter from
            // the payload.
            PreparedStatement prepareUpdate = createPreparedUpdateStatement(connection, jdbcTableName, processedInfo.getColumnNames(),
                processedInfo.getKeyValuesSqlFilter(), keyColumnNames);

            try {
                // Bind the values of the columns.
                bindDynamicParamValues(jdbcTableMetaData, processedInfo.getColumnNames(), processedInfo.getColumnValues(), prepareUpdate, false, keyColumnNames);
                // Values are bound in the same order the SET list was built, with key columns
                // skipped by the same rule.
                int recordsAffectedCount = prepareUpdate.executeUpdate();
                // Commits before checking the count, as in insertPayloadRecord; auto-commit must
                // be off.
                connection.commit();

                // No matching row is reported as NoRecordsAffectedException after the commit.
                if (recordsAffectedCount < 1) {
                    throw new NoRecordsAffectedException(NO_RECORD_TO_UPDATE);
                }

                // Create the query to get the updated column of updated record.
                String updatedColumnsGetSqlQuery = createUpdatedColumnsGetSqlQuery(processedInfo, jdbcTableName);
                // Create the statement to get the updated columns of updated record.
                return createPreparedResultRecordGetStatement(connection, updatedColumnsGetSqlQuery);
            } finally {
                prepareUpdate.close();
            }
        } finally {
            metaDataCollector.close();
        }
    }

    /**
     * Creates a prepared select statement so we can collect metadata for the specified table.
     *
     * @param connection A connection to the target database.
     * @param jdbcTableName The name of the target JDBC table.
     *
     * @return Prepared select statement collect metadata for the specified table.
     *
     * @throws SQLException if there's an error negotiating with the backend database.
     */

    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    public static PreparedStatement createPreparedMetaDataCollectorStatement(Connection connection, String jdbcTableName) throws SQLException {
        // Builds "SELECT * FROM <table>" without running it; callers read column metadata from the
        // prepared statement.
        StringBuilder selectAllSqlBuilder = new StringBuilder();
        selectAllSqlBuilder.append("SELECT ");
        selectAllSqlBuilder.append(" * ");
        selectAllSqlBuilder.append(" FROM ");
        selectAllSqlBuilder.append(jdbcTableName);
        // The caller owns the returned statement and must close it; insert and update do so in
        // finally.
        return connection.prepareStatement(selectAllSqlBuilder.toString());
    }

    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    private static String createInsertedRecordGetSqlQuery(RequestPayloadProcessedInfo processedInfo,
                                                          String jdbcTableName, String keyValuesSqlFilter, String customizedSelectAllFromClause) {
        // Create query to get the inserted record.
        StringBuilder selectInsertedRecordSqlBuilder = new StringBuilder();
        // A custom select clause replaces "SELECT * FROM table"; either way the key filter is
        // appended after " WHERE ".
        if (null != customizedSelectAllFromClause && !customizedSelectAllFromClause.isEmpty()) {
            selectInsertedRecordSqlBuilder.append(customizedSelectAllFromClause);
        } else {
            selectInsertedRecordSqlBuilder.append("SELECT ");
            selectInsertedRecordSqlBuilder.append(" * ");
            selectInsertedRecordSqlBuilder.append(" FROM ");
            selectInsertedRecordSqlBuilder.append(jdbcTableName);
        }

        // The filter is inserted as text, e.g. "SELECT  *  FROM T WHERE (T.ID = 5)".
        selectInsertedRecordSqlBuilder.append(" WHERE ");
        selectInsertedRecordSqlBuilder.append(keyValuesSqlFilter);
        return selectInsertedRecordSqlBuilder.toString();
    }

    private static String createUpdatedColumnsGetSqlQuery(RequestPayloadProcessedInfo processedInfo,
                                                          String jdbcTableName) {
        // Create query to get the updated record.
        StringBuilder selectUpdatedColumnsSqlBuilder = new StringBuilder();
        // Example: columns "ID , NAME" and filter "(T.ID = 5)" give "SELECT ID , NAME FROM T WHERE
        // (T.ID = 5)".
        selectUpdatedColumnsSqlBuilder.append("SELECT ");
        // The select list is the payload column list, so only the written columns, plus any
        // injected user ID column, are returned.
        selectUpdatedColumnsSqlBuilder.append(processedInfo.getColumnNamesForSql());
        selectUpdatedColumnsSqlBuilder.append(" FROM ");
        selectUpdatedColumnsSqlBuilder.append(jdbcTableName);
        selectUpdatedColumnsSqlBuilder.append(" WHERE ");
        selectUpdatedColumnsSqlBuilder.append(processedInfo.getKeyValuesSqlFilter());
        return selectUpdatedColumnsSqlBuilder.toString();
    }

    /**
     * Prepares the read-back query as scrollable and read-only; the statement is not executed
     * here, and the caller runs and closes it.
     */
    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    private static PreparedStatement createPreparedResultRecordGetStatement(Connection connection,
                                                                            String recordGetQuery) throws SQLException {
        // Create the statement for getting the record.
        return connection.prepareStatement(recordGetQuery,ResultSet.TYPE_SCROLL_SENSITIVE,
                                                                               ResultSet.CONCUR_READ_ONLY);
    }

    private static void bindDynamicParamValues(ResultSetMetaData jdbcTableMetaData, List<String> columnNames,
                                               List<Object> columnValues, PreparedStatement prepareInsertOrUpdate,
                                               boolean isInsertStatement, String[] primaryKeyColumnNames) throws SQLException {
        // parameterIndex advances only when a value is bound, keeping values aligned with the '?'
        // placeholders.
        int parameterIndex = 1;
        int actualColumnCount = columnNames.size();
        for (int i = 0; i < actualColumnCount; i++) {
            boolean primaryKey = false;
            String columnName = columnNames.get(i);
            // For updates, a null entry among the key names marks every column as a key, matching
            // createPreparedUpdateStatement, so SET columns and bound values stay in step.
            for (String keyColumnName : primaryKeyColumnNames) {
                if (!isInsertStatement && (null == keyColumnName || keyColumnName.equals(columnName))) {
                    primaryKey = true;
                }
            }
            // Inserts bind every column; updates skip key columns, which are absent from SET.
            if(!primaryKey)
            {
                Object columnValue = columnValues.get(i);
                // Columns not found in the table metadata are skipped without using a parameter
                // slot.
                int columnIndex = getColumnIndex(jdbcTableMetaData, columnName);


                // Only columns present in the table metadata are bound.
                if (columnIndex != -1) {
                    // The column type is read from the table metadata, not from the payload.
                    if (jdbcTableMetaData.getColumnType(columnIndex) == Types.BINARY)
                    {
                        // Text for BINARY columns is passed through Base64.decode and bound as
                        // bytes.
                        prepareInsertOrUpdate.setBytes(parameterIndex, Base64.decode(columnValue.toString()));
                    }
                    else{
                        // Other values are bound as strings with the column's SQL type, leaving
                        // conversion to the driver.
                        prepareInsertOrUpdate.setObject(parameterIndex, columnValue.toString(), jdbcTableMetaData.getColumnType(columnIndex));
                    }
                    // Increments only after a successful bind, so a skipped column leaves the next
                    // value at the same index.
                    parameterIndex++;
                }
            }
        }
    }

    /**
     * Fills the insert template, e.g. table T, "ID , NAME" and " ?  ,  ? " give "insert into T (ID
     * , NAME) values( ?  ,  ? )". Key column names are requested as generated keys when needed,
     * except on PERVASIVE.
     */
    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    private static PreparedStatement createPreparedInsertStatement(
        JDBCDatabaseType databaseType,
        Connection connection,
        String jdbcTableName,
        String columnNamesForSql,
        String columnDynamicParamsForPreparedSql,
        boolean hasAutoGeneratedKeys,
        String[] keyColumnNames) throws SQLException {
        // Create sql insert string.
        String insertSqlExpression = SQL_INSERT_INTO;
        // String.replace swaps every "%1" occurrence, so a table name containing "%2" or "%3"
        // would be replaced again by the next steps.
        insertSqlExpression = insertSqlExpression.replace("%1", jdbcTableName);
        insertSqlExpression = insertSqlExpression.replace("%2", columnNamesForSql);
        insertSqlExpression = insertSqlExpression.replace("%3", columnDynamicParamsForPreparedSql);

        PreparedStatement prepareInsert;
        // PERVASIVE statements are prepared without key names, since createFilterWithGeneratedKeys
        // reads its key with SELECT @@IDENTITY instead.
        if (hasAutoGeneratedKeys && !databaseType.equals(JDBCDatabaseType.PERVASIVE)) {

            // The key column names tell the driver which generated values getGeneratedKeys should
            // return.
            prepareInsert = connection.prepareStatement(insertSqlExpression, keyColumnNames);
        } else {
            // Used when all keys were supplied, or on PERVASIVE.
            prepareInsert = connection.prepareStatement(insertSqlExpression);
        }
        return prepareInsert;
    }

    /**
     * Builds "update  T set ... where ..." with a '?' for each non-key column. Example: columns
     * [ID, NAME, CITY] with key ID give "NAME =  ?  , CITY =  ? ". Key columns never appear in
     * SET.
     */
    @SuppressWarnings("squid:S2077")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
	private static PreparedStatement createPreparedUpdateStatement(Connection connection, String jdbcTableName,
			List<String> columnNames, String whereExpression, String[] primaryKeyColumnNames) throws SQLException {
		// Create sql update string.
		String updateSqlExpression = SQL_UPDATE;
		// Only %1 is filled here; %2 and %3 are replaced after the SET list is built.
		updateSqlExpression = updateSqlExpression.replace("%1", jdbcTableName);
		// Dynamically add the columns for SQL expression i.e., %2 and %3
		int columnCount = columnNames.size();

		StringBuilder setString = new StringBuilder();
		// Column order and key skipping must match bindDynamicParamValues, which binds values by
		// the same rule.
		for (int i = 0; i < columnCount; i++) {
			String columnName = columnNames.get(i);
			boolean primaryKey = false;
			for (String keyColumnName : primaryKeyColumnNames) {
				// A null entry among the key names makes every column count as a key.
				if (null == keyColumnName || keyColumnName.equals(columnName)) {
					primaryKey = true;
				}
			}
			if (!primaryKey) {
				setString.append(columnName);
				setString.append(SQL_EQUALITY);
				setString.append(SQL_DYNAMIC_PARAMETER);
				// A separator follows each non-key column except the last in the list, so a key
				// column in last place leaves a trailing " , ".
				if (i != columnCount - 1) {
					setString.append(SQL_COLUMN_SEPERATOR);
				}
			}
		}
		// Delete the last occurence of ',' if present
		if (setString.charAt(setString.length() - 2) == ',') {
			// Removes the comma of a trailing " , ", leaving spaces; at least one non-key column
			// is needed, because an empty SET list makes charAt fail.
			setString.deleteCharAt(setString.length() - 2);

		}
		// The SET list replaces %2 and the key filter replaces %3; the filter is not prefixed here
		// because the template already has "where".
		updateSqlExpression = updateSqlExpression.replace("%2", setString.toString());
		// The filter comes from processPayLoadColumns, already built from the payload key values.
		updateSqlExpression = updateSqlExpression.replace("%3", whereExpression);

		PreparedStatement prepareUpdate;
		prepareUpdate = connection.prepareStatement(updateSqlExpression);
		return prepareUpdate;
	}

    /**
     * To process the columns in payload request.
     *
     * @param recordNode The recordNode.
     * @param keyColumnNames The names of the key columns. The passed array must have at least one element having not null value.
     * @param jdbcTableMetaData The ResultSetMetaData of target JDBC Table.
     * @param jdbcTableName The name of the modeled table.
     * @param resourceKind The associated resource kind.
     *
     * @return The RequestPayloadProcessedInfo object.
     *
     * @throws DOMException if there's an error while attempting to do DOM element-related operations.
     * @throws SQLException if there's an error negotiating with the backend database.
     */
    public static RequestPayloadProcessedInfo processPayLoadColumns(Node recordNode, String[] keyColumnNames,
                                                                    ResultSetMetaData jdbcTableMetaData, String jdbcTableName, JDBCResourceKind resourceKind) throws DOMException, SQLException {
        // Walks the direct children of the record node and keeps those naming a table column,
        // exactly and case included. Example: <ID>5</ID><NAME>A</NAME> with key {ID}, an INTEGER
        // column, gives columns [ID, NAME], "ID , NAME", " ?  ,  ? ", key count 1 and filter
        // "(T.ID = 5)".
        List<String> columnNames = new ArrayList<String>();
        StringBuilder columnNamesForSqlBuilder = new StringBuilder();
        List<Object> columnValues = new ArrayList<Object>();
        StringBuilder columnDynamicParamsBuilder = new StringBuilder();
        StringBuilder keyValuesSqlFilterBuilder = new StringBuilder();
        // The child count is taken once; text nodes between elements are named "#text" and are
        // dropped, as they match no column.
        int childCount = recordNode.getChildNodes().getLength();

        int keyColumnValueCount = 0;
        NodeList fields = recordNode.getChildNodes();

        // Document order of the payload decides column order in both the SQL lists and the value
        // list.
        for (int i = 0; i < childCount; i++) {
            String columnName = fields.item(i).getNodeName();
            String columnValue = fields.item(i).getTextContent();
            // -1 means the child is not a table column and is ignored.
            int columnIndex = getColumnIndex(jdbcTableMetaData, columnName);

            // Names, values, column list and placeholders are appended together, so their indexes
            // stay aligned.
            if (columnIndex != -1) {
                columnNames.add(columnName);
                columnValues.add(columnValue);

                // The separator goes between entries only, never before the first.
                if (columnNamesForSqlBuilder.length() > 0) {
                    columnNamesForSqlBuilder.append(SQL_COLUMN_SEPERATOR);
                }
                columnNamesForSqlBuilder.append(columnName);
                if (columnDynamicParamsBuilder.length() > 0) {
                    columnDynamicParamsBuilder.append(SQL_COLUMN_SEPERATOR);
                }
                columnDynamicParamsBuilder.append(SQL_DYNAMIC_PARAMETER);

                // Each key name matching the column adds one condition and one to the count; null
                // key names are skipped.
                for (String keyColumnName : keyColumnNames) {
                    if (null != keyColumnName && keyColumnName.equals(columnName)) {
                        keyColumnValueCount++;
                        // The column type decides how the value is written as a literal in the
                        // filter.
                        int columnType = jdbcTableMetaData.getColumnType(columnIndex);
                        String keyColumnCondition =
                                createKeyColumnConditionForFilter(jdbcTableName, columnName, columnType, columnValue, resourceKind);
                        if (keyValuesSqlFilterBuilder.length() > 0) {
                            keyValuesSqlFilterBuilder.append(AND);
                        }
                        keyValuesSqlFilterBuilder.append(keyColumnCondition);
                    }
                }
            }
        }

        // If the resource kind requires injection of user ID,
        // the user ID column and value are added to the processed columns.
        if (resourceKind != null && resourceKind.requiresUserIdInjection()) {
            // User ID injection adds one more column and value after the payload columns.
            String userIdField = resourceKind.getUserIDField();
            String userIdValue = resourceKind.getUserIDForFilter();

            // Missing or blank field and value are an error here; nothing is returned in that
            // case.
            if (userIdField == null || userIdField.trim().isEmpty() || userIdValue == null || userIdValue.trim().isEmpty()) {
                throw new RuntimeException("User ID injection requires valid user ID field and value");
            }

            // The user ID is written as a column value; insertPayloadRecord adds it to the
            // read-back filter separately.
            columnNames.add(userIdField);
            columnValues.add(userIdValue);

            // Appended with a leading separator, since it follows the payload columns.
            columnNamesForSqlBuilder.append(SQL_COLUMN_SEPERATOR + userIdField);
            columnDynamicParamsBuilder.append(SQL_COLUMN_SEPERATOR +  SQL_DYNAMIC_PARAMETER);

            // The injected user ID counts toward the key value count, so it changes the
            // generated-key decision and the update completeness check.
            keyColumnValueCount++;
        }
        // The constructor replaces null strings with "" and negative counts with 0.
        return new RequestPayloadProcessedInfo(
            columnNames,
            columnNamesForSqlBuilder.toString(),
            columnValues,
            columnDynamicParamsBuilder.toString(),
            keyColumnValueCount,
            keyValuesSqlFilterBuilder.toString());
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="less possibilities for SQL Injection-prepared statement takes care about this")
    private static String createFilterWithGeneratedKeys(JDBCDatabaseType databaseType, Connection connection,
                                                        ResultSetMetaData jdbcTableMetaData, String[] keyColumnNames, PreparedStatement prepareInsert,
                                                        String jdbcTableName, JDBCResourceKind resourceKind) throws SQLException {
        // prepareSelectMax is prepared only on PERVASIVE and closed in the outer finally when set.
        ResultSet rsGeneratedKeys = null;
        PreparedStatement prepareSelectMax = null;

        try {
            // Get auto-generated key(s).
            if (databaseType.equals(JDBCDatabaseType.PERVASIVE)) {
                // Runs as a separate statement on the same connection after the commit.
                String identityQuery = "SELECT @@IDENTITY";
                prepareSelectMax = connection.prepareStatement(identityQuery);

                rsGeneratedKeys = prepareSelectMax.executeQuery();

            } else {
                // Works because the insert was prepared with the key column names in
                // createPreparedInsertStatement.
                rsGeneratedKeys = prepareInsert.getGeneratedKeys();
            }

            try {
                // Make sure a key was generated.
                boolean gotGeneratedKey = rsGeneratedKeys.next();

                // An empty key result is an error, since the inserted row could not be located
                // again.
                if (!gotGeneratedKey) {
                    throw new SQLException("A key was not generated when inserting a record whose key is supposed to be auto-generated.");
                }

                // Create dynamic filter for the generated key(s).
                StringBuilder keyValuesSqlFilterBuilder = new StringBuilder();
                int keyColumnCount = keyColumnNames.length;

                // keyColumnNames order must match the columns of the key result, which are read by
                // position.
                for (int i = 0; i < keyColumnCount; i++) {

                    String keyColumnName = keyColumnNames[i];
                    // Key columns must exist in the table metadata, or the build stops with
                    // SQLException.
                    int keyColumnIndex = getColumnIndex(jdbcTableMetaData, keyColumnName);

                    if (-1 == keyColumnIndex) {
                        throw new SQLException("Key column '" + keyColumnName + "' does not exist.");
                    }

                    int keyColumnType = jdbcTableMetaData.getColumnType(keyColumnIndex);

                    // Get the auto-generated value as a string.
                    String keyColumnValue = rsGeneratedKeys.getString(i + 1);

                    // Append the filter for the column.
                    String keyColumnCondition =
                            createKeyColumnConditionForFilter(jdbcTableName, keyColumnName, keyColumnType, keyColumnValue, resourceKind);

                    if (keyValuesSqlFilterBuilder.length() > 0) {
                        keyValuesSqlFilterBuilder.append(AND);
                    }
                    keyValuesSqlFilterBuilder.append(keyColumnCondition);
                }

                return keyValuesSqlFilterBuilder.toString();
            } finally {
                // The key result set is closed in finally, even when a key column is missing.
                rsGeneratedKeys.close();
            }
        } finally {
            // The inner finally already closed the result set; the identity statement is closed
            // here.
            if (prepareSelectMax != null) {
                prepareSelectMax.close();
            }
        }
    }

    /**
     * Formats one key condition by column type. Example: CHAR column CODE with value X gives
     * "(T.CODE =  'X' )"; INTEGER column ID with value 5 gives "(T.ID = 5)".
     */
    private static String createKeyColumnConditionForFilter(String jdbcTableName, String keyColumnName, int keyColumnType,
                                                            String keyColumnValue, JDBCResourceKind resourceKind) throws SQLException {
        StringBuilder keyColumnConditionBuilder = new StringBuilder();
        keyColumnConditionBuilder.append(SQL_OPEN_GROUPING);
        keyColumnConditionBuilder.append(jdbcTableName);
        keyColumnConditionBuilder.append(".");
        keyColumnConditionBuilder.append(keyColumnName);
        keyColumnConditionBuilder.append(SQL_EQUALITY);
        switch (keyColumnType) {
        // Character columns are always quoted, with embedded single quotes doubled.
        case Types.CHAR:
        case Types.VARCHAR:
            // STRING_DATA adds a space on each side of the quoted value.
            keyColumnConditionBuilder.append(STRING_DATA.replace("%1", handleQuotes(keyColumnValue)));
            break;
        // Date values are wrapped in # signs instead of quotes.
        case Types.DATE:
            // A value containing '#' is refused because it would end the #...# literal early.
            if (keyColumnValue != null && keyColumnValue.indexOf('#') >= 0) {
                throw new SQLException("Invalid date value for key column '" + keyColumnName + "'.");
            }
            // The date text is written unchanged between the # signs.
            keyColumnConditionBuilder.append(DATE_DATA.replace("%1", keyColumnValue));
            break;
        // Other types go through toKeyValueLiteral, which decides between a number and a quoted
        // string.
        default:
            keyColumnConditionBuilder.append(toKeyValueLiteral(keyColumnValue));
            break;
        }
        // Every condition is parenthesised, so the conditions joined with " and " keep their
        // grouping.
        keyColumnConditionBuilder.append(SQL_CLOSE_GROUPING);
        return keyColumnConditionBuilder.toString();
    }

    // Numeric values are written as they are; any other value is written as a quoted string literal.
    private static String toKeyValueLiteral(String keyColumnValue) {
        // A null value becomes the unquoted word null.
        if (keyColumnValue == null) {
            return NULL;
        }
        // BigDecimal accepts plain and exponent forms, e.g. "42" and "1e3" both pass and are
        // written unquoted.
        try {
            new BigDecimal(keyColumnValue);
            return keyColumnValue;
        } catch (NumberFormatException e) {
            // Anything BigDecimal rejects, e.g. "A1", becomes " 'A1' " with quotes doubled.
            return STRING_DATA.replace("%1", handleQuotes(keyColumnValue));
        }
    }


    // ************************Column Enclosing char handling.*******************
    public static String getColumnEnclosingFrontChar(JDBCDatabaseType databaseType) {
        // Returns the opening column delimiter: "[" for MS_SQL, a double quote for PERVASIVE.
        return getColumnEnclosingChar(databaseType,true);
    }

    /**
     * Returns the closing column delimiter: "]" for MS_SQL, a double quote for PERVASIVE.
     */
    public static String getColumnEnclosingRearChar(JDBCDatabaseType databaseType) {
        return getColumnEnclosingChar(databaseType,false);
    }

    /**
     * Example: column ID becomes [ID] on MS_SQL and "ID" on PERVASIVE.
     */
    private static String getColumnEnclosingChar(JDBCDatabaseType databaseType,boolean front){
        String columnFrontEnclosingString = null;
        String columnBackEnclosingString = null;
        // A null database type throws NullPointerException at the switch itself, before any case
        // is reached.
        switch (databaseType) {
        case PERVASIVE:
            columnFrontEnclosingString = DOUBLE_QUOTE;
            columnBackEnclosingString = DOUBLE_QUOTE;
            break;
        case MS_SQL:
            columnFrontEnclosingString = "[";
            columnBackEnclosingString = "]";
            break;
        default:
            // Any other enum value is rejected with a runtime exception.
            throw new RuntimeException ("Unknown database type.");
        }
        // The front flag picks the opening delimiter when true and the closing one when false.
        return (front?columnFrontEnclosingString:columnBackEnclosingString);
    }

    /**
     * Helper class for corraling the happenings of the process of processing the payload for this resourceKind's typical post requests.
     */
    public static class RequestPayloadProcessedInfo {
    	/**
    	 * List of column names extracted from the payload.
    	 */
        private final List<String> columnNames;
    	/**
    	 * String version of columnNames each name separated from another by ','.
    	 */
        private final String columnNamesForSql;
    	/**
    	 * List of values associated to the column names.
    	 */
        private final List<Object> columnValues;
    	/**
    	 * Dynamic parameter placeholders for the columns, separated from each other by ','.
    	 */
        private final String columnDynamicParamsForPreparedSql;
    	/**
    	 * Number of key column values found in the payload.
    	 */
        private final int keyColumnValueCount;
    	/**
    	 * A fragment of sql WHERE clause formed from the fields specified as keys fields and their values provided in the payload.
    	 */
        private final String keyValuesSqlFilter;

        /**
         * Constructor.
         *
         * @param columnNames List of column names extracted from the payload.
         * @param columnNamesForSql String version of columnNames each name separated from another by ','.
         * @param columnValues List of values associated to the column names.
         * @param columnDynamicParamsForPreparedSql Dynamic parameter placeholders for the columns, separated from each other by ','.
         * @param keyColumnValueCount Number of key column values found in the payload.
         * @param keyValuesSqlFilter A fragment of sql WHERE clause formed from the fields specified as keys fields and their values provided in the payload.
         */
        public RequestPayloadProcessedInfo(
            List<String> columnNames,
            String columnNamesForSql,
            List<Object> columnValues,
            String columnDynamicParamsForPreparedSql,
            int keyColumnValueCount,
            String keyValuesSqlFilter) {
            // Lists are wrapped in unmodifiable views, not copied, so later changes to the
            // caller's lists still show through.
            if (null != columnNames) {
                this.columnNames = Collections.unmodifiableList(columnNames);
            } else {
                this.columnNames = Collections.<String>emptyList();
            }
            // Null strings become "", so callers can append them without a null check.
            this.columnNamesForSql = null != columnNamesForSql ? columnNamesForSql : "";
            if (null != columnValues) {
                this.columnValues = Collections.unmodifiableList(columnValues);
            } else {
                this.columnValues = Collections.<Object>emptyList();
            }
            // The placeholder text must keep one '?' per entry of columnNames, the count the
            // insert bindings rely on.
            this.columnDynamicParamsForPreparedSql = null != columnDynamicParamsForPreparedSql ? columnDynamicParamsForPreparedSql : "";
            // Negative counts are clamped to 0.
            this.keyColumnValueCount = keyColumnValueCount > 0 ? keyColumnValueCount : 0;
            this.keyValuesSqlFilter = null != keyValuesSqlFilter ? keyValuesSqlFilter : "";
        }

        /**
         * The returned list is an unmodifiable view; adding to it throws
         * UnsupportedOperationException.
         */
        public List<String> getColumnNames() {
            return columnNames;
        }

        public String getColumnNamesForSql() {
            return columnNamesForSql;
        }

        public List<Object> getColumnValues() {
            return columnValues;
        }

        public String getColumnDynamicParamsForPreparedSql() {
            return columnDynamicParamsForPreparedSql;
        }

        public int getKeyColumnValueCount() {
            return keyColumnValueCount;
        }

        public String getKeyValuesSqlFilter() {
            return keyValuesSqlFilter;
        }
    }
}
