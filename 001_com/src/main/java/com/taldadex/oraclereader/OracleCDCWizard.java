/*
 * Runs Oracle setup checks for a CDC wizard (connection, driver, privileges, version, archive and
 * supplemental logging, tables, columns, schemas and directories) and returns the outcomes as
 * strings, mostly ValidationResult JSON. Each public method first asks needsRedirect whether to
 * run the work on a named agent. If so, doRedirect publishes a remote call on a shared Hazelcast
 * topic and polls the "#oramap" map for the reply. Otherwise the method opens its own JDBC
 * connection through getConnection, runs its check, and closes the connection before returning.
 * The reader field only changes which privilege queries checkPrivileges runs.
 */
package com.taldadex.oraclereader;

import com.hazelcast.core.ITopic;
import com.taldadex.oracleutils.DatabaseObject;
import com.alrivo.metaRepository.HazelcastSingleton;
import com.alrivo.source.WizardCommons.WizCommons;
import com.alrivo.source.WizardCommons.wizardSQL;
import com.alrivo.wizard.CDCWizardRemoteCall;
import com.alrivo.wizard.ICDCWizard;
import com.alrivo.wizard.JDBCDriverShim;
import com.alrivo.wizard.ValidationResult;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class OracleCDCWizard implements ICDCWizard
{
	Logger logger = LogManager.getLogger(OracleCDCWizard.class);

	private static final String CDC_WIZARD_TOPIC = "#CDC_WIZARD_TOPIC";
	/**
	 * The topic is fetched once, when the class loads, from the Hazelcast singleton and is shared
	 * by every instance; doRedirect is the only publisher on it here.
	 */
	private static final ITopic cdcWizard = HazelcastSingleton.get().getTopic(CDC_WIZARD_TOPIC );

	/**
	 * Chooses the privilege queries and the failure text in checkPrivileges; the no-argument
	 * constructor sets LOGMINER.
	 */
	readerType reader;

	public enum readerType {LOGMINER,XSTREAM}
	
	public OracleCDCWizard(){
		this.reader = readerType.LOGMINER;
	}
	public OracleCDCWizard(readerType reader){
		this.reader = reader;
	}

	public String validateConnection(String userName,String password,String URL,String agentName)
	{
		if (needsRedirect(agentName)){
			try {
				// An interrupt while waiting for the remote reply restores the thread's interrupt
				// flag and returns a fixed error string that is not JSON. The same pattern recurs
				// in the other redirecting methods.
				return doRedirect(agentName, "validateConnection", userName,password,URL,null);
			} catch (InterruptedException e) {
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				logger.warn ( e.getMessage(), e );
				Thread.currentThread().interrupt();
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		ValidationResult resultObject;
		try
		{
			// Any failure here, including no driver accepting the URL or a login error, becomes a
			// failed ValidationResult carrying the exception message. closeConnection below
			// accepts the null connection left in that case.
			dbConnection = getConnection(userName, password,URL);
			if ( logger.isInfoEnabled() ) logger.info("Connected to database with URL : "+URL+" with username : "+userName);
			resultObject = new ValidationResult(true,"Connection Successful!");
		}
		catch (Exception ex)
		{
			resultObject = new ValidationResult(false,"Connection Not Made: "+ex.getMessage());
		}
		closeConnection(dbConnection);
		return resultObject.toJson();
	}

	/*
	 * Function to check whether driver is present in the classpath
	 */
	public String checkDriver(String agentName) throws Exception {
		if (needsRedirect(agentName)){
			try {
				// Wrapping null in an explicit array sends one null argument. Passing null bare as
				// the varargs would make args itself null.
				return doRedirect(agentName, "checkDriver",new Object[]{null});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		/*
		 * Using dummy URL to check if there is any driver for this URL
		 * exist in the classpath
		 */
		String dummyUrl = "jdbc:oracle:thin:@//localhost:1521/xe";
		// No connection is opened. Each registered driver is only asked whether it accepts a fixed
		// Oracle thin URL, and the answer is the string "true" or "false".
		Enumeration<Driver> registeredDrivers = DriverManager.getDrivers();
		while (registeredDrivers.hasMoreElements ()) {
			Driver driver = registeredDrivers.nextElement ();
			if (driver.acceptsURL(dummyUrl))
				return "true";
		}
		
		return "false";
	}
	
	/*
	 * Function to load JDBC driver, Loads only Oracle driver
	 */
	public String loadDriver(String pathToJar, String agentName) throws Exception {
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "loadDriver", pathToJar, null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		// The jar: URL with a trailing "!/" points at the root of the jar file, so the new class
		// loader can load the driver classes from it.
		URL u = new URL(String.format("jar:file:%s!/",
				pathToJar));
		String className= "oracle.jdbc.driver.OracleDriver";
		URLClassLoader ucl = new URLClassLoader(new URL[] { u });
		Driver d = (Driver)Class.forName(className, true, ucl)
		.newInstance();
		// DriverManager only hands out drivers visible to the caller's class loader. The driver
		// loaded through the separate URLClassLoader is therefore registered wrapped in
		// JDBCDriverShim.
		DriverManager.registerDriver(new JDBCDriverShim(d));
		File sourceFile = new File(pathToJar);
		File destinationFile = new File(System.getProperty("com.taldadex.classpath")+File.separatorChar+sourceFile.getName());
		// Copies the jar into the directory named by the classpath system property, replacing any
		// file with the same name. Success returns an empty string, and failures propagate as
		// exceptions.
		Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return "";
	}
	
	public String checkPrivileges(String userName,String password,String URL,String agentName)
	{
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "checkPrivileges", userName,password,URL,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		ValidationResult resultObject;
        try
		{
			dbConnection = getConnection(userName, password,URL);
			OracleConnection oracleConnection = new OracleConnection(dbConnection);
			boolean privileges = true;
			if(reader == readerType.LOGMINER) {
				// LogMiner needs both checks to pass. The first query counts three listed
				// privileges and is passed 3, and the role query counts one role and is passed 1.
				boolean permCheck = oracleConnection.checkPrivileges(3,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'SELECT ANY TRANSACTION' OR privilege = 'SELECT ANY DICTIONARY' OR privilege = 'CREATE SESSION' ");
				boolean roleCheck = oracleConnection.checkPrivileges(1,"SELECT COUNT(*) AS COUNT FROM SESSION_ROLES WHERE ROLE='EXECUTE_CATALOG_ROLE' ");
				if(!(permCheck && roleCheck)) privileges = false;
			}
			else {
				// XStream runs only the privilege query, which counts two listed privileges and is
				// passed 2.
				privileges = oracleConnection.checkPrivileges(2,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'CREATE SESSION' OR privilege = 'SELECT ANY TABLE' ");
			}
			if (privileges)
			{
				String resultMessage = "All Privileges met for current user. ";
				resultObject = new ValidationResult(true,resultMessage);
			}
			else
			{
				String resultMessage;
				if(reader == readerType.LOGMINER) {
					resultMessage = com.alrivo.cdcProcess.oracle.exception.Error.MISSING_PRIVILEGES.text;
				} else {
					resultMessage = com.alrivo.cdcProcess.oracle.exception.Error.MISSING_PRIVILEGES_XSTR.text;
				}
				resultObject = new ValidationResult(false,resultMessage);
			}
			// disconnect runs only when no exception occurred. The JSON is built next, before
			// closeConnection closes the underlying connection in every case.
			oracleConnection.disconnect();
		}
        catch (Exception ex)
		{
			resultObject = new ValidationResult(false,"Error when checking privileges: "+ ex.getMessage());
		} 
        String jsonResult = resultObject.toJson();
		closeConnection(dbConnection);
		return jsonResult;
	}

	/*
	Requirement : Oracle version 11g or higher is required
	*/
	public String checkVersion(String userName,String password,String URL,String agentName)
	{
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "checkVersion", userName,password,URL,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		ValidationResult resultObject = null;
		String versionToCheck = "11";
        try
		{
			dbConnection = getConnection(userName, password,URL);
			WizCommons newWiz = new WizCommons(dbConnection);
			// The comparison against "11" is done inside WizCommons.checkVersion. A null Boolean
			// result would throw when unboxed and be reported through the catch as a version-check
			// error.
			Boolean isCorrectVersion = newWiz.checkVersion(versionToCheck, ICDCWizard.DBTYPE.ORACLE.name());
			if(isCorrectVersion)
			{
				resultObject = new ValidationResult(true,"Compatible Oracle Version");
			}
			else
			{
				resultObject = new ValidationResult(false,"Incompatible Oracle Version");
			}
		}
        catch (Exception ex)
		{
			resultObject = new ValidationResult(false,"Error checking the version: "+ ex.getMessage());
		} 
		closeConnection(dbConnection);
		return resultObject.toJson();
	}

	public String getTables(String userName,String password,String URL, String fulltableName, String agentName) throws Exception
	{
		if (needsRedirect(agentName)){
			// Unlike the other methods, an InterruptedException from the redirect is not caught
			// here and propagates to the caller.
			return doRedirect(agentName, "getTables", userName,password,URL,fulltableName,null);
		}
		Connection dbConnection = null;
		ValidationResult resultObject;
		try
		{
			dbConnection = getConnection(userName, password,URL);
			WizCommons newWiz = new WizCommons(dbConnection);
			List<String> allTables = newWiz.getTablesList(fulltableName,ICDCWizard.DBTYPE.ORACLE.name());
			// Names flagged by DatabaseObject.isSystemTableName are dropped. The remaining list
			// becomes a JSON array string stored as the ValidationResult message, so callers must
			// parse the message again (main does this before calling getTableColumns).
			List<String> tables = allTables.stream().filter(x -> !DatabaseObject.isSystemTableName(x)).collect(Collectors.toList());
			JSONArray jsonAray = new JSONArray(tables);
			resultObject = new ValidationResult(true, jsonAray.toString());
		}
		catch (SQLException sq) 
		{			
			// SQLException must be caught before the general Exception, since it is a subclass;
			// the reverse order would not compile.
			resultObject = new ValidationResult(false,"Could not connect to the Database, check your configuration and try again.");
		}
		catch (Exception ex) 
		{			
			resultObject = new ValidationResult(false,"Error getting tables: "+ ex.getMessage());
		}
		closeConnection(dbConnection);
		return resultObject.toJson();
	}
	
	public String getTableColumns(String userName,String password,String URL, String TableNames, String agentName) throws Exception
	{
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "getTableColumns", userName,password,URL,TableNames,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		ValidationResult resultObject;
		try
		{
			String tableCol;
			dbConnection = getConnection(userName, password,URL);
			WizCommons newWiz = new WizCommons(dbConnection);
			// TableNames goes to WizCommons unchanged; main passes it the JSON array text taken
			// from getTables' message.
			tableCol = newWiz.getTableColumns(TableNames);
			resultObject = new ValidationResult(true,tableCol);
		}
		catch (Exception ex) 
		{			
			resultObject = new ValidationResult(false,"Error getting table Columns: "+ ex.getMessage());
		}
		closeConnection(dbConnection);
		return resultObject.toJson();

	}
	/* 
	 * Function to check whether the archive log and supplemental settings are properly enabled.
	 */
	public String checkCDCConfigurations(String userName,String password,String URL,String agentName)
	{
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "checkCDCConfigurations", userName,password,URL,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		Boolean isArchiveMode = false;
		ValidationResult resultObject;
        try
		{
			dbConnection = getConnection(userName, password,URL);
			OracleConnection oracleConnection = new OracleConnection(dbConnection);
			
			// Only the first row's LOG_MODE is read, and the match ignores case. An empty result
			// leaves isArchiveMode false.
			PreparedStatement ps = dbConnection.prepareStatement(wizardSQL.OraclelogMode);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				String logM = rs.getString("LOG_MODE");
				if(logM.equalsIgnoreCase("ARCHIVELOG"))
					isArchiveMode =  true;
			}
			if(isArchiveMode)
			{
				resultObject = new ValidationResult(true,"Archive Log Mode is enabled!");
			}
			else
			{
				resultObject = new ValidationResult(false,"Archive Log Mode is not enabled!");
			}
			// Supplemental logging is checked even when archive mode failed. The result is true
			// only when both pass, and both messages are joined. For example, archive on and
			// supplemental off gives false with "Archive Log Mode is enabled! Supplemental Logging
			// not enabled!".
			boolean isSupplementalLog = oracleConnection.isSupLoggingEnabled();
			if(isSupplementalLog)
			{
				resultObject.message += " Supplemental Logging also enabled";
			}
			else
			{
				resultObject.result = false;
				resultObject.message += " Supplemental Logging not enabled!";
			}
		}
        catch (Exception ex)
		{
			resultObject = new ValidationResult(false,"Error while checking Archive and Supplemental Logging: "+ ex.getMessage());
		} 
		closeConnection(dbConnection);
		return resultObject.toJson();
	}
	
	/**
	 * It creates and returns a connection object to the Oracle Database
	 * @param userName
	 * @param password
	 * @param URL
	 * @return Connection object
	 * @throws Exception
	 */
	private Connection getConnection(String userName,String password,String URL) throws Exception
	{
		Connection dbConnection = null;
		// The thin prefix is added only when missing, and the check is case-sensitive. For
		// example, "localhost:1521:orcl" becomes "jdbc:oracle:thin:@localhost:1521:orcl".
		URL = (URL.startsWith("jdbc:oracle:thin:@")) ? URL : ("jdbc:oracle:thin:@"+URL);
		dbConnection = DriverManager.getConnection(URL, userName,password);
		return dbConnection;
	}
	/**
	 * try to close oracle connetion
	 * @param dbConnection
	 * @return whether the connection is closed successfully or not
	 */
	private boolean closeConnection(Connection dbConnection)
	{
		boolean result = true;
		// A null connection counts as a success. Close errors are logged and give false, though
		// the callers in this class ignore the return value.
		if(dbConnection !=null)
		{
			try
			{
				if(!dbConnection.isClosed())
				{
					dbConnection.close();
				}
			}
			catch (Exception ex)
			{
				logger.error("Error while closing db connection. ",ex);
				result = false;
			}
		}
		return result;
	}
	public String getDBs(String userName, String password, String URL, String agentName) throws Exception
	{
		JSONArray dbs = new JSONArray();
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "getDBs", userName,password,URL,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		// The connection and result set are closed by try-with-resources even on failure. Errors
		// propagate, and the return is a bare JSON array, not ValidationResult JSON.
		try (Connection conn = getConnection(userName,password,URL)) {
			DatabaseMetaData db = conn.getMetaData();
			try ( ResultSet dbsRs = db.getSchemas() ) {
				while (dbsRs.next())
				{
					// Column 1 of JDBC getSchemas is the schema name; names that
					// DatabaseObject.isSystemSchema flags are skipped.
					if (!DatabaseObject.isSystemSchema(dbsRs.getString(1))){
						dbs.put(dbsRs.getString(1));
					}
				}
				return dbs.toString();
			}
		}
	}
	
	public String getDirectoryObjects(String userName, String password, String URL, String agentName) throws Exception
	{
		JSONArray dbs = new JSONArray();
		if (needsRedirect(agentName)){
			try {
				return doRedirect(agentName, "getDirectoryObjects", userName,password,URL,null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if ( logger.isInfoEnabled() ) logger.info(e.getMessage(),e);
				return "<error converting json>";
			}
		}
		try (Connection conn = getConnection(userName,password,URL)) {
			try (Statement stat = conn.createStatement()) {
				// Every directory name returned by ALL_DIRECTORIES is listed without filtering,
				// and the result is a bare JSON array string.
				try (ResultSet dbsRs = stat.executeQuery("SELECT DIRECTORY_NAME FROM ALL_DIRECTORIES")) {
					while (dbsRs.next())
					{
						dbs.put(dbsRs.getString(1));						
					}
					return dbs.toString();				
				}
			}
		}
	}
	
	/**
	 * Connection settings come from system properties with defaults. A null agent name makes each
	 * call run locally, and the table list from getTables feeds getTableColumns.
	 */
	public static void main(String[] args) throws Exception {
		String uname = System.getProperty("Username", "miner");
		String pass = System.getProperty("Password", "<password>");
		String URL = System.getProperty("ConnectionURL", "localhost:1521:orcl");
		String tables = "SCOTT.AUTHORIZATIONS";
		OracleCDCWizard OCW =new OracleCDCWizard();
		OracleCDCWizard OCWX =new OracleCDCWizard(readerType.XSTREAM);

		System.out.println("Connection Status: "+OCW.validateConnection(uname, pass, URL,null));
		System.out.println("Check Privileges: "+OCW.checkPrivileges(uname, pass, URL,null));

		System.out.println("Check Version: "+OCW.checkVersion(uname, pass, URL,null));

		System.out.println("Is Archive mode enabled: "+OCW.checkCDCConfigurations(uname, pass, URL,null));

		String jsonTables =OCW.getTables(uname, pass, URL,tables,null);
		System.out.println("jsonTables:::  "+jsonTables);
		JSONObject tablesResponseAsJSON = new JSONObject(jsonTables);
		String tablesArray= tablesResponseAsJSON.getString("message");
		String jsonColumns = OCW.getTableColumns(uname, pass, URL, tablesArray,null);
		System.out.println("jsonColumns:::  "+jsonColumns);	
		
	}
	
	private boolean needsRedirect(String agentName){
		// Redirection happens only when this process is not a Hazelcast client member and an agent
		// name is non-empty.
		if (HazelcastSingleton.isClientMember())
			return false;
		if (agentName == null || agentName.isEmpty() )
			return false;
		return true;
	}
	
	private String doRedirect(String agentName, String functionName, Object... args) throws InterruptedException {
		String uuid = HazelcastSingleton.get().getCluster().getLocalMember().getUuid();
		// The call carries this member's UUID, the database type, the agent, the method name and
		// the arguments.
		CDCWizardRemoteCall call = new CDCWizardRemoteCall(uuid,CDCWizardRemoteCall.DatabaseType.ORACLE, agentName, functionName, args);
		cdcWizard.publish(call);
		// Up to 15 lookups, each followed by a 10-second sleep on a miss, so a missing reply gives
		// the timeout JSON after about 150 seconds. A reply already present returns on the first
		// lookup.
		int waitCounter = 15;
		String result = null;
		while ( waitCounter > 0 ){
			if ( logger.isDebugEnabled() ) logger.debug("Trial -" + waitCounter + " -- LOOKING FOR ITEM with SEQ " + call.getSequenceID());
			result = (String) HazelcastSingleton.get().getMap("#oramap").get(call.getSequenceID());
			if (result == null){
				if ( logger.isDebugEnabled() ) logger.debug("Not really!");
				waitCounter--;
				Thread.sleep(10000);
				if ( logger.isDebugEnabled() ) logger.debug("Sleep for a while");
			} else {		
				if ( logger.isDebugEnabled() ) logger.debug("Got it");
				// The reply is removed from "#oramap" once read, so each sequence ID's result is
				// consumed only once.
				HazelcastSingleton.get().getMap("#oramap").remove(call.getSequenceID());
				break;
			}
		}
		if ( result == null ){
			return new ValidationResult(false, "Time Out for Wizard Call").toJson();
		}
		return result;
	}
}
