package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;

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
 * set by servlet context init parameters (web.xml): SwtServiceDatabaseURL and
 * SwtServiceDatabaseType (a JDBCDatabaseType name such as MS_SQL) are required;
 * SwtServiceDatabaseDriver (a driver class to load), SwtServiceDatabaseUser and
 * SwtServiceDatabasePassword are optional. A freed connection is kept for the next caller; the
 * pool has no upper bound.
 */
public class ConnectionPool {

    private static final String DRIVER_PARAMETER = "SwtServiceDatabaseDriver";
    private static final String URL_PARAMETER = "SwtServiceDatabaseURL";
    private static final String USER_PARAMETER = "SwtServiceDatabaseUser";
    private static final String PASSWORD_PARAMETER = "SwtServiceDatabasePassword";
    private static final String DATABASE_TYPE_PARAMETER = "SwtServiceDatabaseType";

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

        this.url = getRequiredParameter(servletContext, URL_PARAMETER);
        String databaseTypeName = getRequiredParameter(servletContext, DATABASE_TYPE_PARAMETER);
        try {
            this.databaseType = JDBCDatabaseType.valueOf(databaseTypeName.trim());
        } catch (IllegalArgumentException e) {
            throw new SQLException("The context parameter " + DATABASE_TYPE_PARAMETER + " names no known database type: "
                    + databaseTypeName, e);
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

        availableConnections.add(openConnection());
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

    private static String getRequiredParameter(ServletContext servletContext, String name) throws SQLException {
        String value = servletContext.getInitParameter(name);
        if (value == null || value.trim().isEmpty()) {
            throw new SQLException("The context parameter " + name + " is not set");
        }
        return value;
    }
}
