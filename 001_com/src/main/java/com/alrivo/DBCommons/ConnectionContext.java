package com.alrivo.DBCommons;

import java.util.Map;
import java.util.Properties;

/**
 * What ConnectionManager needs to open one JDBC connection: the URL, the adapter property map, the
 * credentials and, when the caller built them already, the driver properties.
 */
public class ConnectionContext {

	final String url;
	final Properties driverProperties;
	final Map<String, Object> propertyMap;
	final String userName;
	final String password;

	/**
	 * Driver properties are built from the property map by ConnectionUtil when connecting.
	 */
	public ConnectionContext(String url, Map<String, Object> propertyMap, String userName, String password) {
		this(url, null, propertyMap, userName, password);
	}

	public ConnectionContext(String url, Properties driverProperties, Map<String, Object> propertyMap, String userName, String password) {
		this.url = url;
		this.driverProperties = driverProperties;
		this.propertyMap = propertyMap;
		this.userName = userName;
		this.password = password;
	}
}
