/*
 * Checks that change data capture is enabled on the configured database, enables it on each
 * requested table that is not yet tracked, and on clean-up disables it again on the matching
 * tables. The first database check also decides whether later queries use lowercased object names:
 * a query failing with an "Invalid object name" message is retried in lowercase, and the inherited
 * lowercaseNames flag is then set for the table query getters to read. configureTableCDC stores
 * the table set that cleanUpCDC needs, so clean-up only does work on an instance whose tables were
 * configured first. SQL errors are passed to inherited helpers that build the thrown error.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTable;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.SQL;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class MSSQL_CDCConfigurationHandler extends CDCConfigurationHandler{
    Logger logger = LogManager.getLogger(MSSQL_CDCConfigurationHandler.class);
    /**
     * Set by configureTableCDC and read during clean-up; while it is still null, clean-up only
     * logs an error.
     */
    private MSSqlTables tables;
    MSSQL_CDCConfigurationHandler(MSSqlConnection connection , String roleName){
	super(connection, roleName);
    }

    @Override
    public void configureDatabaseCDC() throws TransactionManagerException {
	if(!isCDCEnabledOnDB()){
	  logger.error("CDC must be enabled for " + databaseName );
    	  MSSqlException mssqlE = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.CDC_DISABLED, "Database: " + databaseName);
    	  throw mssqlE;
	}else if(logger.isInfoEnabled()){
    //	CDC on database is enabled
	  logger.info("cdc is enabled for Database: " + databaseName );
	}
    }

    /**
     * Tries the query as written and then lowercased; any other SQL failure, or a failed retry,
     * goes to constructErrorAndThrowException, and false is returned only if that call returns.
     */
    private boolean isCDCEnabledOnDB() throws MSSqlException {
		boolean isCDCEnabled = false;
		try {
			isCDCEnabled = FindIfCDCEnabledOnDBWithThisQuery(SQL.CHECK_IF_CDC_ENABLED_ON_DB);
		} catch (SQLException exception) {
			// Retry with lowercase object names and remember that for later queries
			if(exception.getMessage().startsWith("Invalid object name")){
				try{
					isCDCEnabled = FindIfCDCEnabledOnDBWithThisQuery(SQL.CHECK_IF_CDC_ENABLED_ON_DB.toLowerCase());
					// Set only after the lowercase query succeeds, so later table queries switch
					// to lowercase too.
					lowercaseNames = true;
				}catch(SQLException sqlException){
					constructErrorAndThrowException(sqlException);
				}
			}else{
				constructErrorAndThrowException(exception);
			}
		}
		return isCDCEnabled;
    }	
    
	/**
	 * Binds the database name as parameter 1 and reads IS_CDC_ENABLED from the first row; with no
	 * row the result is false.
	 */
	protected boolean FindIfCDCEnabledOnDBWithThisQuery(String query) throws SQLException {
		boolean isCDCEnabled = false;
		try (PreparedStatement cdcEnabledStatement = mssqlConnection.getConnection().prepareStatement(query)){
			cdcEnabledStatement.setString(1, databaseName);
			cdcEnabledStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
			try (ResultSet publishedORCDCEnabledResultSet  = cdcEnabledStatement.executeQuery()){
				if (publishedORCDCEnabledResultSet.next()){
					isCDCEnabled = publishedORCDCEnabledResultSet.getBoolean("IS_CDC_ENABLED");
				}
			}
		}
		return isCDCEnabled;
	}

    @Override
    public void configureTableCDC(MSSqlTables tables) throws TransactionManagerException {
		this.tables = tables;
		// Both statements are prepared once and reused for every table, with only their parameters
		// rebound per table.
		try (
			PreparedStatement checkCDCEnabledOnTableStatement = mssqlConnection.getConnection().prepareStatement(getIsCDCEnabledCheckQueryForTable());
			PreparedStatement enableCDCOnTableStatement = mssqlConnection.getConnection().prepareStatement(getCDCEnablingQueryForTable())
			){
				String key = null;
				// Walks the set's own name iterator, which is not reset here, so it starts
				// wherever the iterator was left; keys with no entry in the table list are
				// skipped.
				while((key = tables.getTableName()) != null){
					MSSqlTable table = tables.getTableList().get(key);
					if (table != null){
						if(!isCDCEnableOnTable(checkCDCEnabledOnTableStatement, table.getOwner(), table.getName())){
							if(logger.isDebugEnabled()){
								logger.debug("CDC not enabled ...Enabling CDC on table: "+ table.getOwner() + "." + table.getName());
							}
							try{
								enableCDCOnTable(enableCDCOnTableStatement, table.getOwner(), table.getName());
							}catch(SQLException exception){
								// A failure enabling one table goes to the shared handler inside
								// the loop, so whether the remaining tables are still processed
								// depends on whether that handler throws.
								handleTheExceptionCaughtWhileConfiguringTableCDC(exception);
							}
						}else if(logger.isDebugEnabled()){
							logger.debug("CDC is already enabled on "+ table.getOwner() + "." + table.getName());
						}
					}
				}
			}catch(SQLException exception){
				handleTheExceptionCaughtWhileConfiguringTableCDC(exception);
			}	
    }

	/**
	 * Uses the lowercased text once the database check has switched to lowercase names.
	 */
	private String getIsCDCEnabledCheckQueryForTable() {
		if(lowercaseNames){
			return SQL.CHECK_IF_CDC_ENABLED_ON_TABLE.toLowerCase();
		}
		return SQL.CHECK_IF_CDC_ENABLED_ON_TABLE;
	}	

    private boolean isCDCEnableOnTable(PreparedStatement cdcEnabledStatement, String owner,
			String table) throws SQLException {
		boolean is_tracked_by_cdc = false;
		// The table is identified by one owner.name string, e.g. dbo and Orders give dbo.Orders;
		// no row yields false.
		cdcEnabledStatement.setString(1, owner + "." + table);
		cdcEnabledStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
		try (ResultSet cdcEnabledResultSet = cdcEnabledStatement.executeQuery()){
			if(cdcEnabledResultSet.next()){
				is_tracked_by_cdc = cdcEnabledResultSet.getBoolean("IS_TRACKED_BY_CDC");
			}
		}
		return is_tracked_by_cdc;
	}
    
    @Override
    public void cleanUpCDC(MSSqlConnection mssqlConnection) throws TransactionManagerException {
	this.mssqlConnection = mssqlConnection;
	// Rechecks the database on the newly given connection, which also refreshes lowercaseNames;
	// tables are only touched when CDC is enabled on the database.
	if(isCDCEnabledOnDB()){
		//proceed to clean up table CDC
		disableCDCOnTablesIfEnabled();
	}
    }

    private void disableCDCOnTablesIfEnabled()  throws TransactionManagerException {
    	String tableSelect = SQL.TABLE_NAME_SELECT;
    	if (tables == null){
    			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.TABLE_NAME_OR_OWNERNAME_NOT_SPECIFIED, " ");
    			logger.error(mssqlException.getMessage());
    	}else {
    		// One extra name/schema condition per table beyond the first
    		for (int i = 1; i < tables.getTotalNoOfTables(); i++) {
    			tableSelect += "OR (TABLE_NAME LIKE ? AND TABLE_SCHEMA LIKE ?)";
    		}
    		tableSelect += " ) " + "ORDER BY TABLE_NAME";
    		try {				
    			checkAndDisableCDCOnTable(tableSelect);
    		} catch(SQLException exception){
    			constructErrorAndThrowException(exception);
    		} 
    	}
    }

    private void checkAndDisableCDCOnTable(String tableSelect) throws TransactionManagerException, SQLException {
    	// Parameter 1 is the database name and table i fills parameters 2i and 2i+1 with name and
    	// schema, e.g. the third table uses 6 and 7.
    	try (CallableStatement callableStatement = mssqlConnection.getConnection().prepareCall(tableSelect);){
    		callableStatement.setString(1, databaseName);
    		// Restarts the name iterator, which configureTableCDC may have consumed, so every
    		// table is bound again from the first.
    		tables.resetIterator();
    		int i = 1;
    		String tableKey;
    		while ((tableKey = tables.getTableName()) != null) {
    			// Keys are split at the first dot: dbo.Orders gives owner dbo and name Orders.
    			int charPos = tableKey.indexOf('.');
    			int charPosEnd = tableKey.length();
    			String tableOwner = tableKey.substring(0, charPos);
    			String tableName = tableKey.substring(charPos + 1, charPosEnd);
    			MSSqlTable table = tables.getTableList().get(tableKey);
    			if (table != null) {
    				callableStatement.setString(i * 2, tableName);
    				callableStatement.setString((i * 2) + 1, tableOwner);
    			}
    			// i advances even for keys with no table entry, keeping each later table on its
    			// own parameter pair.
    			i++;
    		}
    		callableStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);

    		try (ResultSet tableResultSet  = callableStatement.executeQuery()){
    			while (tableResultSet.next()) {
    				String owner = tableResultSet.getString("TABLE_SCHEMA");
    				String table = tableResultSet.getString("TABLE_NAME");
    				// Both statements are prepared anew for each matching row, using the query
    				// case chosen by the database check just run.
    				try(PreparedStatement checkCDCEnabledOnTableStatement = mssqlConnection.getConnection().prepareStatement(getIsCDCEnabledCheckQueryForTable())){
    					try(PreparedStatement disableCDConTableStatement = mssqlConnection.getConnection().prepareStatement(getCDCDisablingQueryForTable())){
    						if(isCDCEnableOnTable(checkCDCEnabledOnTableStatement, owner, table)) {
    							if(logger.isDebugEnabled()){
    								logger.debug("CDC is enabled ...Disabling CDC on table: "+ owner + "." + table);
    							}
    							disableCDConTable(disableCDConTableStatement, owner, table);
    						} else if(logger.isDebugEnabled()){
    							logger.debug("CDC is not enabled on "+ owner + "." + table);
    						}
    					}
    				}
    			}
    			
    		}
    	}
    }
    
    private String getCDCDisablingQueryForTable() {
    	if(lowercaseNames){
    		return SQL.DISABLE_CDC_ON_TABLE.toLowerCase();
    	}
    	return SQL.DISABLE_CDC_ON_TABLE;
    }

	/**
	 * Binds owner, table, and the two joined by an underscore as the third parameter (dbo, Orders,
	 * dbo_Orders), then runs the disabling statement.
	 */
	private void disableCDConTable(PreparedStatement disableCDCOnTableStatement, String owner, String table) throws SQLException{
    	disableCDCOnTableStatement.setString(1, owner);
    	disableCDCOnTableStatement.setString(2, table);
    	disableCDCOnTableStatement.setString(3, owner + "_" +table);
    	disableCDCOnTableStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
    	disableCDCOnTableStatement.execute();
    	if(logger.isDebugEnabled()){
    		logger.debug("Disabled CDC on "+ owner + "." + table);
    	}
    }
}
