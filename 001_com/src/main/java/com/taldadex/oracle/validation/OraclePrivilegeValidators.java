/*
 * Checks that an Oracle connection's user and database are set up for LogMiner change capture, and
 * fails with an exception carrying a message, a summary and suggested commands. validatePrivilege
 * is the entry point: it runs the LogMiner privilege checks, then the supplemental logging check,
 * and runs the container-data check only when the SupportPDB property is true. Most privilege
 * checks add numbered findings to shared buffers, so several missing grants can be reported in one
 * exception. On any failure the connection is disconnected before the exception is rethrown.
 */
package com.taldadex.oracle.validation;

import com.taldadex.Identifier.StringParser;
import com.taldadex.oracle.exception.MissingLogminerPrivilegesException;
import com.taldadex.oraclereader.OracleConnection;
import com.taldadex.oraclereader.exception.SupplementalLoggingException;
import com.alrivo.cdcProcess.oracle.exception.OracleException;
import com.alrivo.source.lib.prop.Property;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OraclePrivilegeValidators {
	private final static Logger logger = LogManager.getLogger("OracleReader");
	private static final String LOGMNR_COL = "SYSTEM.LOGMNR_COL$";
	private static final String LOGMNR_OBJ = "SYSTEM.LOGMNR_OBJ$";
	private static final String LOGMNR_USER = "SYSTEM.LOGMNR_USER$";
	private static final String LOGMNR_UID = "SYSTEM.LOGMNR_UID$";
	
	
	/**
	 * Tables probed with a SELECT COUNT by checkForSelectPermission. This is an instance field, so
	 * the checks run on the fresh instance that validatePrivilege creates.
	 */
	ArrayList<String> logMinerSelectPrivTables = new ArrayList<String>(){{
		add(LOGMNR_COL);
		add(LOGMNR_OBJ);
		add(LOGMNR_USER);
		add(LOGMNR_UID);
	}};
		
	
	public static void validatePrivilege(OracleConnection oraConnection,Property properties) throws MissingLogminerPrivilegesException, SQLException, OracleException, SupplementalLoggingException
	{
		
		OraclePrivilegeValidators privilegeValidators = new OraclePrivilegeValidators();
		
		try{
			privilegeValidators.checkLogMinerPermissions(oraConnection,properties);
			privilegeValidators.checkSupplementalLogging(oraConnection);
			if(properties.getBoolean("SupportPDB", false)) {
				privilegeValidators.checkContainerSet(oraConnection,properties);
			}
		}
		catch (Exception e) {
			String errMsg = "Got an exception. Exception: " + e.getMessage();
			logger.error(errMsg + ". Disconnecting the active oracle connection.", e);
			try {
				oraConnection.disconnect();
			} catch (Exception e1) {
				//IGNORE
			}
			throw e;
		}
	}
	
	private void checkLogMinerPermissions(OracleConnection oraConnection, Property properties) throws MissingLogminerPrivilegesException,OracleException, SQLException
	{
		// The three buffers share the running count, so each finding gets the same number in the
		// message, the summary and the suggested actions. count stays 1 while nothing is missing,
		// and the later throw decisions test that.
		StringBuilder summary = new StringBuilder();
		StringBuilder expMsg = new StringBuilder();
		StringBuilder sugAction = new StringBuilder();
		int count = 1;
		if(!(oraConnection.checkPrivileges(1,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'SELECT ANY DICTIONARY' ")))
		{
			summary.append(count + ") In order to query any data dictionary object in the SYS schema, SELECT ANY DICTIONARY should be granted.\n");
			expMsg.append(count + ") SELECT ANY DICTIONARY privilege is revoked for " + properties.getString("Username", "{USER}\n"));
			sugAction.append(count + ")  Execute the below command to grant SELECT ANY DICTIONARY privilege : GRANT SELECT ANY DICTIONARY TO " + properties.getString("Username", "{USER}") +";\n");
			count++;
			// A missing SELECT ANY DICTIONARY throws at once with only this one item, so none of
			// the later checks run in that case.
			throw new MissingLogminerPrivilegesException(expMsg.toString()).setSummary(summary.toString()).setSuggestedActions(sugAction.toString());
		}
		if(!(oraConnection.checkPrivileges(1,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'SELECT ANY TRANSACTION' ")))
		{
			summary.append(count + ") In order to query the contents of the FLASHBACK_TRANSACTION_QUERY view, SELECT ANY TRANSACTION should be granted.\n");
			expMsg.append(count + ") SELECT ANY TRANSACTION privilege is revoked for " + properties.getString("Username", "{USER}") +"\n");
			sugAction.append(count + ")  Execute the below command to grant SELECT ANY TRANSACTION privilege : GRANT SELECT ANY TRANSACTION TO " + properties.getString("Username", "{USER}") +";\n");
			count++;			
		}
		if(!(oraConnection.checkPrivileges(1,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'CREATE SESSION' ")))
		{
			summary.append(count + ") In order to connect to the database, CREATE SESSION privilege should be granted.\n");
			expMsg.append(count + ") CREATE SESSION privilege is revoked for " + properties.getString("Username", "{USER}") + "\n");
			sugAction.append(count + ") Execute the below command to grant CREATE SESSION privilege : GRANT CREATE SESSION TO "+ properties.getString("Username", "{USER}") +";\n");	
			count++;
		}
		// In OfflineCatalog dictionary mode, a missing SELECT ANY TRANSACTION or CREATE SESSION
		// ends the check here. In the default OnlineCatalog mode the method goes on collecting.
		// For example, if both are missing, count is 3 and the version, archive, table and role
		// checks still add items 3 onward before the final throw.
		if((count != 1) && ((properties.getObject("DictionaryMode", "OnlineCatalog").toString().equalsIgnoreCase("OfflineCatalog"))))
		{
			throw new MissingLogminerPrivilegesException(expMsg.toString()).setSummary(summary.toString()).setSuggestedActions(sugAction.toString());
		}
		// LOGMINING is only checked when the major database version is 12 or higher.
		if(isVersion12andAbove(oraConnection))
		{
			if(!(oraConnection.checkPrivileges(1,"SELECT count(*) as COUNT FROM session_privs WHERE privilege = 'LOGMINING' ")))
			{
				summary.append(count + ") In order to start oracle logminer. LOGMINING privilege should be granted.\n");
				expMsg.append(count + ") LOGMINING privilege is revoked for " + properties.getString("Username", "{USER}") + "\n");
				sugAction.append(count + ")  Execute the below command to grant LOGMINING privilege : GRANT LOGMINING TO "+ properties.getString("Username", "{USER}") +";\n");
				count++;
			}
		}
		if(!isArchiveMode(oraConnection))
		{
			summary.append(count + ") Mining from Archive files is not possible if the database is in NOARCHIVELOG mode.\n");
			expMsg.append(count + ") Database is in NOARCHIVELOG mode.\n");
			sugAction.append(count + ")  Follow the steps given in Taldadex documentation to enable archivelog.\n");
			count++;
		}
		// Any failed SELECT on the LogMiner dictionary tables becomes a single numbered item. Its
		// suggested action is the first suggested-action string of the inner exception, which
		// holds one GRANT line per table.
		try{
			checkForSelectPermission(oraConnection,logMinerSelectPrivTables);
		}
		catch(MissingLogminerPrivilegesException e)
		{
			summary.append(count+") In order to fetch column metadata from the dictionary, SELECT permission ON SYSTEM.LOGMNR_COL$ , SYSTEM.LOGMNR_OBJ$ , SYSTEM.LOGMNR_USER$ , SYSTEM.LOGMNR_UID$ should be granted.\n");
			expMsg.append(count+") "+e.getMessage()+"\n");
			sugAction.append(count+") "+e.getSuggestedActions()[0] + "\n");
			count++;
		}
		if(!(oraConnection.checkPrivileges(1,"SELECT COUNT(*) AS COUNT FROM SESSION_ROLES WHERE ROLE='EXECUTE_CATALOG_ROLE' ")))
		{
			summary.append(count + ") In order to provide access to data dictionary views and packages, EXECUTE_CATALOG_ROLE should be granted.\n");
			expMsg.append(count + ") EXECUTE_CATALOG_ROLE privilege is revoked for " + properties.getString("Username", "{USER}") + "\n");
			sugAction.append(count + ")  Execute the below command to grant EXECUTE_CATALOG_ROLE privilege : GRANT EXECUTE_CATALOG_ROLE TO " + properties.getString("Username", "{USER}") + ";\n");
			count++;
		}
		// A count above 1 means at least one item was appended, and all collected findings are
		// thrown together. For example, NOARCHIVELOG mode plus a missing EXECUTE_CATALOG_ROLE
		// gives items 1) and 2) and leaves count at 3.
		if(count != 1)
		{
			throw new MissingLogminerPrivilegesException(expMsg.toString()).setSummary(summary.toString()).setSuggestedActions(sugAction.toString());
		}
	}
	
	private void checkSupplementalLogging(OracleConnection oraConnection) throws OracleException
	{
		// Only this boolean from the connection decides the outcome. On false, the exception
		// suggests the ALTER DATABASE ADD SUPPLEMENTAL LOG DATA command.
		boolean suppLog = oraConnection.isSupLoggingEnabled();
		if(!suppLog){
			SupplementalLoggingException exp = new SupplementalLoggingException("Minimal supplemental Logging is disabled.")
					.setSummary("In order to run Oracle logminer, it is required that minimal supplemental logging is enabled.")
					.setSuggestedActions("Execute the below command to enable Minimal supplemental logging : ALTER DATABASE ADD SUPPLEMENTAL LOG DATA.");
			throw exp;
		}

	}
	
	
	/**
	 * For each non-blank name, runs select count(*) from that name and discards the result. A
	 * failure while executing adds the name to a comma-joined list. A failure while preparing only
	 * adds a note to the message buffer, and that alone does not cause a throw. An empty list or
	 * all-blank names return without throwing.
	 */
	private void checkForSelectPermission(OracleConnection oraConn,List<String> listOfTablesOrViews) throws MissingLogminerPrivilegesException
	{
		int itr;
		StringBuilder expMsg = new StringBuilder();
		StringBuilder tbls = new StringBuilder();
		for(itr=0;itr<listOfTablesOrViews.size();itr++)
		{
			String tbl = listOfTablesOrViews.get(itr).trim();
			if(!tbl.isEmpty()) {
				String query = "select count(*) from " + tbl;
				try(PreparedStatement stmt = oraConn.getConnection().prepareStatement(query);){
					try(ResultSet rs = stmt.executeQuery()){
						//do nothing.
					}catch(SQLException e){				
						if(tbls.length() > 0) {
							tbls.append("," + tbl);
						}else {
							tbls.append(tbl);
						}
					}
				}catch(SQLException e) {
					expMsg.append("Could not prepare statement using {" + query + "}");
				}
			}
		}
		
		if(tbls.length() > 0) {
			expMsg.append("Execute the following command to grant the SELECT privilege"); 
			expMsg.append(System.lineSeparator());
			// Splitting the joined list on commas recovers the names, so the message gets one
			// GRANT SELECT line per table for the connection's user name.
			String[] tables = tbls.toString().split(",");
			for(itr = 0; itr<tables.length; itr++) {
				expMsg.append("GRANT SELECT ON " + tables[itr] + " TO " + oraConn.getUserName() + ";" + System.lineSeparator());
			}
			// The exception message names the tables. The grant lines travel as suggested actions,
			// which checkLogMinerPermissions reads back at index 0.
			throw new MissingLogminerPrivilegesException("SELECT permission for {" + tbls.toString() + "} is revoked").setSuggestedActions(expMsg.toString());
		}
	}
	
	private boolean isArchiveMode(OracleConnection oraConnection) throws SQLException
	{
		boolean isARCHIVELOG = false;
		String query = "select log_mode from v$database";
		Statement stmt = oraConnection.getConnection().createStatement();
		ResultSet rs = stmt.executeQuery(query);
		// Each row overwrites the flag, so the last row read decides. With no rows the method
		// returns false.
		while (rs.next()) {
			isARCHIVELOG = rs.getString(1).equalsIgnoreCase("ARCHIVELOG");
		}
		rs.close();
		stmt.close();
		return isARCHIVELOG;
	}

	private boolean isVersion12andAbove(OracleConnection oraConnection) throws SQLException
	{
		String version = "";
		String query = "select version from v$instance";
		try (Statement stmt = oraConnection.getConnection().createStatement();
			 ResultSet rs = stmt.executeQuery(query)) {
			if (rs.next()) {
				version = rs.getString(1);
			}
		}
		// Takes the major version from the text before the first dot. For example, "19.0.0.0.0"
		// gives 19 and returns true, and "11.2.0.4.0" gives 11 and returns false. If no row was
		// read, version stays empty and parseInt throws NumberFormatException.
		int OraVersion = Integer.parseInt(version.split("\\.")[0]);
		
		if(OraVersion < 12) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private void checkContainerSet(OracleConnection oraConnection, Property properties) throws SQLException, MissingLogminerPrivilegesException {
		int containerCount = 0;
		String username = properties.getObject("Username", "").toString();
		
		// Names that StringParser reports as enclosed have the encloser removed and keep their
		// case. Other names are upper-cased, since Oracle stores unquoted identifiers in upper
		// case and the lookup compares exact text.
		if(StringParser.isEnclosed(username)) {
			username = StringParser.removeEncloser(username);
		}else {
			username = username.toUpperCase();
		}

		// The user name is bound as a parameter. If the user has no rows in cdb_container_data,
		// the method throws with a template ALTER USER command in which the PDB names still have
		// to be filled in.
		String query = "select count(*) as count from cdb_container_data where username = ?";
		try (PreparedStatement stmt = oraConnection.getConnection().prepareStatement(query)) {
			stmt.setString(1, username);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					containerCount = rs.getInt("count");
				}
			}
		}
		if (containerCount == 0) {
			throw new MissingLogminerPrivilegesException("CONTAINER_DATA for user " + username + " is not set.").setSummary("In order to mine data from PDB , it is required that CONTAINER_DATA is set properly.")
					.setSuggestedActions("Edit and execute the below command to set CONTAINER_DATA for interested PDBs." + "\n" + "alter user " + username + " set container_data = (cdb$root, {PDB names}) container=current;");
		}
	}	
}
