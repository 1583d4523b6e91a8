/*
 * Opens JDBC connections to a chosen failover host, and always closes the connection held by the
 * previously used host first. Credentials come from the Username and Password entries of the
 * property map, or from Properties that the caller supplies.
 */
package connectionUtil;

import com.alrivo.security.Password;
import com.alrivo.source.lib.prop.Property;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionManager {

	private static final Logger logger = LogManager.getLogger(ConnectionManager.class);
	
	private Map<String, Object> prop;
	
	public ConnectionManager(Property prop) {
		this.prop = prop.getMap();
	}
	
	public Connection getConnection(FailoverConnectionUtil.Host p_Host,FailoverConnectionUtil.Host prevHost) throws SQLException {
		closeHost(prevHost);
		// In the map, Username must be a String and Password a Password; a missing Password entry
		// throws NullPointerException.
		return DriverManager.getConnection(p_Host.getJDBCUrl(), (String)prop.get("Username"),((Password)prop.get("Password")).getPlain());
	}
	
public Connection getConnection(FailoverConnectionUtil.Host p_Host,FailoverConnectionUtil.Host prevHost,Properties properties) throws SQLException {
		
		closeHost(prevHost);
		return DriverManager.getConnection(p_Host.getJDBCUrl(), properties);
	}

	
	private void closeHost(FailoverConnectionUtil.Host host) {
		if(host != null) {
			try {
				// If close throws, the exception is swallowed and setConnection(null) is skipped,
				// so the host keeps its old reference.
				if (host.getConnection() != null)
				host.getConnection().close();
				host.setConnection(null);
			} 
			catch (SQLException e) {
			}		
		}
	}
	public void shutDown(FailoverConnectionUtil.Host host) {
		closeHost(host);
	}
}
