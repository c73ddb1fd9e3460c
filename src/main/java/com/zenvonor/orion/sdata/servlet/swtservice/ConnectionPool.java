package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out and takes back the JDBC connections of the swtService resource kinds. The database is
 * set by servlet context init parameters (web.xml): ConnectionPoolURL, the JDBC URL, is required;
 * ConnectionPoolDriver (a JDBC driver class to load), ConnectionPoolUser, ConnectionPoolPassword
 * and ConnectionPoolDatabaseType (a JDBCDatabaseType name: MS_SQL, PERVASIVE or ORACLE) are
 * optional. Without a database type, the type is told by the product name the database reports.
 * A freed connection is kept for the next caller; the pool has no upper bound.
 */
public class ConnectionPool {

    private static final String DRIVER_PARAMETER = "ConnectionPoolDriver";
    private static final String URL_PARAMETER = "ConnectionPoolURL";
    private static final String USER_PARAMETER = "ConnectionPoolUser";
    private static final String PASSWORD_PARAMETER = "ConnectionPoolPassword";
    private static final String DATABASE_TYPE_PARAMETER = "ConnectionPoolDatabaseType";

    private static final Logger logger = LoggerFactory.getLogger(ConnectionPool.class);

    private final String url;
    private final Properties connectionProperties;
    private final JDBCDatabaseType databaseType;

    /** Connections ready to be handed out. */
    private final List<Connection> availableConnections = new ArrayList<Connection>();

    /** Connections handed out and not yet freed. */
    private final List<Connection> busyConnections = new ArrayList<Connection>();

    /**
     * Reads the database settings and opens the first connection, so that wrong settings fail
     * here rather than on the first request.
     *
     * @param applicationContext the context whose servlet context holds the settings
     * @throws SQLException if a required setting is missing or the database cannot be reached
     */
    public ConnectionPool(ApplicationContext applicationContext) throws SQLException {
        ServletContext servletContext = applicationContext.getServletContext().getServletContext();

        this.url = servletContext.getInitParameter(URL_PARAMETER);
        if (url == null || url.trim().isEmpty()) {
            throw new SQLException("The context parameter " + URL_PARAMETER + " is not set");
        }

        String driver = servletContext.getInitParameter(DRIVER_PARAMETER);
        if (driver != null && !driver.trim().isEmpty()) {
            try {
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new SQLException("The JDBC driver " + driver + " cannot be loaded", e);
            }
        }

        this.connectionProperties = new Properties();
        String user = servletContext.getInitParameter(USER_PARAMETER);
        if (user != null) {
            connectionProperties.setProperty("user", user);
        }
        String password = servletContext.getInitParameter(PASSWORD_PARAMETER);
        if (password != null) {
            connectionProperties.setProperty("password", password);
        }

        Connection connection = openConnection();
        try {
            this.databaseType = readDatabaseType(servletContext, connection);
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
        availableConnections.add(connection);
        logger.debug("Connection pool opened for a database of type " + databaseType);
    }

    /**
     * @return the type of the database the connections speak to
     */
    public JDBCDatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Hands out a free connection, opening a new one when none is free.
     *
     * @return a connection; give it back with {@link #free(Connection)}
     * @throws SQLException if a new connection cannot be opened
     */
    public synchronized Connection getConnection() throws SQLException {
        Connection connection = null;
        while (connection == null && !availableConnections.isEmpty()) {
            Connection candidate = availableConnections.remove(availableConnections.size() - 1);
            if (!candidate.isClosed()) {
                connection = candidate;
            }
        }
        if (connection == null) {
            connection = openConnection();
        }
        busyConnections.add(connection);
        return connection;
    }

    /**
     * Takes back a connection handed out by {@link #getConnection()}. A closed connection is
     * dropped.
     *
     * @param connection the connection to take back
     */
    public synchronized void free(Connection connection) {
        busyConnections.remove(connection);
        try {
            if (!connection.isClosed()) {
                availableConnections.add(connection);
            }
        } catch (SQLException e) {
            logger.warn("A freed connection could not be checked and is dropped: " + e.getMessage());
        }
    }

    /**
     * Closes every connection of the pool, free or handed out.
     */
    public synchronized void closeAllConnections() {
        closeConnections(availableConnections);
        closeConnections(busyConnections);
    }

    private void closeConnections(List<Connection> connections) {
        for (Connection connection : connections) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("A connection could not be closed: " + e.getMessage());
            }
        }
        connections.clear();
    }

    private Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url, connectionProperties);
    }

    /**
     * The database type of the context parameter, or else the one JDBCHelper tells from the product name.
     */
    private static JDBCDatabaseType readDatabaseType(ServletContext servletContext, Connection connection)
            throws SQLException {
        String databaseTypeName = servletContext.getInitParameter(DATABASE_TYPE_PARAMETER);
        if (databaseTypeName != null && !databaseTypeName.trim().isEmpty()) {
            try {
                return JDBCDatabaseType.valueOf(databaseTypeName.trim());
            } catch (IllegalArgumentException e) {
                throw new SQLException("The context parameter " + DATABASE_TYPE_PARAMETER
                        + " names no known database type: " + databaseTypeName, e);
            }
        }
        JDBCDatabaseType databaseType = JDBCHelper.getDatabaseTypeFromConnection(connection);
        if (databaseType != null) {
            return databaseType;
        }
        String productName = connection.getMetaData().getDatabaseProductName();
        throw new SQLException("The database " + productName + " is of no known type; set the context parameter "
                + DATABASE_TYPE_PARAMETER);
    }
}
