/*
 * Opens one JDBC connection to a SQL Server database through a pool limited to one connection,
 * then runs checks against it: login user, server name and version, database CDC status, sysadmin
 * membership, role membership, read access to cdc system tables, and a backup-done stored
 * procedure that it creates when absent. connect must run first, either directly or through the
 * session constructor, because most queries use dbConnection and checkUserRole binds
 * originalLoginUser, which connect fills. LowerCaseNames is state shared by all methods. The three
 * check methods that retry set it when their original-case SQL fails with an invalid object name
 * and the lower-cased SQL then succeeds. Several later queries read it and send lower-cased SQL.
 * disconnect returns the connection to the pool and closes the pool.
 */
package com.alrivo.source.mssqlcommon;

import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.alrivo.exception.TableFailureException;
import com.alrivo.pool.DBResourcePool;
import com.alrivo.pool.ResourceException;
import com.alrivo.pool.RetryPolicy;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class MSSqlConnection {

    /**
     * The single connection that every check method queries. It comes from pool1 in connect, or is
     * handed in by the caller in the JDBC constructor.
     */
    Connection dbConnection;
    Logger logger = LogManager.getLogger(MSSqlConnection.class);
    String databaseName = null;
    String ConnectionString;
    /**
     * Starts false and only ever changes to true, after a lower-case retry succeeds.
     * getOriginalLoginUser, checkMssqlVersionSupported, getMssqlServerName, dropBackupDoneProc and
     * checkBackupDoneExists read it to pick lower-cased SQL. Calls made before the flag flips
     * still send original-case SQL.
     */
    boolean LowerCaseNames = false;
    
    /**
     * Null before connect and again after a successful disconnect; disconnect treats null as
     * already closed and does nothing else.
     */
    public MSSqlConnectionPool pool1 = null;
    public String passWord1;
    public String userName1;
    public String connectStr1;
    /**
     * Filled by connect and bound as the first parameter of the role query in checkUserRole. It
     * stays null when the JDBC constructor is used.
     */
    public String originalLoginUser;

    /**
     * Clears the state fields and connects at once. Any failure from connect propagates, so a
     * half-built object is never returned.
     */
    public MSSqlConnection(ISession session, Property mssqlProperties) throws MSSqlException{
        this.dbConnection = null;
        this.databaseName = null;
        this.LowerCaseNames = false;
        connect(session, mssqlProperties);
    }

    /**
     * Wraps a connection the caller already holds. No pool is created, so disconnect only logs and
     * returns without closing this connection. databaseName comes from the connection's current
     * catalog, and no login-user query is run.
     */
    public MSSqlConnection(Connection dbCon) throws SQLException {
        this.dbConnection = dbCon;
        databaseName = dbConnection.getCatalog();
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    boolean integratedSecurity=false;
    /**
     * Reads connection settings from the properties, with defaults where a key is absent, and
     * builds a one-connection pool. It takes the connection, sends an initial-connection
     * notification, and finally stores the original login user. If that last query fails, the pool
     * is released before the error propagates.
     */
    public void connect(ISession session, Property mssqlProperties) throws MSSqlException{
        integratedSecurity = mssqlProperties.getBoolean("IntegratedSecurity", false);
        this.userName1 = mssqlProperties.getString("Username", "");
        this.passWord1 = mssqlProperties.getPassword("Password");
        this.connectStr1 = mssqlProperties.getString("ConnectionURL", "");
        this.databaseName = mssqlProperties.getString("DatabaseName", "");
        // The default policy string applies when the property is missing; RetryPolicy.get turns
        // the string into the policy the pool uses for getResource.
        String connectionRetryPolicy = mssqlProperties.getString("connectionRetryPolicy", "timeOut=30, retryInterval=30, maxRetries=3");
        
        this.pool1 = new MSSqlConnectionPool();
        this.pool1.setDriverFor(DBResourcePool.DB_TYPE.MSSQL);
        this.pool1.setURL(this.connectStr1);
        this.pool1.setUserName(userName1);
        this.pool1.setPassword(passWord1);
        // One connection at most: this object holds exactly one connection and returns it in
        // disconnect.
        this.pool1.setMaxConnections(1);
        RetryPolicy policy = RetryPolicy.get(connectionRetryPolicy);
        this.pool1.setRetryPolicy(policy);
        try{
            // Any ResourceException from the pool is turned into a FAILED_CONNECTION external
            // exception carrying the cause and message, and no notification is sent.
            this.dbConnection = (Connection)pool1.getResource();
        }catch(ResourceException rex){
            logger.error("Got Exception while Connecting to database " +  rex);
            String errorString = String.format("Got Exception while Connecting to database. Cause :  %s ; SQL Error Message : %s ;",
                    rex.getCause(), rex.getMessage());
            throw new MSSqlExternalException(Error.FAILED_CONNECTION, errorString);
        }
        // When SourceUUID is absent, null is passed to the notifier unchanged.
        UUID uuid = (UUID) mssqlProperties.getObject("SourceUUID", null); // This is only for notification
        AdapterNotifierIntf.sendNotification( NotificationType.INITIAL_CONNECTION_SUCCESS, uuid);
        
        // LowerCaseNames is still false here, so the original-case login query is sent.
        try {
            originalLoginUser = getOriginalLoginUser();
        } catch (MSSqlException e) {
            try {
                // Best-effort release. A failure while disconnecting is swallowed so it does not
                // hide the login-query error rethrown just below.
                disconnect();
            } catch (MSSqlException e2) {
            }
            throw e;
        }
	}
	
	public Connection getConnection() {
        return this.dbConnection;
    }

    public String getConnectionString() {
        return this.ConnectionString;
    }

    /**
     * Returns the connection with flag false, then closes every pool resource with flag true, and
     * only then clears pool1. If either step throws ResourceException, pool1 stays set, so a later
     * call tries again. The thrown FAILED_CONNECTION exception carries only the ResourceException
     * message.
     */
    public void disconnect() throws MSSqlException {
        if (this.pool1 == null) {
            if(logger.isInfoEnabled())
                logger.info("connection pool is already null, nothing to close.");
            return;
        }
        
        try{
            pool1.returnResource(this.dbConnection, false);
            pool1.closeAllResource(true);
            this.pool1 = null;
        }catch(ResourceException rex){
            String errorString = String.format("Got Exception while Disconnecting from database. Cause :  %s ; SQL Error Message : %s ;",
                    rex.getCause(), rex.getMessage());
            throw new MSSqlExternalException(Error.FAILED_CONNECTION, rex.getMessage());
        }
    }
    
    /**
     * Returns the first column of the first row, or the empty string when the query yields no
     * rows. An SQLException is logged and rethrown as FAILED_SQL_EXECUTION with its error code,
     * SQL state and message.
     */
    public String getOriginalLoginUser() throws MSSqlException {
        PreparedStatement getOriginalLoginUser = null;
        ResultSet loginUser = null;

        String loginUserName = "";
        try {
        	if (LowerCaseNames == true) {
        		getOriginalLoginUser = this.getConnection().prepareStatement(SQL.LOGIN_USER.toLowerCase());
            } else {
            	getOriginalLoginUser = this.getConnection().prepareStatement(SQL.LOGIN_USER);
             
            }

            loginUser = getOriginalLoginUser.executeQuery();
            
            if (loginUser.next()) {
                loginUserName = loginUser.getString(1);
                if (logger.isDebugEnabled()) 
                	logger.debug("Original Login User: " + loginUserName);
            } 

            // The statement is also closed in finally. Closing an already closed JDBC Statement
            // has no effect, and closing a statement closes its open ResultSet too.
            if (getOriginalLoginUser != null)
            	getOriginalLoginUser.close();

        } catch (SQLException e) {
        	String errorString = String.format("Got Exception while checking CURRENT_USER. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
        			e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
            throw mssqlException;
        } finally {
            try {
                if (getOriginalLoginUser != null) getOriginalLoginUser.close();
            } catch (SQLException e) {
            	
            }
        }
        return loginUserName;
	}
    
    /**
     * Builds a quoted, comma-separated list of the cdc table names and formats it into the access
     * query. Each name the query returns is removed from the set, so whatever remains is a table
     * the login cannot reach. One or more remaining names become a CDC_TABLES_ACCESS error wrapped
     * in TableFailureException.
     */
    public void checkAccessCdcTables() throws MSSqlException, TableFailureException {
    	HashSet cdcTablesSet = getCDCTablesSet();
        StringBuilder cdcTablesStrBld = new StringBuilder();
    	String tableNameCurrent = "";
        for (Object tableName : cdcTablesSet) {
        	// The list comes out like 'change_tables','lsn_time_mapping','captured_columns'. The
        	// order follows HashSet iteration, which is unspecified, and the query does not depend
        	// on it.
        	cdcTablesStrBld.append("'").append((String) tableName).append("',");
        	tableNameCurrent = (String) tableName;
        }
        // Drops the trailing comma. The set always holds three names, so the builder is never
        // empty here.
        String cdcTableString = cdcTablesStrBld.deleteCharAt(cdcTablesStrBld.length() -1).toString();
        String query = String.format(SQL.CHECK_HAS_ACCESS_TO_CDC_TABLES, cdcTableString);
        // Try-with-resources closes the ResultSet and then the statement, on both the normal and
        // the exceptional path.
        try (PreparedStatement hasDbAccess = this.dbConnection.prepareStatement(query); ResultSet resultDbAccess = hasDbAccess.executeQuery();) {
            while (resultDbAccess.next()) {
                tableNameCurrent =  resultDbAccess.getString(1);
                cdcTablesSet.remove(tableNameCurrent);
            }
            if (cdcTablesSet.size() != 0) {
                String errorMsg = String.format("Access needed for the following tables: database : { %s },   schema : { cdc },  Tables: { %s }", this.databaseName, cdcTablesSet.toString());
                MSSqlException mssqlException = new MSSqlExternalException(Error.CDC_TABLES_ACCESS, errorMsg.toString());
                logger.error(mssqlException.getMessage());
                // The failure names a table left without access.
                throw new TableFailureException((String) cdcTablesSet.iterator().next(), mssqlException);
            }
        } catch ( SQLException e ) {
        	String errorString = String.format("Got Exception while checking to access to Schema and/or Tables on Database. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
        			e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
            // tableNameCurrent holds the last name appended while building the list, or the last
            // name read back before the failure. That is the table this error reports.
            throw new TableFailureException(tableNameCurrent, mssqlException);
        }
	}

    /**
     * Checks that the login user has either db_owner or the configured role, passing the login
     * user, the literal db_owner and the role name as the three parameters. Any nonzero first
     * column in the first row counts as success. No row, or a zero, throws
     * USER_ROLE_NOT_APPROPRIATE. SQL failures become FAILED_SQL_EXECUTION.
     */
    public void checkUserRole(Map<String, Object> propMap) throws MSSqlException {
    	String cdcRoleNameSpecified = getCdcRoleName(propMap);
        boolean correctRole = false;
        try (PreparedStatement userRoleStmt = this.dbConnection.prepareStatement(SQL.CHECK_USER_ROLE)) {
            userRoleStmt.setString(1, this.originalLoginUser);
            userRoleStmt.setString(2, "db_owner");
            // getCdcRoleName returns null when the property is the text NULL, and then null is
            // bound here.
            userRoleStmt.setString(3, cdcRoleNameSpecified);
            try (ResultSet resultSet = userRoleStmt.executeQuery()) {
                if (resultSet.next()) {
                	int userHasTheRole = resultSet.getInt(1);
                	if (userHasTheRole != 0)
                		correctRole = true;
                }
            }
            if (!correctRole) {
                String errorMsg = "cdcRoleName specified is not the actual user role or the user does not have any role";
                MSSqlException mssqlException = new MSSqlExternalException(Error.USER_ROLE_NOT_APPROPRIATE, errorMsg.toString());
                logger.error(mssqlException.getMessage());
                throw mssqlException;
            }
        } catch (SQLException e) {
        	String errorString = String.format("Got Exception while checking User Role Privilege. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
        			e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
            throw mssqlException;
        }
    }

	/**
	 * A fresh set is built on each call because checkAccessCdcTables removes names from it while
	 * matching the query rows.
	 */
	private HashSet getCDCTablesSet() {
		HashSet<String> cdcTablesSet = new HashSet();
        cdcTablesSet.add("lsn_time_mapping");
        cdcTablesSet.add("change_tables");
        cdcTablesSet.add("captured_columns");
        return cdcTablesSet;
	}
	
	/**
	 * Reads the server version banner and compares the four characters after the product prefix,
	 * read as a year, against supportedDatabaseVersion. The comparison is skipped, and the method
	 * returns normally, when there is no row or when the banner does not start with the prefix. An
	 * older year throws DATABASE_VERSION_NOT_SUPPORT.
	 */
	public void checkMssqlVersionSupported(int supportedDatabaseVersion) throws MSSqlException {
		PreparedStatement checkMssqlVersion = null;
		ResultSet version = null;
        try {
        	if (LowerCaseNames == true) {
        		checkMssqlVersion = this.getConnection().prepareStatement(SQL.CHECK_MSSQL_VERSION.toLowerCase());
            } else {
            	checkMssqlVersion = this.getConnection().prepareStatement(SQL.CHECK_MSSQL_VERSION);
            }
        	
        	// The query timeout applies only to this statement and bounds how long the version
        	// check can block.
        	checkMssqlVersion.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
        	
        	version = checkMssqlVersion.executeQuery();

            if (version.next()) {
                String dbVersion = version.getString(1);
                if (logger.isDebugEnabled()) 
                	logger.debug("Database Version: " + dbVersion);
                
                String mssqlServerPrefix = "Microsoft SQL Server";
                logger.warn("Connect to Mssql : " + dbVersion);
                if(dbVersion.startsWith(mssqlServerPrefix)){
                    int indexOfSubStr = dbVersion.indexOf(mssqlServerPrefix);
                    // The prefix is 20 characters long, so with the prefix at index 0 the year
                    // starts at 0 + 20 + 1 = 21, skipping one separator. For a banner beginning
                    // Microsoft SQL Server 2019, substring(21, 25) is 2019.
                    int startoffset = indexOfSubStr + mssqlServerPrefix.length() + 1;
                    int endoffset = startoffset + 4; // Extract the 4 digit year from mssql server version
                    int ver = Integer.parseInt(dbVersion.substring(startoffset, endoffset));
                    logger.warn("Mssql DB Version: " + ver);
                    // Equal years pass. For example, 2016 against a required 2016 is accepted,
                    // while 2014 against 2016 throws.
                    if (ver < supportedDatabaseVersion){
                        String errorString = "Current Database Version is " + ver + ", We need database Version greater than or equal to " + supportedDatabaseVersion;
                        MSSqlException mssqlException =  new MSSqlExternalException(Error.DATABASE_VERSION_NOT_SUPPORT, errorString  );
                        logger.fatal("Fatal exception occured while initialzing mssql reader. " + mssqlException.getMessage()); 
                        throw mssqlException;
                    }
                }
            }
            // As in getOriginalLoginUser, the finally block closes the statement a second time,
            // which has no effect on an already closed one.
            if (checkMssqlVersion != null)
            	checkMssqlVersion.close();
        } catch (SQLException e) {
        	String errorString = String.format("Got Exception while checking Current Database Version. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
        			e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
            throw mssqlException;
        } finally {
            try {
                if (checkMssqlVersion != null) checkMssqlVersion.close();
            } catch (SQLException e) {
            	
            }
        }
	}
	
	/**
	 * Reads cdcRoleName from the map, or a fixed default when the key is absent. The value NULL in
	 * any letter case becomes a real null.
	 */
	public String getCdcRoleName(Map<String, Object> props) {
        String roleName = (String) props.getOrDefault("cdcRoleName", "TALDADEX_READER");
            if (roleName.equalsIgnoreCase("NULL"))
                roleName = null;
        if(logger.isInfoEnabled())
        	logger.info("cdc role_name : " + roleName);
        return roleName;
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows. SQL
     * failures become FAILED_SQL_EXECUTION.
     */
    public String getMssqlServerName() throws MSSqlException {
        PreparedStatement getMssqlServerName = null;
        ResultSet server = null;
        String serverName = null;
        try {
        	if (LowerCaseNames == true) {
        		getMssqlServerName = this.getConnection().prepareStatement(SQL.GET_MSSQL_SERVERNAME.toLowerCase());
            } else {
            	getMssqlServerName = this.getConnection().prepareStatement(SQL.GET_MSSQL_SERVERNAME);
            }
        	
        	server = getMssqlServerName.executeQuery();
            if (server.next()) {
                serverName = server.getString(1);
                if (logger.isDebugEnabled()) 
                	logger.debug("ServerName: " + serverName);
            }
            if (getMssqlServerName != null)
            	getMssqlServerName.close();
        } catch (SQLException e) {
        	String errorString = String.format("Got Exception while checking ServerName. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
        			e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
            throw mssqlException;
        } finally {
            try {
                if (getMssqlServerName != null) getMssqlServerName.close();
            } catch (SQLException e) {
            	
            }
        }
        return serverName;
    }
    
    /**
     * Runs the CDC-enabled query for databaseName and returns the IS_CDC_ENABLED column of the
     * first row, or false when there is no row. An invalid-object-name error triggers one retry
     * with lower-cased SQL. Any other SQLException becomes FAILED_SQL_EXECUTION.
     */
    public boolean checkCdcEnabledOnDb(ISession session) throws TransactionManagerException{
    	PreparedStatement checkCdcOnEnabledDbStmt = null;
    	ResultSet checkCdcOnEnabledDbResult = null;
    	try {
    		boolean is_cdc_enabled = false;
    		checkCdcOnEnabledDbStmt = this.getConnection().prepareStatement(SQL.CHECK_IF_CDC_ENABLED_ON_DB);
    		// databaseName is the configured DatabaseName from connect, or the catalog from the
    		// JDBC constructor.
    		checkCdcOnEnabledDbStmt.setString(1, this.databaseName);
    		checkCdcOnEnabledDbStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
    		checkCdcOnEnabledDbResult = checkCdcOnEnabledDbStmt.executeQuery();
        	if (checkCdcOnEnabledDbResult.next()) {
        		is_cdc_enabled = checkCdcOnEnabledDbResult.getBoolean("IS_CDC_ENABLED");
        	}
        	
        	if (checkCdcOnEnabledDbResult != null)
        		checkCdcOnEnabledDbResult.close();
        	if (checkCdcOnEnabledDbStmt != null)
        		checkCdcOnEnabledDbStmt.close();
        	
        	return is_cdc_enabled;
    	} catch (SQLException e) {
    		// Retry with lower-case object names and remember that for later queries
    		if (e.getMessage().startsWith("Invalid object name")) {
    		    try {
                    boolean is_cdc_enabled = false;
                    // The failed statement is closed before its variable is reused for the
                    // lower-case attempt, so that attempt does not leave the first statement open.
                    if (checkCdcOnEnabledDbStmt != null)
                        checkCdcOnEnabledDbStmt.close();
                    checkCdcOnEnabledDbStmt = this.getConnection().prepareStatement(SQL.CHECK_IF_CDC_ENABLED_ON_DB.toLowerCase());
                    checkCdcOnEnabledDbStmt.setString(1, this.databaseName);
                    checkCdcOnEnabledDbStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
                    checkCdcOnEnabledDbResult = checkCdcOnEnabledDbStmt.executeQuery();
                    if (checkCdcOnEnabledDbResult.next()) {
                        is_cdc_enabled = checkCdcOnEnabledDbResult.getBoolean("IS_CDC_ENABLED");
                    }

                    if (checkCdcOnEnabledDbResult != null)
                        checkCdcOnEnabledDbResult.close();
                    if (checkCdcOnEnabledDbStmt != null)
                        checkCdcOnEnabledDbStmt.close();
                    // Recording the flag in the session property map lets other code holding the
                    // same session see the switch. The field change affects this object's later
                    // queries.
                    if (session != null) {
                        session.getPropertyMap().put("LowerCaseNames", true);
                    }
                    LowerCaseNames = true;

                    // The nested finally still runs before this return and closes the result and
                    // statement again, which has no effect since both are already closed.
                    return is_cdc_enabled;
                } catch (SQLException e1) {
                    String errorString = String.format("Got Exception while Checking if CDC is Enabled on Database. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                            e1.getErrorCode(), e1.getSQLState(), e1.getMessage());
                    MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
                    logger.error(mssqlException.getMessage());
                    throw mssqlException;
                } finally {
                    try {
                        if (checkCdcOnEnabledDbResult != null)
                            checkCdcOnEnabledDbResult.close();
                        if (checkCdcOnEnabledDbStmt != null)
                            checkCdcOnEnabledDbStmt.close();
                    } catch (SQLException e2) {

                    }
                }
            }
            // Reached for any SQLException whose message does not start with the
            // invalid-object-name text. A failed retry has already thrown from the inner catch.
            String errorString = String.format("Got Exception while Checking if CDC is Enabled on Database. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                    e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
    		throw mssqlException;
    	} finally {
            // The outer finally runs after every path, including the retry's return and throw, and
            // closes the result and statement once more.
            try {
                if (checkCdcOnEnabledDbResult != null) checkCdcOnEnabledDbResult.close();
                if (checkCdcOnEnabledDbStmt != null) checkCdcOnEnabledDbStmt.close();
            } catch (SQLException e) {}
        }
	}
    
    /**
     * Same pattern as checkCdcEnabledOnDb, but the query takes no parameters and reads
     * IS_SYS_ADMIN. It returns false when there is no row, and it performs the same lower-case
     * retry with the same session and field updates.
     */
    public boolean checkSysAdminPrivileges(ISession session) throws TransactionManagerException {
    	PreparedStatement checkSysAdminPrivilegesStmt = null;
    	ResultSet checkSysAdminPrivilegesResult = null;
    	try {
    		boolean is_sysadmin = false;
    		checkSysAdminPrivilegesStmt = this.getConnection().prepareStatement(SQL.CHECK_IF_SYSADMIN);
    		checkSysAdminPrivilegesStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
    		checkSysAdminPrivilegesResult = checkSysAdminPrivilegesStmt.executeQuery();
        	if (checkSysAdminPrivilegesResult.next()) {
        		is_sysadmin = checkSysAdminPrivilegesResult.getBoolean("IS_SYS_ADMIN");
        	}
        	
        	if (checkSysAdminPrivilegesResult != null)
        		checkSysAdminPrivilegesResult.close();
        	if (checkSysAdminPrivilegesStmt != null)
        		checkSysAdminPrivilegesStmt.close();
        	
        	return is_sysadmin;
    	} catch (SQLException e) {
            // Retry with lower-case object names and remember that for later queries
            if (e.getMessage().startsWith("Invalid object name")) {
                try {
                    boolean is_sysadmin = false;
                    if (checkSysAdminPrivilegesStmt != null)
                        checkSysAdminPrivilegesStmt.close();
                    checkSysAdminPrivilegesStmt = this.getConnection().prepareStatement(SQL.CHECK_IF_SYSADMIN.toLowerCase());
                    checkSysAdminPrivilegesStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
                    checkSysAdminPrivilegesResult = checkSysAdminPrivilegesStmt.executeQuery();
                    if (checkSysAdminPrivilegesResult.next()) {
                        is_sysadmin = checkSysAdminPrivilegesResult.getBoolean("IS_SYS_ADMIN");
                    }

                    if (checkSysAdminPrivilegesResult != null)
                        checkSysAdminPrivilegesResult.close();
                    if (checkSysAdminPrivilegesStmt != null)
                        checkSysAdminPrivilegesStmt.close();
                    if (session != null) {
                        // After a successful lower-case retry, this and LowerCaseNames on the next
                        // line make later queries of this object use lower-cased SQL.
                        session.getPropertyMap().put("LowerCaseNames", true);
                    }
                    LowerCaseNames = true;

                    return is_sysadmin;
                } catch (SQLException e1) {
                    String errorString = String.format("Got Exception while Checking if User has Sysadmin privilege. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                            e1.getErrorCode(), e1.getSQLState(), e1.getMessage());
                    MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
                    logger.error(mssqlException.getMessage());
                    throw mssqlException;
                } finally {
                    try {
                        if (checkSysAdminPrivilegesResult != null)
                            checkSysAdminPrivilegesResult.close();
                        if (checkSysAdminPrivilegesStmt != null)
                            checkSysAdminPrivilegesStmt.close();
                    } catch (SQLException e2) {

                    }
                }
            }
            String errorString = String.format("Got Exception while Checking if User has Sysadmin privilege. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                    e.getErrorCode(), e.getSQLState(), e.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.error(mssqlException.getMessage());
    		throw mssqlException;
    	} finally {
            try {
                if (checkSysAdminPrivilegesResult != null) checkSysAdminPrivilegesResult.close();
                if (checkSysAdminPrivilegesStmt != null) checkSysAdminPrivilegesStmt.close();
            } catch (SQLException e) {}
        }
	}

    /**
     * Makes sure the backup-done stored procedure exists, creating it if the existence query finds
     * none. It then calls the procedure and reads BACK_UP_DONE from its first result, returning
     * false when there is no result set or no row. An invalid-object-name error triggers the same
     * lower-case retry, flag update and session update as the other checks.
     */
    public boolean checkDatabaseBackupDone(ISession session) throws Exception {
    	CallableStatement checkDatabaseBackupDoneStmt = null;
    	ResultSet checkDatabaseBackupDoneResult = null;
    	try {
    		// The existence check honours LowerCaseNames, while creation always sends the
    		// original-case statement.
    		boolean procExists = checkBackupDoneExists(this.getConnection());
        	
        	if(!procExists)
                createBackupDoneProc(this.getConnection());
        	else logger.warn("BackupDone Procedure exists");
        		
    		boolean is_backup_done = false;
    		checkDatabaseBackupDoneStmt = this.getConnection().prepareCall(SQL.EXEC_CHECK_BACKUP_DONE_PROC);
    		checkDatabaseBackupDoneStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
    		// execute returns true only when the first result is a ResultSet. For an update count
    		// or no result, is_backup_done stays false.
    		boolean moreResults = checkDatabaseBackupDoneStmt.execute();
	        if (moreResults) {
	        	checkDatabaseBackupDoneResult = checkDatabaseBackupDoneStmt.getResultSet();	        	
	            if (checkDatabaseBackupDoneResult.next())
	            	is_backup_done = checkDatabaseBackupDoneResult.getBoolean("BACK_UP_DONE");
	        }
	        
	        if (checkDatabaseBackupDoneResult != null)
	        	checkDatabaseBackupDoneResult.close();
	        if (checkDatabaseBackupDoneStmt != null)
	        	checkDatabaseBackupDoneStmt.close();
	        
	        return is_backup_done;
    	} catch (SQLException e) {
                // Retry with lower-case object names and remember that for later queries
                if (e.getMessage().startsWith("Invalid object name")) {
                    try {
                        boolean is_backup_done = false;
                        if (checkDatabaseBackupDoneStmt != null)
                            checkDatabaseBackupDoneStmt.close();
                        // Only the call is retried in lower case. The existence check and any
                        // creation ran once before the error and are not repeated.
                        checkDatabaseBackupDoneStmt = this.getConnection().prepareCall(SQL.EXEC_CHECK_BACKUP_DONE_PROC.toLowerCase());
                        checkDatabaseBackupDoneStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
                        boolean moreResults = checkDatabaseBackupDoneStmt.execute();
                        if (moreResults) {
                            checkDatabaseBackupDoneResult = checkDatabaseBackupDoneStmt.getResultSet();
                            if (checkDatabaseBackupDoneResult.next())
                                is_backup_done = checkDatabaseBackupDoneResult.getBoolean("BACK_UP_DONE");
                        }

                        if (checkDatabaseBackupDoneResult != null)
                            checkDatabaseBackupDoneResult.close();
                        if (checkDatabaseBackupDoneStmt != null)
                            checkDatabaseBackupDoneStmt.close();
                        // Once this retry succeeds, the session and the object switch to
                        // lower-cased SQL, just as in the other two check methods.
                        if (session != null) {
                            session.getPropertyMap().put("LowerCaseNames", true);
                        }
                        LowerCaseNames = true;

                        return is_backup_done;
                    } catch (SQLException e1) {
                        String errorString = String.format("Got Exception while Checking if Database Backup is Done. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                                e1.getErrorCode(), e1.getSQLState(), e1.getMessage());
                        MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
                        logger.error(mssqlException.getMessage());
                        throw mssqlException;
                    } finally {
                        try {
                            if (checkDatabaseBackupDoneResult != null)
                                checkDatabaseBackupDoneResult.close();
                            if (checkDatabaseBackupDoneStmt != null)
                                checkDatabaseBackupDoneStmt.close();
                        } catch (SQLException e2) {

                        }
                    }
                }
	            // Non-matching SQL errors, and the original error when the message test fails, are
	            // logged and rethrown as FAILED_SQL_EXECUTION.
	            String errorString = String.format("Got Exception while Checking if Database Backup is Done. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
	                    e.getErrorCode(), e.getSQLState(), e.getMessage());
                MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
	            logger.error(mssqlException.getMessage());
                throw mssqlException;
    	} finally {
            try {
                if (checkDatabaseBackupDoneResult != null) checkDatabaseBackupDoneResult.close();
                if (checkDatabaseBackupDoneStmt != null) checkDatabaseBackupDoneStmt.close();
            } catch (SQLException e) {}
        }
    }

    /**
     * Drops the backup-done procedure on the given connection, lower-casing the statement when
     * LowerCaseNames is set. A failure is logged at fatal level and rethrown as
     * FAILED_SQL_EXECUTION after the statement is closed. On success the statement is closed after
     * the try.
     */
    public void dropBackupDoneProc( Connection con) throws Exception, SQLException, MSSqlException {
    	Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
            if (LowerCaseNames == true) {
            	stmt.execute(SQL.DROP_CHECK_BACKUP_DONE_PROC.toLowerCase());
            } else {
            	stmt.execute(SQL.DROP_CHECK_BACKUP_DONE_PROC);
            }
            
        } catch (SQLException exc) {
            if(logger.isDebugEnabled())
                logger.debug("SQLException");
            
            String errorString = String.format("Got Exception while dropping procedure . ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                    exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.fatal(mssqlException.getMessage());
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e2) {}
            throw mssqlException;
        }
        if (stmt != null)
        	stmt.close();
    }
    
    /**
     * Runs the existence query for the backup-done procedure on the given connection, honouring
     * LowerCaseNames, and reports whether the procedure was found. On an SQLException, the result
     * set and statement are closed before FAILED_SQL_EXECUTION is thrown.
     */
    public boolean checkBackupDoneExists(Connection con) throws Exception, SQLException, MSSqlException {
    	Statement stmt = null;
    	ResultSet mssqlThreadResultSet = null;
        boolean procExists = false;
        try {
            stmt = con.createStatement();
            stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
            if (LowerCaseNames == true) {
            	mssqlThreadResultSet = stmt.executeQuery(SQL.CHECK_CHECK_BACKUP_DONE_PROC.toLowerCase());
            } else {
            	mssqlThreadResultSet = stmt.executeQuery(SQL.CHECK_CHECK_BACKUP_DONE_PROC);
            }
            
            // Both a row and a non-null first column are required. An empty result, or a single
            // NULL value, means the procedure is absent.
            if (mssqlThreadResultSet.next() && mssqlThreadResultSet.getString(1) != null) 
            	procExists = true;
            
            if (mssqlThreadResultSet != null)
            	mssqlThreadResultSet.close();
            
        } catch (SQLException exc) {
            if(logger.isDebugEnabled())
                logger.debug("SQLException");
            
            String errorString = String.format("Got Exception while checking procedure . ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                    exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.fatal(mssqlException.getMessage());
            try {
                if (mssqlThreadResultSet != null) mssqlThreadResultSet.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e2) {}
            throw mssqlException;
        }
        
        // On success, the result set was already closed inside the try, and closing it again has
        // no effect. The statement itself is only closed here.
        if (mssqlThreadResultSet != null)
        	mssqlThreadResultSet.close();
        if (stmt != null)
        	stmt.close();
        return procExists;
    }
    
    /**
     * Always sends the original-case CREATE statement, whatever LowerCaseNames is. The statement
     * is closed on success, and also before the catch block rethrows.
     */
    public void createBackupDoneProc(Connection con) throws Exception, SQLException, MSSqlException {
    	Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
            // If creation fails, for example because the procedure appeared between the existence
            // check and this call, the SQLException is rethrown as FAILED_SQL_EXECUTION and
            // checkDatabaseBackupDone does not go on to call it.
            stmt.execute(SQL.CREATE_BACKUP_DONE_PROC);
            logger.warn("Creating BackupDone Procedure");
        } catch (SQLException exc) {
            if (logger.isDebugEnabled())
                logger.debug("SQLException");
            
            String errorString = String.format("Got Exception while creating procedure . ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
                    exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
            MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString );
            logger.fatal(mssqlException.getMessage());
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e2) {}
            throw mssqlException;
        }
        
        if (stmt != null)
        	stmt.close();
    }
}
