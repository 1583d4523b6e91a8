/*
 * Validates a database and its tables for a source that accepts either replication publishing or
 * CDC: the database must be published or CDC enabled, and each table must be published or tracked
 * by CDC. The database check records the database's CDC flag in a field that configureTableCDC
 * reads, so configureDatabaseCDC has to run first. Only when that flag is true are untracked
 * tables enabled for CDC; otherwise their names are gathered and reported together in one thrown
 * error. An "Invalid object name" failure triggers a lowercase retry that switches the later table
 * query to lowercase, and clean-up does nothing.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTable;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.SQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class MSSQL_Log_CDCConfigurationHandler extends CDCConfigurationHandler{

	private Logger logger = LogManager.getLogger(MSSQL_Log_CDCConfigurationHandler.class);
	/**
	 * Written as a side effect of the database check and false until a row sets it, which makes
	 * configureTableCDC report every untracked table instead of enabling it.
	 */
	private boolean isCDCEnabledOnDB;
	
	MSSQL_Log_CDCConfigurationHandler(MSSqlConnection connection, String roleName) {
		super(connection, roleName);
	}

	@Override
	public void configureDatabaseCDC() throws MSSqlException {
    	// Throws with an empty detail string when neither flag is set; SQL failures are turned
    	// into errors inside the check itself.
    	if(!isPublishedOrCDCEnabledOnDatabase()){
    		MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.DATABASE_NEITHER_PUBLISHED_NOR_CDC_ENABLED,"");
    		logger.error(mssqlException.getMessage());
    		throw mssqlException;
    	}
	}

	private boolean isPublishedOrCDCEnabledOnDatabase() throws MSSqlException {
		boolean isPublishedOrCDCEnabled = false;
		try {
			isPublishedOrCDCEnabled = FindIfIsPublishedOrCDCEnabledOnDBWithThisQuery(
					SQL.CHECK_DATABASE_IS_PUBLISHED_IS_CDC_ENABLED);
		} catch (SQLException exception) {
			// Retry with lowercase object names and remember that for later queries
			if(exception.getMessage().startsWith("Invalid object name")){
				try{
					isPublishedOrCDCEnabled = FindIfIsPublishedOrCDCEnabledOnDBWithThisQuery(
							SQL.CHECK_DATABASE_IS_PUBLISHED_IS_CDC_ENABLED.toLowerCase());
					// Set only after the lowercase retry succeeds, so the table check query
					// switches to lowercase too.
					lowercaseNames = true;
				}catch(SQLException sqlException){
					constructErrorAndThrowException(sqlException);
				}
			}else{
				constructErrorAndThrowException(exception);
			}
		}
		return isPublishedOrCDCEnabled;
	}
	    
		/**
		 * Reads both IS_CDC_ENABLED and IS_PUBLISHED from the first row; e.g. published but not
		 * CDC enabled returns true while leaving isCDCEnabledOnDB false. With no row the field
		 * keeps its previous value and only that value decides the result.
		 */
		protected boolean FindIfIsPublishedOrCDCEnabledOnDBWithThisQuery(String query) throws SQLException {

			boolean isPublished = false;
			try (PreparedStatement cdcEnabledStatement = mssqlConnection.getConnection().prepareStatement(query)) {
				cdcEnabledStatement.setString(1, databaseName);
				cdcEnabledStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
				try(ResultSet publishedORCDCEnabledResultSet = cdcEnabledStatement.executeQuery()){
					if (publishedORCDCEnabledResultSet.next()) {
						isCDCEnabledOnDB = publishedORCDCEnabledResultSet.getBoolean("IS_CDC_ENABLED");
						isPublished = publishedORCDCEnabledResultSet.getBoolean("IS_PUBLISHED");
					}
				}
			}
			return isPublished || isCDCEnabledOnDB;
		}

		@Override
		public void configureTableCDC(MSSqlTables tables) throws TransactionManagerException {
		// Collected across the whole loop so one error lists every offending table, e.g.
		// [dbo.Orders, dbo.Items].
		List<String> tablesNeitherPublishedNorCDCEnabledList = new ArrayList<>();
		
		try (PreparedStatement checkIsPublishedOrTrackedByCDCOnTableStatement = mssqlConnection.getConnection()
				.prepareStatement(getCDCEnabledOrPublishedOnTableQuery());
				PreparedStatement enableCDCOnTableStatement = mssqlConnection.getConnection()
						.prepareStatement(getCDCEnablingQueryForTable());) {
			String key;
			// The iterator is not reset here, so only names not yet consumed are visited.
			while ((key = tables.getTableName()) != null) {
				MSSqlTable table = tables.getTableList().get(key);
				if (!isPublishedOrTrackedByCDCOnTable(checkIsPublishedOrTrackedByCDCOnTableStatement, table.getOwner(),
						table.getName())) {
					// With only publishing on the database, the table is reported instead of being
					// enabled.
					if(isCDCEnabledOnDB){
						try {
							enableCDCOnTable(enableCDCOnTableStatement, table.getOwner(), table.getName());
						} catch (SQLException exception) {
							handleTheExceptionCaughtWhileConfiguringTableCDC(exception);
						}
					}else{
						tablesNeitherPublishedNorCDCEnabledList.add(table.getOwner()+"."+ table.getName());
					}
				}
			}
		} catch (SQLException exception) {
			handleTheExceptionCaughtWhileConfiguringTableCDC(exception);
		}
		// Reached after both statements are closed, so the error covers all tables visited.
		if (tablesNeitherPublishedNorCDCEnabledList.size() != 0) {
			String errorString = "Tables " + tablesNeitherPublishedNorCDCEnabledList.toString() + " are neither enabled cdc nor published."; 
			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.TABLE_NEITHER_PUBLISHED_NOR_CDC_ENABLED,errorString);
			logger.error(mssqlException.getMessage());
			throw mssqlException;
		}
	}

	
	private String getCDCEnabledOrPublishedOnTableQuery() {
		if (lowercaseNames) {
			return SQL.CHECK_TABLE_PUBLISHED_OR_CDC_ENABLED.toLowerCase();
		}
		return SQL.CHECK_TABLE_PUBLISHED_OR_CDC_ENABLED;
	}

	private boolean isPublishedOrTrackedByCDCOnTable(PreparedStatement checkIsPublishedORTrackedByCDCOnTableStatement,
			String owner, String table) throws SQLException {
		boolean isPublishedOrTrackedByCDC = false;
		// Identified by one owner.name string; the single column Is_Published_Or_CDC_Enabled
		// answers both cases and no row means false.
		checkIsPublishedORTrackedByCDCOnTableStatement.setString(1, owner + "." + table);
		checkIsPublishedORTrackedByCDCOnTableStatement.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
		try (ResultSet isPublishedOrTrackedByCDCResultSet = checkIsPublishedORTrackedByCDCOnTableStatement
				.executeQuery()) {
			if (isPublishedOrTrackedByCDCResultSet.next()) {
				isPublishedOrTrackedByCDC = isPublishedOrTrackedByCDCResultSet
						.getBoolean("Is_Published_Or_CDC_Enabled");
			}
		}
		return isPublishedOrTrackedByCDC;
	}

	@Override
	public void cleanUpCDC(MSSqlConnection mssqlConnection) throws TransactionManagerException {
		//	Nothing to do
	}
	
}
