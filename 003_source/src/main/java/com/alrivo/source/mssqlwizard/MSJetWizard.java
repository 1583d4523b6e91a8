/*
 * Extends the SQL Server wizard with a narrower approved-version list and a CDC configuration
 * check that always answers "not required". It also adds two real checks: sysadmin privileges and
 * database backup. Each of these two checks either forwards the call to the named agent through
 * the inherited doRedirect, or runs it locally. A local run opens a JDBC connection, asks an
 * MSSqlConnection for a yes/no answer, and returns a ValidationResult as JSON.
 */
package com.alrivo.source.mssqlwizard;

import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.wizard.ValidationResult;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class MSJetWizard extends MSSqlWizard
{
    Logger logger = LogManager.getLogger(MSJetWizard.class);
    
    /**
     * The inherited checkVersion reads this comma-separated list through a virtual call, so this
     * shorter list replaces the base list for this wizard.
     */
    @Override
    public String getVersionApproved() {
  	String versionToCheck = "2016,2017,2019";
  	return versionToCheck;
      }
    /**
     * Never connects or redirects and ignores every argument. Callers get the plain enum name
     * "NOT_REQUIRED", not a ValidationResult JSON object.
     */
    @Override
    public String checkCDCConfigurations(String userName, String password, String URLAndDB, String agentName) 
  	{
  		return isRequired.NOT_REQUIRED.name();
  	}
    
    
	/**
	 * Manual driver that runs each wizard step against a local server with a null agent, so every
	 * call runs locally.
	 */
	public static void main(String[] args) throws Exception {
		MSJetWizard msWiz = new MSJetWizard();

		String uname = "qatest";
		String passw = "<password>";
		String conURL = "localhost:1433;qatest";
		System.out.println(msWiz.getDBs("qatest", "<password>", "localhost:1433;database=qatest",null));
		System.out.println("Check Connection: " + msWiz.validateConnection(uname, passw, conURL,null));
		System.out.println("Check Version: " + msWiz.checkVersion(uname, passw, conURL,null));
		 System.out.println("Check CDC Enabled: " +
		 msWiz.checkCDCConfigurations(uname, passw, conURL,null));
		 System.out.println("Check CDC enabled on all columns: " + msWiz.allTableColumnCheck(uname, passw, conURL,
		 "dbo.employee299"));
		String tables = msWiz.getTables(uname, passw, conURL,"dbo.%",null);
		System.out.println("TABLES:::" + tables);
		JSONObject tablesResponseAsJSON = new JSONObject(tables); 
		// getTables wraps the table list in a ValidationResult, so the "message" field is what
		// getTableColumns expects.
		String tablesArray = tablesResponseAsJSON.getString("message");   // to parse only table list from response
		String Columns = msWiz.getTableColumns(uname, passw, conURL,tablesArray ,null);
		System.out.println("Columns:::" + Columns);
	}

	/**
	 * Replaces the base version, which only returns "NOT_REQUIRED", with a live sysadmin check.
	 */
	@Override
    public String checkPrivileges(String userName, String password, String URLAndDB, String agentName) {
        if (needsRedirect(agentName)) {
            try {
                return doRedirect(agentName, "checkPrivileges", userName, password, URLAndDB, null);
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by the wait inside doRedirect; the caller
                // then gets a fixed non-JSON string.
                Thread.currentThread().interrupt();
                if (logger.isInfoEnabled())
                    logger.info(e.getMessage(), e);
                return "<error converting json>";
            }
        }
        Connection dbConnection = null;
        ValidationResult resultObject;
        try {
            dbConnection = getConnection(userName, password, URLAndDB);
            MSSqlConnection msConn = new MSSqlConnection(dbConnection);
            boolean isCDCEnabled = msConn.checkSysAdminPrivileges(null);
            if (isCDCEnabled) {
                resultObject = new ValidationResult(true, "User has Database Administrator Privileges!");
            } else {
                resultObject = new ValidationResult(false, "User does not have Database Administrator Privileges!");
            }
            msConn.disconnect();
        }
        catch (Exception e) {
            // Any failure, including a refused connection, becomes a false result carrying the
            // exception message instead of being thrown.
            resultObject = new ValidationResult(false,
                    "Error checking if user has Database Administrator Privileges: " + e.getMessage());
        }
        // Runs on both the success and failure paths. It takes null when getConnection threw and
        // skips a connection that is already closed.
        closeConnection(dbConnection);
        return resultObject.toJson();
    }

	/**
	 * Same redirect, connect, check and wrap sequence as checkPrivileges, asking MSSqlConnection
	 * whether a backup has been taken.
	 */
	public String checkDatabaseBackupDone(String userName, String password, String URLAndDB, String agentName) {
		if (needsRedirect(agentName)) {
			try {
				return doRedirect(agentName, "checkDatabaseBackupDone", userName, password, URLAndDB, null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if (logger.isInfoEnabled())
					logger.info(e.getMessage(), e);
				return "<error converting json>";
			}
		}
		Connection dbConnection = null;
		ValidationResult resultObject;
		try {
			dbConnection = getConnection(userName, password, URLAndDB);
			MSSqlConnection msConn = new MSSqlConnection(dbConnection);
			boolean isCDCEnabled = msConn.checkDatabaseBackupDone(null);
			if (isCDCEnabled) {
				resultObject = new ValidationResult(true, "User has taken Database Backup!");
			} else {
				resultObject = new ValidationResult(false, "User has not taken Database Backup!");
			}
			msConn.disconnect();
		} catch (Exception e) {
			resultObject = new ValidationResult(false,
					"Error checking if user has taken Database Backup: " + e.getMessage());
		}
		// Releases the JDBC connection even when the check threw before msConn.disconnect ran.
		closeConnection(dbConnection);
		return resultObject.toJson();
	}
	 }
