// Stand-in for a Microsoft SQL Server database and its JDBC driver, which cannot run here. It hands
// every call on to an embedded H2 database in its MSSQLServer compatibility mode, and supplies the
// few SQL Server features the servlet asks the server for: the product name "Microsoft SQL Server"
// in DatabaseMetaData, the catalog views sys.objects, sys.indexes, sys.columns and
// sys.foreign_key_columns and the function OBJECT_NAME (created at connect time over H2's
// INFORMATION_SCHEMA), and error code 2627 for a duplicate key.
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for URLs of the form {@code jdbc:sqlserverstandin:<H2 database>}, where the rest is
 * an H2 database location such as {@code /var/lib/sdata/portal} or {@code ./data/portal} (a file
 * kept between starts) or {@code mem:test;DB_CLOSE_DELAY=-1}. It registers itself with
 * DriverManager when the class loads (META-INF/services/java.sql.Driver names it). The driver adds
 * the H2 settings that make H2 accept the servlet's SQL Server dialect ([bracket] identifiers,
 * IDENTITY(n,m), nvarchar, ntext, TOP, unquoted mixed-case names, a column named value).
 */
public final class SQLServerStandInDriver implements Driver {

    /** The URL prefix this driver answers. */
    public static final String URL_PREFIX = "jdbc:sqlserverstandin:";

    /** What DatabaseMetaData.getDatabaseProductName reports, as SQL Server's driver does. */
    static final String PRODUCT_NAME = "Microsoft SQL Server";

    /** SQL Server's error number for a violated primary key or unique constraint. */
    static final int SQLSERVER_DUPLICATE_KEY = 2627;

    /** H2's error code for the same case (org.h2.api.ErrorCode.DUPLICATE_KEY_1). */
    private static final int H2_DUPLICATE_KEY = 23505;

    private static final String H2_PREFIX = "jdbc:h2:";

    /** SQL Server compatibility settings; VALUE is a keyword in H2 but a plain name in SQL Server. */
    private static final String H2_SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
            + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;NON_KEYWORDS=VALUE";

    /**
     * The catalog views and function, written over INFORMATION_SCHEMA. Object ids are numbered
     * over the tables and views of the user schemas in name order; OBJECT_NAME looks them up in
     * sys.objects.
     */
    private static final String[] SYS_CATALOG = {
        "CREATE SCHEMA IF NOT EXISTS sys",
        "CREATE VIEW IF NOT EXISTS sys.objects AS"
            + " SELECT CAST(ROW_NUMBER() OVER (ORDER BY t.TABLE_SCHEMA, t.TABLE_NAME) AS INT) AS object_id,"
            + " t.TABLE_NAME AS name, t.TABLE_SCHEMA AS schema_name,"
            + " CASE WHEN t.TABLE_TYPE = 'VIEW' THEN 'V' ELSE 'U' END AS type,"
            + " CASE WHEN t.TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'USER_TABLE' END AS type_desc"
            + " FROM INFORMATION_SCHEMA.TABLES t"
            + " WHERE t.TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND t.TABLE_SCHEMA <> 'sys'",
        "CREATE VIEW IF NOT EXISTS sys.indexes AS"
            + " SELECT o.object_id, i.INDEX_NAME AS name, i.INDEX_TYPE_NAME AS type_desc,"
            + " CASE WHEN i.INDEX_TYPE_NAME = 'PRIMARY KEY' THEN 1 ELSE 0 END AS is_primary_key"
            + " FROM INFORMATION_SCHEMA.INDEXES i JOIN sys.objects o"
            + " ON o.schema_name = i.TABLE_SCHEMA AND o.name = i.TABLE_NAME",
        "CREATE VIEW IF NOT EXISTS sys.columns AS"
            + " SELECT o.object_id, CAST(c.ORDINAL_POSITION AS INT) AS column_id, c.COLUMN_NAME AS name"
            + " FROM INFORMATION_SCHEMA.COLUMNS c JOIN sys.objects o"
            + " ON o.schema_name = c.TABLE_SCHEMA AND o.name = c.TABLE_NAME",
        "CREATE VIEW IF NOT EXISTS sys.foreign_key_columns AS"
            + " SELECT r.CONSTRAINT_NAME AS constraint_name, CAST(fk.ORDINAL_POSITION AS INT) AS constraint_column_id,"
            + " po.object_id AS parent_object_id, pc.column_id AS parent_column_id,"
            + " ro.object_id AS referenced_object_id, rc.column_id AS referenced_column_id"
            + " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE fk"
            + " ON fk.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA AND fk.CONSTRAINT_NAME = r.CONSTRAINT_NAME"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE uk"
            + " ON uk.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA AND uk.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME"
            + " AND uk.ORDINAL_POSITION = fk.POSITION_IN_UNIQUE_CONSTRAINT"
            + " JOIN sys.objects po ON po.schema_name = fk.TABLE_SCHEMA AND po.name = fk.TABLE_NAME"
            + " JOIN sys.columns pc ON pc.object_id = po.object_id AND pc.name = fk.COLUMN_NAME"
            + " JOIN sys.objects ro ON ro.schema_name = uk.TABLE_SCHEMA AND ro.name = uk.TABLE_NAME"
            + " JOIN sys.columns rc ON rc.object_id = ro.object_id AND rc.name = uk.COLUMN_NAME",
        "CREATE ALIAS IF NOT EXISTS OBJECT_NAME FOR '" + SQLServerStandInDriver.class.getName() + ".objectName'"
    };

    static {
        try {
            DriverManager.registerDriver(new SQLServerStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String h2Url = H2_PREFIX + url.substring(URL_PREFIX.length()) + H2_SETTINGS;
        Connection h2Connection = DriverManager.getConnection(h2Url, info == null ? new Properties() : info);
        try {
            createSysCatalog(h2Connection);
        } catch (SQLException e) {
            h2Connection.close();
            throw e;
        }
        return (Connection) wrap(h2Connection, Connection.class, null);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        // The SQL Server driver reports true here; this stub reports false.
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // The SQL Server driver returns its parent logger here; this stub throws instead.
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * OBJECT_NAME(object_id): the name of the table or view with that id in sys.objects, or null.
     * H2 passes the calling session's connection as the first argument.
     */
    public static String objectName(Connection connection, Integer objectId) throws SQLException {
        // Ids are row numbers over tables in name order, so adding or dropping a table can
        // renumber others, whereas SQL Server keeps an object's id for its lifetime. SQL Server
        // also accepts a database id as a second argument; this stub does not.
        if (objectId == null) {
            return null;
        }
        PreparedStatement statement = connection.prepareStatement("SELECT name FROM sys.objects WHERE object_id = ?");
        try {
            statement.setInt(1, objectId);
            ResultSet resultSet = statement.executeQuery();
            try {
                return resultSet.next() ? resultSet.getString(1) : null;
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    private static void createSysCatalog(Connection h2Connection) throws SQLException {
        Statement statement = h2Connection.createStatement();
        try {
            for (String sql : SYS_CATALOG) {
                statement.execute(sql);
            }
        } finally {
            statement.close();
        }
        if (!h2Connection.getAutoCommit()) {
            h2Connection.commit();
        }
    }

    /**
     * Wraps an H2 object in a proxy of the given interface. The connection proxy is handed down so
     * that DatabaseMetaData.getConnection returns it rather than the H2 connection.
     */
    private static Object wrap(Object target, Class<?> type, Object connectionProxy) {
        Handler handler = new Handler(target, connectionProxy);
        Object proxy = Proxy.newProxyInstance(SQLServerStandInDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
        if (connectionProxy == null) {
            handler.connectionProxy = proxy;
        }
        return proxy;
    }

    /**
     * Hands each call on to the H2 object; answers the product name, wraps the statements and the
     * metadata the connection returns, and gives a duplicate key SQL Server's error number.
     */
    private static final class Handler implements InvocationHandler {

        private final Object target;
        private Object connectionProxy;

        Handler(Object target, Object connectionProxy) {
            this.target = target;
            this.connectionProxy = connectionProxy;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("equals") && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if (name.equals("hashCode") && (args == null || args.length == 0)) {
                return System.identityHashCode(proxy);
            }
            if (target instanceof DatabaseMetaData) {
                // Only the product name is replaced; the driver name and product version still
                // report H2.
                if (name.equals("getDatabaseProductName")) {
                    return PRODUCT_NAME;
                }
                if (name.equals("getConnection")) {
                    return connectionProxy;
                }
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Every H2 duplicate key becomes 2627, even a unique-index violation, for which
                // SQL Server reports 2601.
                if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == H2_DUPLICATE_KEY) {
                    SQLException duplicateKey = (SQLException) cause;
                    throw new SQLException(duplicateKey.getMessage(), duplicateKey.getSQLState(),
                            SQLSERVER_DUPLICATE_KEY, duplicateKey);
                }
                throw cause;
            }
            Class<?> returnType = method.getReturnType();
            if (result != null && (returnType == Statement.class || returnType == PreparedStatement.class
                    || returnType == CallableStatement.class || returnType == DatabaseMetaData.class)) {
                return wrap(result, returnType, connectionProxy);
            }
            return result;
        }
    }
}
