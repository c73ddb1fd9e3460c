package com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder;

import com.zenvonor.orion.sdata.servlet.Base64;
import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;
import com.zenvonor.orion.sdata.servlet.PopulateJDBCTableException;
import com.zenvonor.orion.sdata.servlet.XMLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates a table in the SQL dialect of its database type from field, key and index definitions,
 * and fills it with records. Fields and the key are added first; buildTable then creates the table
 * and keeps its connection and name for the later calls. Indices added before buildTable are
 * created with the table, those added after it at once.
 * <p>
 * Records are read from a document whose {@code record} elements each hold one child element per
 * column, named after the column, with the value as text:
 * {@code <records><record><userID>-</userID><captionID>...</captionID></record></records>}. A
 * column left out of a record gets its default (NULL, or the next identity value). The insert
 * statements are prepared once per column list and kept until closePortalPreparedStatements.
 */
public class JDBCTableBuilder implements DBTableBuilder {

    private static final String RECORD_TAG = "record";

    private static final Logger logger = LoggerFactory.getLogger(JDBCTableBuilder.class);

    private final JDBCDatabaseType databaseType;

    /** The columns by name, in the order they were added. */
    private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

    /** Index columns and index names added before the table was built. */
    private final List<String[]> pendingIndices = new ArrayList<String[]>();

    /** The insert statements prepared for each table, by SQL text. */
    private final Map<String, Map<String, PreparedStatement>> preparedStatements =
            new HashMap<String, Map<String, PreparedStatement>>();

    private String keyColumns;
    private boolean primaryKey;

    private Connection connection;
    private String tableName;

    /** Whether buildTable created the table rather than finding it. */
    private boolean tableCreated;

    /**
     * @param databaseType the database whose SQL dialect and data types are written
     */
    public JDBCTableBuilder(JDBCDatabaseType databaseType) {
        if (databaseType == null) {
            throw new NullPointerException("databaseType is null: a table builder needs a database type");
        }
        this.databaseType = databaseType;
    }

    /**
     * {@inheritDoc} A non-empty identity makes the column an identity column, started and
     * incremented by identitystart and identityincrement when both are given.
     */
    @Override
    public void addField(String fieldName, FieldDataType dataType, int length, boolean allownull, String identity,
            String identitystart, String identityincrement) {
        // A second field of the same name replaces the first but keeps its original column
        // position.
        columns.put(fieldName, new Column(fieldName, dataType, length, allownull, identity, identitystart,
                identityincrement));
    }

    @Override
    public void addFields(Collection<FieldDefinition> fields) {
        for (FieldDefinition field : fields) {
            field.export(this);
        }
    }

    /**
     * Sets the key of the table.
     *
     * @param commaSeparatedColumns the key columns, separated by commas
     * @param primary true for the primary key, false for a unique key
     */
    public void addKey(String commaSeparatedColumns, boolean primary) {
        // Only one key is kept; a later call replaces the earlier one.
        this.keyColumns = commaSeparatedColumns;
        this.primaryKey = primary;
    }

    /**
     * {@inheritDoc} The index covers the given columns (separated by commas); an empty name is
     * made from the table and column names. Nothing is created on a table that buildTable found
     * already there.
     */
    @Override
    public void addIndex(String index, String name) {
        // Before buildTable there is no connection, so the index is queued.
        if (connection == null) {
            pendingIndices.add(new String[] {index, name});
        } else if (tableCreated) {
            createIndex(index, name);
        }
    }

    @Override
    public void addIndices(Collection<IndexDefinition> indices) {
        for (IndexDefinition index : indices) {
            index.export(this);
        }
    }

    /**
     * Creates the table from the fields and key added so far, with the indices added so far, and
     * keeps the connection and table name for the later calls.
     *
     * @param connection the connection to create the table with
     * @param table the table name
     * @param ifNotExists true to leave an existing table as it is, false to always create it
     * @throws PopulateJDBCTableException if the table cannot be created
     */
    public void buildTable(Connection connection, String table, boolean ifNotExists) {
        // The table name is checked with containsMaliciousCharacter because it goes into the SQL
        // unquoted, here and in every later statement.
        JDBCHelper.containsMaliciousCharacter(table);
        this.connection = connection;
        this.tableName = table;
        // This is reset on every call, so addIndex after a table that was found creates nothing.
        this.tableCreated = false;

        // An existing table is left as it is and its pending indices are dropped. The connection
        // and name are still kept, so records can be added to it.
        if (ifNotExists && JDBCHelper.isTableExist(connection, table)) {
            pendingIndices.clear();
            return;
        }

        execute(buildCreateTableStatement());
        // This is set only after the create succeeded; execute throws otherwise, so no index is
        // tried on a missing table.
        tableCreated = true;
        for (String[] index : pendingIndices) {
            createIndex(index[0], index[1]);
        }
        pendingIndices.clear();
    }

    /**
     * Inserts the records of an XML file into the table of buildTable.
     *
     * @param filePath the path of the file, a document of {@code record} elements
     */
    @Override
    public void addRecordsFromXml(String filePath) {
        addRecordsFromDOMDocument(XMLHelper.loadXMLDocument(filePath));
    }

    /**
     * Inserts the {@code record} elements of a document into the table of buildTable.
     *
     * @param document the records
     * @throws PopulateJDBCTableException if a record names an unknown column or cannot be inserted
     */
    public void addRecordsFromDOMDocument(Document document) {
        if (connection == null) {
            throw new IllegalStateException("buildTable must be called before records are added");
        }
        // Finds record elements at any depth, in document order. They are numbered from 1 in the
        // error messages.
        NodeList records = document.getElementsByTagName(RECORD_TAG);
        try {
            for (int i = 0; i < records.getLength(); i++) {
                insertRecord((Element) records.item(i), i + 1);
            }
            // Commits once, after all records, when autocommit is off. A failed record stops the
            // loop before this commit.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new PopulateJDBCTableException("Error in adding records to table " + tableName + ": "
                    + e.getMessage(), e);
        }
    }

    /**
     * Closes the insert statements prepared for a table.
     *
     * @param table the table name
     */
    public void closePortalPreparedStatements(String table) {
        // Removed first, so a second call for the table does nothing. A failure to close one
        // statement is logged and the rest are still closed.
        Map<String, PreparedStatement> statements = preparedStatements.remove(table);
        if (statements == null) {
            return;
        }
        for (PreparedStatement statement : statements.values()) {
            try {
                statement.close();
            } catch (SQLException e) {
                logger.warn("A prepared statement of table " + table + " could not be closed: " + e.getMessage());
            }
        }
    }

    private void insertRecord(Element record, int recordNumber) throws SQLException {
        List<Column> recordColumns = new ArrayList<Column>();
        List<String> values = new ArrayList<String>();
        NodeList children = record.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Skips whitespace text and comments between the column elements.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Column column = columns.get(child.getNodeName());
            if (column == null) {
                throw new PopulateJDBCTableException("Record " + recordNumber + " of table " + tableName + ": "
                        + child.getNodeName() + " is not a field of the table");
            }
            recordColumns.add(column);
            // getTextContent also joins the text of any nested elements.
            values.add(child.getTextContent());
        }
        // A record with no column elements inserts nothing.
        if (recordColumns.isEmpty()) {
            return;
        }

        // Statements are reused by SQL text. Records with the same columns in the same order share
        // one; a different order prepares another.
        PreparedStatement statement = getInsertStatement(recordColumns);
        for (int i = 0; i < recordColumns.size(); i++) {
            bindValue(statement, i + 1, recordColumns.get(i).dataType, values.get(i));
        }
        statement.executeUpdate();
    }

    private PreparedStatement getInsertStatement(List<Column> recordColumns) throws SQLException {
        StringBuilder columnList = new StringBuilder();
        StringBuilder parameters = new StringBuilder();
        for (Column column : recordColumns) {
            if (columnList.length() > 0) {
                columnList.append(", ");
                parameters.append(", ");
            }
            columnList.append(quote(column.name));
            parameters.append('?');
        }
        // For example, on MS SQL with columns userID and captionID: INSERT INTO T ([userID],
        // [captionID]) VALUES (?, ?).
        String sql = "INSERT INTO " + tableName + " (" + columnList + ") VALUES (" + parameters + ")";

        // Statements are grouped by the current table, and stay open across later buildTable calls
        // until closePortalPreparedStatements is called for that table.
        Map<String, PreparedStatement> statements = preparedStatements.get(tableName);
        if (statements == null) {
            statements = new HashMap<String, PreparedStatement>();
            preparedStatements.put(tableName, statements);
        }
        PreparedStatement statement = statements.get(sql);
        if (statement == null) {
            statement = connection.prepareStatement(sql);
            statements.put(sql, statement);
        }
        return statement;
    }

    /**
     * Binds a record value as the column's type. An empty value of a column that holds no text
     * is bound as NULL; binary values are Base64 text; bits are 1 or true.
     */
    private static void bindValue(PreparedStatement statement, int index, FieldDataType dataType, String value)
            throws SQLException {
        boolean text = dataType == null || dataType == FieldDataType.VARCHAR || dataType == FieldDataType.CHAR;
        // Text columns keep an empty or blank value as it is. Any other type gets NULL for a blank
        // value.
        if (value == null || (!text && value.trim().isEmpty())) {
            statement.setNull(index, getSqlType(dataType));
            return;
        }
        switch (dataType == null ? FieldDataType.VARCHAR : dataType) {
            case INTEGER:
                // A value that is not a number throws NumberFormatException. That is not an
                // SQLException, so addRecordsFromDOMDocument does not wrap it.
                statement.setInt(index, Integer.parseInt(value.trim()));
                break;
            case BIT:
            case BOOLEAN:
                // Any other value, such as "0" or "yes", binds false.
                statement.setBoolean(index, value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
                break;
            case BINARY:
                statement.setBytes(index, Base64.decode(value.trim()));
                break;
            default:
                // Text is bound untrimmed; only the other types are trimmed.
                statement.setString(index, value);
                break;
        }
    }

    private static int getSqlType(FieldDataType dataType) {
        if (dataType == null) {
            return Types.VARCHAR;
        }
        switch (dataType) {
            case INTEGER:
                return Types.INTEGER;
            case CHAR:
                return Types.CHAR;
            case BIT:
                return Types.BIT;
            case BOOLEAN:
                return Types.BOOLEAN;
            case BINARY:
                return Types.BINARY;
            default:
                return Types.VARCHAR;
        }
    }

    private String buildCreateTableStatement() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName + " (");
        boolean first = true;
        for (Column column : columns.values()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(buildColumnDefinition(column));
        }
        // A blank key adds no key clause. For example, "id, lang" as primary gives PRIMARY KEY
        // ([id], [lang]) on MS SQL.
        if (keyColumns != null && !keyColumns.trim().isEmpty()) {
            sql.append(", ");
            sql.append(primaryKey ? "PRIMARY KEY (" : "UNIQUE (");
            sql.append(quoteColumnList(keyColumns));
            sql.append(')');
        }
        sql.append(')');
        return sql.toString();
    }

    private String buildColumnDefinition(Column column) {
        // A missing type is only found here, when the table is created, not in addField.
        if (column.dataType == null) {
            throw new PopulateJDBCTableException("The field " + column.name + " of table " + tableName + " has no data type");
        }
        StringBuilder definition = new StringBuilder(quote(column.name));
        definition.append(' ');
        boolean identity = column.identity != null && !column.identity.isEmpty();
        boolean identityArguments = identity && column.identityStart != null && !column.identityStart.isEmpty()
                && column.identityIncrement != null && !column.identityIncrement.isEmpty();

        // On Pervasive, IDENTITY takes the place of both the data type and the length.
        if (identity && databaseType == JDBCDatabaseType.PERVASIVE) {
            // Pervasive has an identity data type of its own.
            definition.append("IDENTITY");
        } else {
            definition.append(column.dataType.getDataTypeName(databaseType));
            // A length of zero or less writes the type without a length.
            if (column.length > 0 && hasLength(column.dataType)) {
                definition.append('(').append(column.length).append(')');
            }
        }

        if (identity && databaseType == JDBCDatabaseType.MS_SQL) {
            definition.append(" IDENTITY");
            // Start and increment are written only when both are given; one alone leaves the
            // database default. parseInt fails on a value that is not a number.
            if (identityArguments) {
                definition.append('(').append(Integer.parseInt(column.identityStart.trim())).append(',')
                        .append(Integer.parseInt(column.identityIncrement.trim())).append(')');
            }
        } else if (identity && databaseType == JDBCDatabaseType.ORACLE) {
            // BY DEFAULT still lets a record give the identity value explicitly.
            definition.append(" GENERATED BY DEFAULT AS IDENTITY");
            if (identityArguments) {
                definition.append(" (START WITH ").append(Integer.parseInt(column.identityStart.trim()))
                        .append(" INCREMENT BY ").append(Integer.parseInt(column.identityIncrement.trim())).append(')');
            }
        }

        definition.append(column.allownull ? " NULL" : " NOT NULL");
        return definition.toString();
    }

    /**
     * Whether the type is written with a length: character types, and binary except on Oracle,
     * whose BLOB has none.
     */
    private boolean hasLength(FieldDataType dataType) {
        return dataType == FieldDataType.VARCHAR || dataType == FieldDataType.CHAR
                || (dataType == FieldDataType.BINARY && databaseType != JDBCDatabaseType.ORACLE);
    }

    private void createIndex(String index, String name) {
        String indexName = name;
        if (indexName == null || indexName.isEmpty()) {
            // For example, table T with index "a, b" gets IX_T_a_b, because commas become
            // underscores and spaces are dropped.
            indexName = "IX_" + tableName + "_" + index.replace(',', '_').replace(" ", "");
        }
        JDBCHelper.containsMaliciousCharacter(indexName);
        execute("CREATE INDEX " + indexName + " ON " + tableName + " (" + quoteColumnList(index) + ")");
    }

    private String quoteColumnList(String commaSeparatedColumns) {
        StringBuilder list = new StringBuilder();
        for (String column : commaSeparatedColumns.split(",")) {
            if (list.length() > 0) {
                list.append(", ");
            }
            // Each column is trimmed, so " b" is quoted as b.
            list.append(quote(column.trim()));
        }
        return list.toString();
    }

    /**
     * Encloses an identifier in the delimiters of the dialect: [name] on MS SQL, "name" on
     * Pervasive and Oracle.
     */
    private String quote(String identifier) {
        JDBCHelper.containsMaliciousCharacter(identifier);
        if (databaseType == JDBCDatabaseType.MS_SQL) {
            // A name holding the closing delimiter would end the quoted identifier early, so it is
            // refused.
            if (identifier.contains("]")) {
                throw new PopulateJDBCTableException("The name " + identifier + " cannot be used as a column name");
            }
            return "[" + identifier + "]";
        }
        if (identifier.contains("\"")) {
            throw new PopulateJDBCTableException("The name " + identifier + " cannot be used as a column name");
        }
        return "\"" + identifier + "\"";
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE",
            justification = "the statement is built from the field, key and index definitions, whose names are checked")
    private void execute(String sql) {
        try {
            // The statement is closed even when the update fails. Each statement is committed at
            // once when autocommit is off.
            Statement statement = connection.createStatement();
            try {
                statement.executeUpdate(sql);
            } finally {
                statement.close();
            }
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new PopulateJDBCTableException("Error in executing: " + sql + "\n" + e.getMessage(), e);
        }
    }

    /**
     * One column definition as added by addField.
     */
    private static final class Column {
        private final String name;
        private final FieldDataType dataType;
        private final int length;
        private final boolean allownull;
        private final String identity;
        private final String identityStart;
        private final String identityIncrement;

        Column(String name, FieldDataType dataType, int length, boolean allownull, String identity,
                String identityStart, String identityIncrement) {
            this.name = name;
            this.dataType = dataType;
            this.length = length;
            this.allownull = allownull;
            this.identity = identity;
            this.identityStart = identityStart;
            this.identityIncrement = identityIncrement;
        }
    }
}
