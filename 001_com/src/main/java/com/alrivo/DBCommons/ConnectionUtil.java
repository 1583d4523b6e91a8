package com.alrivo.DBCommons;

import com.alrivo.security.Password;

import java.util.Map;
import java.util.Properties;

/**
 * Builds JDBC driver properties from an adapter property map.
 */
public class ConnectionUtil {

	private static final String CONNECTION_URL = "ConnectionURL";
	private static final String USER_NAME = "Username";
	private static final String PASSWORD = "Password";
	private static final String SSL_CONFIG = "SSLConfig";
	/**
	 * Oracle session name; OracleConnection puts it in the map for the driver.
	 */
	private static final String PROGRAM_NAME = "v$session.program";

	/**
	 * Gives "url" (from ConnectionURL), "user", "password" and the session program name when
	 * present, plus every key=value pair of SSLConfig, separated by ';'. For example
	 * "javax.net.ssl.trustStore=/k/t.jks;oracle.net.ssl_server_dn_match=true" adds both entries.
	 * Password may be a Password or plain text.
	 */
	public static Properties getConnectionProperties(Map<String, Object> props) {
		Properties connectionProperties = new Properties();
		putIfPresent(connectionProperties, "url", props.get(CONNECTION_URL));
		putIfPresent(connectionProperties, "user", props.get(USER_NAME));
		Object password = props.get(PASSWORD);
		if (password instanceof Password) {
			password = ((Password) password).getPlain();
		}
		putIfPresent(connectionProperties, "password", password);
		putIfPresent(connectionProperties, PROGRAM_NAME, props.get(PROGRAM_NAME));

		Object sslConfig = props.get(SSL_CONFIG);
		if (sslConfig != null) {
			for (String pair : sslConfig.toString().split(";")) {
				int separator = pair.indexOf('=');
				if (separator > 0) {
					connectionProperties.setProperty(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
				}
			}
		}
		return connectionProperties;
	}

	private static void putIfPresent(Properties properties, String key, Object value) {
		if (value != null) {
			properties.setProperty(key, value.toString());
		}
	}
}
