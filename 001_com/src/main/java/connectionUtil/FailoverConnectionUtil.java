/*
 * Parses a comma-separated multi-host JDBC URL into a list of Host objects and hands out a
 * connected Host, moving round the list when a node cannot be reached. Construction reads
 * ConnectionURL and connectionRetryPolicy from the properties. getAvailableHost then tries the
 * hosts in order, starting after the one passed in, and pauses between full rounds. It validates
 * the configuration on the first connection that opens. Each Host holds its own open connection,
 * and close releases it through ConnectionManager.
 */
package connectionUtil;

import com.taldadex.mariaMysqlCommon.exception.AuthorizationException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.common.exc.JDBCDriverNotFoundException;
import com.alrivo.security.Password;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.prop.RetryPolicy;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FailoverConnectionUtil {

	private static final Logger logger = LogManager.getLogger(FailoverConnectionUtil.class);
	private RetryPolicy retryPolicy = null;
	private Property prop;
	private boolean isDebug = false;
	/**
	 * Built once in init and not changed later; the index arithmetic in getAvailableHost depends
	 * on its order.
	 */
	List<Host> listOfHosts = null;
	private ConnectionManager  connManager;
	/**
	 * Query parameters of ConnectionURL, looked up without regard to case; set only when the URL
	 * parses.
	 */
	private Map<String,Object> configurationPropertiesInURL;

	public FailoverConnectionUtil(Property prop) {
		this.prop = prop;
		this.isDebug = logger.isDebugEnabled();
		init();
	}

	private void init() {
		this.connManager =  new ConnectionManager(prop);
		String connectionURL = prop.getString("ConnectionURL",null);
		this.retryPolicy = prop.parseRetryPolicy("connectionRetryPolicy");
		this.listOfHosts = getHosts(connectionURL);

	}
	
	private List<Host> getHosts(String connURL) {
		List<Host> hostMap = new ArrayList<Host>();
		if(connURL == null || connURL.trim().isEmpty()) return hostMap;
		URI url = null;
		try {
			url = new URI(connURL.trim().substring(5)); // strip the leading "jdbc:"
			String hosts = url.getAuthority();
			String path = url.getPath();
			// A path that is present starts with "/", so dropping one character leaves the
			// database name.
			if(!path.isEmpty()) path = path.substring(1);
			String indHosts[] = hosts.split(",");
			for(String hs : indHosts) {
				String hostPort[] = hs.split(":");
				Host hostObj = new Host(hostPort[0],hostPort[1],path);
				hostMap.add(hostObj);
			}
			configurationPropertiesInURL = convertNameValuePairToMap(URLEncodedUtils.parse(url,Charset.forName("UTF-8")));
		} catch (URISyntaxException e) {
			logger.error("Connection URL specified is incorrect or malformed " , e);
		}
		return hostMap;
	} 
	
	private Map<String,Object> convertNameValuePairToMap(List<NameValuePair> nameValuePairs) {
	    // CASE_INSENSITIVE_ORDER lets getConnectionProperties find tinyInt1isBit however the URL
	    // capitalises it; when a name appears twice, the last value wins.
	    Map<String,Object> keyValueMap = new TreeMap<String,Object>(String.CASE_INSENSITIVE_ORDER);

	    for (NameValuePair nameValuePair : nameValuePairs) {
	        keyValueMap.put(nameValuePair.getName(), nameValuePair.getValue());
	    }
	    return keyValueMap;
	}
	
	public class Host {
		private String hostName;
		private String port;
		private String database;
		private Connection con;
		
		public Host(String hostName, String port, String database) {
			this.hostName = hostName;
			this.port = port;
			this.database = database;
		}
		public void setConnection(Connection con) {
			this.con = con;
		}
		public Connection getConnection() {
			return this.con;
		}
		public String getHostName() {
			return this.hostName;
		}
		public String getPort() {
			return this.port;
		}
		public String getJDBCUrl()  {
			// The query parameters of the configured URL are not part of this URL; they reach the
			// driver only through getConnectionProperties.
			return "jdbc:mariadb://"+hostName+":"+port+ (database.isEmpty()?"":"/"+ database);
		}
		
		public String toString() {
			return ""+hostName+":"+port+" }";
		}
	}
	/**
	 * The previous host is found by identity, since Host does not override equals; a host that is
	 * not in the list gives index -1, so the search starts at index 0. Take three hosts with
	 * p_host at index 1: attempts go 2, 0, 1, 2 and so on, and each pass through index 2 counts
	 * one retry, so maxRetries 2 allows at most six attempts.
	 */
	public Host getAvailableHost(Host p_host) throws Exception {
		int skipHost = -1;
		int retries = 0,maxRetries = retryPolicy.getMaxRetries(); 
		Host h=null;
		boolean isFailOverRequest = false;
		int size = listOfHosts.size();
		if(p_host != null) {
			skipHost = listOfHosts.indexOf(p_host);
			isFailOverRequest = true;
		}
		int i = (skipHost + 1)%size;
		int startHost = i;
		if(isDebug) logger.debug("Start Host is " + i);
		while(true) {
			if(startHost == i) {
				// A retry is counted each time the scan reaches startHost, and that includes the
				// very first attempt.
				++retries;
				if(retries > maxRetries) {
					throw new ConnectionException("MariaDB Reader failed to get connection to the database");
				}
				// A fresh request does not wait before its first round; after any failed attempt,
				// every later round waits retryWait first.
				if(isFailOverRequest) sleep();
				if(isDebug) logger.debug("Doing retry iteration " + retries);
			}
			try {
				h = listOfHosts.get(i);
				if(isDebug) logger.debug("Trying to connect to "  + h + " " + i);
				// Passing p_host closes its old connection before every attempt, so the caller's
				// previous connection is released even if every attempt fails.
				Connection con = connManager.getConnection(h,p_host,getConnectionProperties());
				h.setConnection(con);
			} 
			catch(Exception e) {
	                    // Access-denied and missing-driver errors end the search at once instead
	                    // of moving to the next host. An SQLInvalidAuthorizationSpecException
	                    // whose message lacks "Access denied" is treated like any other failure.
	                    if (e instanceof SQLInvalidAuthorizationSpecException) {
	                        if (e.getMessage().contains("Access denied")) {
	                            throw new AuthorizationException("Access denied", e);
	                        }
	                    } else if (e instanceof SQLException && e.getMessage()!=null && e.getMessage().contains("No suitable driver found")) {
	                        throw new JDBCDriverNotFoundException("No suitable driver found", e);
	                    }
			
				i = (i + 1)%size;
				isFailOverRequest = true;
				logger.warn("Failed to connect to node " + h.toString() + " Reason : " + e.getMessage());
				logger.warn("Node to be retried is " + i);
				continue;
			}
			try {
				// A validation failure is not retried on another host: the new connection is
				// closed, any error from closing it is added as suppressed, and the validation
				// exception is rethrown.
				ConfigurationValidator validator = new ConfigurationValidator(h.getConnection());
				validator.validate(); 
			} catch (Exception e) {
				Connection opened = h.getConnection();
				h.setConnection(null);
				try {
					opened.close();
				} catch (SQLException closeEx) {
					e.addSuppressed(closeEx);
				}
				throw e;
			}
			return h;
		}
	}

	private Properties getConnectionProperties(){
		Properties connectionProperties = new Properties();
		connectionProperties.put("user",prop.getMap().get("Username"));
		// The key becomes "password"; the values come from the same Username and Password entries
		// that ConnectionManager uses, and tinyInt1isBit defaults to "false" when the URL does not
		// set it.
		connectionProperties.put("Password".toLowerCase(), ((Password)prop.getMap().get("Password")).getPlain());
		connectionProperties.put("tinyInt1isBit",configurationPropertiesInURL.getOrDefault("tinyInt1isBit", "false"));
		return connectionProperties;
	}
	
	public void sleep() {
		try {
			// If the thread is interrupted, the wait ends early, the exception is swallowed and
			// the retry loop carries on.
			Thread.sleep(retryPolicy.getRetryWait());
		} catch (InterruptedException e) {
		}

	}
	public void close(Host host) { 
		connManager.shutDown(host);
	}
	
	public Map<String,Object> getConfigurationPropertiesInURL(){
		
		return this.configurationPropertiesInURL;
	}
	/**
	 * Connects through a two-node URL. While creating a statement fails, it asks for the host
	 * after the current one, and at the end it closes the host it holds.
	 */
	public static void main(String args[]) throws Exception {
		HashMap map = new HashMap();
		map.put("ConnectionURL", "jdbc:mariadb://localhost:23306,localhost:33306/maria?autoReconnect=true&autoReconnectForPools=true");
		map.put("Username", "maria");
		map.put("Password", new Password("test"));
		Property prop = new Property(map);
		FailoverConnectionUtil mdb = new FailoverConnectionUtil(prop);
		Host currentHost = null;
		currentHost = mdb.getAvailableHost(currentHost);

		while(true) {
			try {
				Connection conn = currentHost.getConnection();
				conn.createStatement();
			}
			catch(SQLException e) {
				currentHost = mdb.getAvailableHost(currentHost);
				continue;
			}
			break;
		}

		mdb.close(currentHost);
	}
	

}
