package com.alrivo.DBCommons;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens JDBC connections through DriverManager. Not the host-ring connectionUtil.ConnectionManager.
 */
public class ConnectionManager {

	private static final Logger logger = LogManager.getLogger(ConnectionManager.class);

	/**
	 * Uses the context's driver properties when given, else builds them from its property map.
	 * The context's user name and password win over any in the properties.
	 */
	public static Connection getConnection(ConnectionContext context) throws SQLException {
		Properties connectionProperties = new Properties();
		if (context.driverProperties != null) {
			connectionProperties.putAll(context.driverProperties);
		} else if (context.propertyMap != null) {
			connectionProperties.putAll(ConnectionUtil.getConnectionProperties(context.propertyMap));
		}
		if (context.userName != null) {
			connectionProperties.setProperty("user", context.userName);
		}
		if (context.password != null) {
			connectionProperties.setProperty("password", context.password);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Opening connection to " + context.url + " as " + context.userName);
		}
		return DriverManager.getConnection(context.url, connectionProperties);
	}
}
