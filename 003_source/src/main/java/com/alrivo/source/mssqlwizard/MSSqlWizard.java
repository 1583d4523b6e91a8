/*
 * Implements the CDC source wizard for SQL Server. Each step covers connectivity, version, CDC
 * enablement, column coverage, database and schema lists, table and column metadata, or the
 * bundled sqlpackage tool. A step either forwards the call to a remote agent or runs it in this
 * process. Forwarding goes through needsRedirect and doRedirect: a CDCWizardRemoteCall is
 * published on a shared Hazelcast topic, and the reply is polled from a shared map by the call's
 * sequence ID. A local run opens a JDBC connection with getConnection, does its work, wraps the
 * outcome in ValidationResult JSON, and releases the connection with closeConnection.
 */
package com.alrivo.source.mssqlwizard;

import com.hazelcast.core.ITopic;
import com.alrivo.metaRepository.HazelcastSingleton;
import com.alrivo.source.WizardCommons.WizCommons;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.SQL;
import com.alrivo.utility.UnZipUtil;
import com.alrivo.wizard.CDCWizardRemoteCall;
import com.alrivo.wizard.ICDCWizard;
import com.alrivo.wizard.ValidationResult;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import com.alrivo.source.lib.constant.CDCConstant;

public class MSSqlWizard implements ICDCWizard {

  Logger logger = LogManager.getLogger(MSSqlWizard.class);
  boolean versionCheck = false;

  private static final String CDC_WIZARD_TOPIC = "#CDC_WIZARD_TOPIC";

  /**
   * Static, so loading this class calls HazelcastSingleton.get(). Every instance and subclass
   * publishes to this one topic.
   */
  private static final ITopic cdcWizard = HazelcastSingleton.get()
                                                            .getTopic(CDC_WIZARD_TOPIC);




  /**
   * Checks that do not apply return the name of a constant here as a bare string instead of JSON.
   */
  public enum isRequired {
    REQUIRED, NOT_REQUIRED;
  }


  /**
   * Success means only that the driver returned a connection; that connection is closed again
   * before returning.
   */
  @Override
  public String validateConnection(String userName,
                                   String password,
                                   String URLAndDB,
                                   String agentName)
  {
    if (needsRedirect(agentName)) {
      try {
        // On redirect, the remote agent's reply string is returned unchanged.
        return doRedirect(agentName, "validateConnection", userName, password, URLAndDB, null);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        if (logger.isInfoEnabled())
          logger.info(e.getMessage(), e);
        return "<error converting json>";
      }
    }
    Connection dbConnection = null;
    ValidationResult resultObject;
    try
    {
      dbConnection = getConnection(userName, password, URLAndDB);
      resultObject = new ValidationResult(true, "Connection Successful!");
    }
    catch (Exception e)
    {
      resultObject = new ValidationResult(false, "Connection Not Made: " + e.getMessage());
    }
    // closeConnection takes null, which is what remains when getConnection threw.
    closeConnection(dbConnection);

    return resultObject.toJson();
  }


  /**
   * Base answer needs no connection; subclasses may replace it with a real check.
   */
  @Override
  public String checkPrivileges(String userName, String password, String URL, String agentName) 
  {
    return isRequired.NOT_REQUIRED.name();
  }


  /**
   * fullTableName is a pattern such as "dbo.%" handed to WizCommons. Unlike the other steps, an
   * InterruptedException from the redirect is not caught here and reaches the caller.
   */
  @Override
  public String getTables(String userName, String password, String URLAndDB, String fullTableName, String agentName)
      throws Exception {
    if (needsRedirect(agentName)) {
      return doRedirect(agentName, "getTables", userName, password, URLAndDB, fullTableName, null);
    }
    Connection dbConnection = null;
    ValidationResult resultObject;
    try
    {

      dbConnection = getConnection(userName, password, URLAndDB);
      WizCommons newWiz = new WizCommons(dbConnection);
      String allTables = newWiz.getTables(fullTableName, DBTYPE.MSSQL.name());
      resultObject = new ValidationResult(true, allTables);

    }
    catch (SQLException e)
    {
      // SQLException is caught before the general Exception, so connection and query errors get a
      // generic hint without details. Other errors include the URL and the exception message.
      resultObject = new ValidationResult(false,
          "Could not connect to the Database, check your configuration and try " + "again.");
    }
    catch (Exception e) {
      resultObject = new ValidationResult(false, "Error getting tables from " + URLAndDB + ": " + e.getMessage());
    } 
    closeConnection(dbConnection);

    return resultObject.toJson();
  }


  /**
   * TableNames is passed unchanged to WizCommons; main feeds it the "message" field of a getTables
   * reply.
   */
  @Override
  public String getTableColumns(String userName, String password, String URLAndDB, String TableNames, String agentName)
      throws Exception {
    if (needsRedirect(agentName)) {
      try {
        return doRedirect(agentName, "getTableColumns", userName, password, URLAndDB, TableNames, null);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        if (logger.isInfoEnabled())
          logger.info(e.getMessage(), e);
        return "<error converting json>";
      }
    }
    Connection dbConnection = null;
    ValidationResult resultObject;
    try
    {
      dbConnection = getConnection(userName, password, URLAndDB);
      WizCommons newWiz = new WizCommons(dbConnection);
      String tableCol = newWiz.getTableColumns(TableNames);
      resultObject = new ValidationResult(true, tableCol);
    }
    catch (Exception e) {
      resultObject = new ValidationResult(false, "Failure fetching column metadata: " + e.getMessage());
    }

    closeConnection(dbConnection);
    return resultObject.toJson();
  }


  /**
   * Comma-separated major versions, compared by WizCommons.checkVersion. Subclasses override this
   * to change what checkVersion accepts.
   */
  public String getVersionApproved() {
    String versionToCheck = "2008,2012,2014,2016,2017,2019";
    return versionToCheck;
  }


  public String checkVersion(String userName, String password, String URLAndDB, String agentName) {
    if (needsRedirect(agentName)) {
      try {
        return doRedirect(agentName, "checkVersion", userName, password, URLAndDB, null);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        if (logger.isInfoEnabled())
          logger.info(e.getMessage(), e);
        return "<error converting json>";
      }
    }

    Connection dbConnection = null;
    ValidationResult resultObject = null;
    // Fetched through an overridable call before connecting, so a subclass list applies even to
    // local runs.
    String versionToCheck = getVersionApproved();
    try
    {
      dbConnection = getConnection(userName, password, URLAndDB);
      WizCommons newWiz = new WizCommons(dbConnection);
      boolean isCorrectVersion = newWiz.checkVersion(versionToCheck, DBTYPE.MSSQL.name());
      if (isCorrectVersion)
        resultObject = new ValidationResult(true, "Compatible " + DBTYPE.MSSQL.name() + " Version!");
      else
        resultObject = new ValidationResult(false, "Incompatible " + DBTYPE.MSSQL.name() + " Version!");
    }
    catch (Exception e) {
      resultObject = new ValidationResult(false, "Error While checking version: " + e.getMessage());
    }
    closeConnection(dbConnection);
    return resultObject.toJson();
  }


  /**
   * A false result carries the statement that enables CDC for the database, so the user can act on
   * it.
   */
  public String checkCDCConfigurations(String userName, String password, String URLAndDB, String agentName) 
  {
    if (needsRedirect(agentName)) {
      try {
        return doRedirect(agentName, "checkCDCConfigurations", userName, password, URLAndDB, null);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        if (logger.isInfoEnabled())
          logger.info(e.getMessage(), e);
        return "<error converting json>";
      }
    }
    Connection dbConnection = null;
    ValidationResult resultObject;
    try
    {
      dbConnection = getConnection(userName, password, URLAndDB);
      MSSqlConnection msConn = new MSSqlConnection(dbConnection);
      boolean isCDCEnabled = msConn.checkCdcEnabledOnDb(null);
      if (isCDCEnabled) {
        resultObject = new ValidationResult(true, "CDC is enabled!");
      } else {
        resultObject = new ValidationResult(false, "CDC is not enabled for " + URLAndDB
            + ". Use the following query to enable CDC for your DB: EXEC \nsys.sp_cdc_enable_db");
      }
      msConn.disconnect();
    }
    catch (Exception e) {
      resultObject = new ValidationResult(false, "Error checking if CDC enabled: " + e.getMessage());
    } 
    closeConnection(dbConnection);
    return resultObject.toJson();
  }


  /**
   * Compares the column count of a source table with that of its CDC shadow table; equal counts
   * mean every column is captured. There is no redirect here, so it always runs locally.
   */
  public String allTableColumnCheck(String userName, String password, String URLAndDB, String tablename)
  {
    // Expects "schema.table": for example, "dbo.Employee" gives ["dbo","Employee"]. A name without
    // a dot makes index 1 throw inside the try, which becomes a false result; a null name throws
    // here, outside the try.
    String[] dbandTable = tablename.split("\\.");
    boolean doColumnsMatch = false;
    // Defaults differ (0 and -1), so when neither query returns a row the counts cannot match and
    // the check fails.
    int columnCount1 = 0;
    int columnCount2 = -1;
    String sourceTableQuery = SQL.SOURCETABLE_COLUMN_COUNT;
    String shadowTableQuery = SQL.SHADOWTABLE_COLUMN_COUNT;
    Connection dbConnection = null;
    ValidationResult resultObject;
    try
    {
      dbConnection = getConnection(userName, password, URLAndDB);
      PreparedStatement checkAllTableColumnStmt = dbConnection.prepareStatement(sourceTableQuery);
      // The source-table query binds table then schema, while the shadow-table query below binds
      // schema then table. The order follows the placeholders of each SQL constant.
      checkAllTableColumnStmt.setString(1, dbandTable[1]);
      checkAllTableColumnStmt.setString(2, dbandTable[0]);

      checkAllTableColumnStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
      ResultSet checkAllTableColumnRS = checkAllTableColumnStmt.executeQuery();
      if (checkAllTableColumnRS.next())
        columnCount1 = checkAllTableColumnRS.getInt(1);
      checkAllTableColumnStmt = dbConnection.prepareStatement(shadowTableQuery);
      checkAllTableColumnStmt.setString(1, dbandTable[0]);
      checkAllTableColumnStmt.setString(2, dbandTable[1]);

      checkAllTableColumnStmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
      checkAllTableColumnRS = checkAllTableColumnStmt.executeQuery();
      if (checkAllTableColumnRS.next())
        columnCount2 = checkAllTableColumnRS.getInt(1);
      if (columnCount1 == columnCount2)
        doColumnsMatch = true;
      if (doColumnsMatch)
        resultObject = new ValidationResult(true, "CDC enabled on all columns!");
      else
        resultObject = new ValidationResult(false,
            "CDC not enabled on all columns for table " + tablename + ". Use the following query to enable CDC: "
                + "EXEC \nsys.sp_cdc_enable_table  \n@source_schema = N'dbo',  \n"
                + "@source_name   = N'MyTable',  \n@role_name     = N'MyRole',  \n@filegroup_name = "
                + "N'MyDB_CT',  \n@supports_net_changes = 1 ");
    }
    catch (Exception e) {
      resultObject = new ValidationResult(false, "Error checking CDC on columns: " + e.getMessage());
    } 
    closeConnection(dbConnection);
    return resultObject.toJson();
  }


  protected Connection getConnection(String userName, String password, String URLAndDB)
      throws Exception
  {
    Connection dbConnection = null;
    URLAndDB =
        (URLAndDB.startsWith("jdbc:sqlserver://")) ? URLAndDB : new StringBuilder("jdbc:sqlserver://").append(URLAndDB)
                                                                                                      .toString();
    dbConnection = DriverManager.getConnection(URLAndDB, userName, password);

    return dbConnection;
  }


  /**
   * Returns false only when isClosed or close throws; null and already-closed connections count as
   * success. The callers in this class ignore the result.
   */
  protected boolean closeConnection(Connection dbConnection) {
    boolean result = true;
    if (dbConnection != null) {
      try {
        if (!dbConnection.isClosed()) {
          dbConnection.close();
        }
      } catch (Exception ex) {
        logger.warn("Error while closing db connection. ", ex);
        result = false;
      } 
    }
    return result;
  }






  public static void main(String[] args) throws Exception {
    MSSqlWizard msWiz = new MSSqlWizard();
    // Credentials and URL can be supplied as the system properties Username, Password and
    // ConnectionURL; the defaults are used otherwise.
    String uname = System.getProperty("Username", "qatest");
    String passw = System.getProperty("Password", "<password2>");
    String conURL = System.getProperty("ConnectionURL", "localhost:1433;DemoCDC");
    System.out.println(msWiz.getDBs("qatest", "<password>", "localhost:1433;database=qatest", null));
    System.out.println("Check Connection: " + msWiz.validateConnection(uname, passw, conURL, null));
    System.out.println("Check Version: " + msWiz.checkVersion(uname, passw, conURL, null));
    System.out.println("Check CDC Enabled: " + msWiz.checkCDCConfigurations(uname, passw, conURL, null));
    System.out.println("Check CDC enabled on all columns: " + msWiz.allTableColumnCheck(uname, passw, conURL, "dbo.Employee"));
    String tables = msWiz.getTables(uname, passw, conURL, "dbo.%", null);
    System.out.println("TABLES:::" + tables);
    JSONObject tablesResponseAsJSON = new JSONObject(tables); 
    String tablesArray = tablesResponseAsJSON.getString("message");   // to parse only table list from response
    String Columns = msWiz.getTableColumns(uname, passw, conURL, tablesArray, null);
    System.out.println("Columns:::" + Columns);
  }


  /**
   * Forwarding happens only when this node is not a Hazelcast client member and an agent name is
   * given. A null or empty agent always means a local run.
   */
  protected boolean needsRedirect(String agentName) {
    if (HazelcastSingleton.isClientMember())
      return false; 
    if (agentName == null || agentName.isEmpty())
      return false; 
    return true;
  }

  /**
   * Publishes the call, tagged with this member's UUID, then polls the shared map for a reply
   * under the call's sequence ID. There are up to 15 tries with a 10-second sleep after each miss,
   * so a missing reply gives up after about 150 seconds.
   */
  protected String doRedirect(String agentName, String functionName, Object... args) throws InterruptedException {
    String uuid = HazelcastSingleton.get().getCluster().getLocalMember().getUuid();
    CDCWizardRemoteCall call = new CDCWizardRemoteCall(uuid, CDCWizardRemoteCall.DatabaseType.MSSQL, agentName, functionName, args);
    
    cdcWizard.publish(call);
    int waitCounter = 15;
    String result = null;
    while (waitCounter > 0) {
      if (logger.isDebugEnabled())
        logger.debug("Trial -" + waitCounter + " -- LOOKING FOR ITEM with SEQ " + call.getSequenceID()); 
      result =
          (String)HazelcastSingleton.get().getMap("#oramap").get(call.getSequenceID());
      if (result == null) {
        if (logger.isDebugEnabled())
          logger.debug("Not really!"); 
        waitCounter--;
        Thread.sleep(10000L);
        if (logger.isDebugEnabled())
          logger.debug("Sleep for a while"); 
      } else {
        if (logger.isDebugEnabled())
          logger.debug("Got it"); 
        // Removes the reply once read, so the map does not keep answered calls.
        HazelcastSingleton.get().getMap("#oramap").remove(call.getSequenceID());
        break;
      } 
    } 
    // A timeout is reported as a false ValidationResult, but an interrupted sleep propagates as
    // InterruptedException.
    if (result == null)
      return (new ValidationResult(false, "Time Out for Wizard Call")).toJson(); 
    return result;
  }

  /**
   * Returns the catalog names as a JSON array, such as ["master","qatest"]. Local errors are
   * thrown rather than wrapped in a ValidationResult.
   */
  public String getDBs(String userName, String password, String URL, String agentName) throws Exception {
    JSONArray dbs = new JSONArray();
	 if (needsRedirect(agentName)) {
		 try {
			 return doRedirect(agentName, "getDBs", userName, password, URL, null);
			 }
		 catch (InterruptedException e) {
			 Thread.currentThread().interrupt();
			 if (logger.isInfoEnabled())
				 logger.info(e.getMessage(), e);
			 return "<error converting json>";
		 }
	 }
    // try-with-resources closes the connection and the result set, so closeConnection is not
    // needed here.
    try (Connection conn = getConnection(userName, password, URL)) {
      DatabaseMetaData db = conn.getMetaData();
      try (ResultSet dbsRs = db.getCatalogs()) {
        while (dbsRs.next())
          dbs.put(dbsRs.getString(1)); 
      } 
    } 
    return dbs.toString();
  }


  /**
   * Same pattern as getDBs, reading the first column of the JDBC schema listing for each row.
   */
  public String getSchemas(String userName, String password, String URL, String agentName) throws Exception {
    JSONArray schemas = new JSONArray();
	  if (needsRedirect(agentName)) {
			try {
				return doRedirect(agentName, "getSchemas", userName, password, URL, null);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if (logger.isInfoEnabled())
					logger.info(e.getMessage(), e);
				return "<error converting json>";
			}
		}
		try (Connection conn = getConnection(userName, password, URL)) {
			DatabaseMetaData db = conn.getMetaData();
			try (ResultSet schemasRs = db.getSchemas()) {
				while (schemasRs.next())
					schemas.put(schemasRs.getString(1));
			}
		} 
    return schemas.toString();
  }




  
  /**
   * Reports as the string "true" or "false" whether the sqlpackage binary for the current OS
   * exists and is executable. The path is relative to the working directory.
   */
  public String checkSqlPackage(String agentName) {
  		if(needsRedirect(agentName)) {
  			try {
  				// Passes an explicit one-element array, so the remote call receives a single null
  				// argument.
  				return doRedirect(agentName,"checkSqlPackage",new Object[]{null});
  			} catch (InterruptedException e) {
  				Thread.currentThread().interrupt();
  				if(logger.isInfoEnabled())
  					logger.info(e.getMessage(),e);
  				return "<error converting json>";
  			}
  		}
  		File execFile = null;
  		// The OS is chosen by substring of the lowercased os.name, tested in the order mac,
  		// Unix-like, then Windows.
  		String OS = System.getProperty("os.name").toLowerCase();
  		if(OS.indexOf("mac") >= 0) {
  			execFile = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "MacOS" + File.separator + "sqlpackage");
  		}
  		else if(OS.indexOf("nix") >= 0 || OS.indexOf("nux")>=0 || OS.indexOf("aix") >= 0){
  			execFile = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "Linux" + File.separator + "sqlpackage");
  		}
  		else if(OS.indexOf("win") >= 0){
  			execFile = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "Windows" + File.separator + "sqlpackage.exe" );
  		}
  		else {
	  			// An unsupported OS is logged as an error, but the caller only sees "false".
	  			String errorString = "OS not Supported!! "+OS;
	  			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.OS_NOT_SUPPORTED, errorString);
	  			logger.error(mssqlException.getMessage(), mssqlException);
	  			return "false";
  		}

  		if(execFile.exists() && execFile.isFile() && execFile.canExecute() ) {
  			return "true";
  		}else {
  			return "false";
  		}
  }

  /**
   * Extracts the sqlpackage archive into the per-OS folder unless checkSqlPackage already finds a
   * usable binary. It returns an empty string in both cases.
   */
  public String unzipSqlPackage(String pathToZip, String agentName) throws IOException {
	  if (needsRedirect(agentName)) {
			try {
				return doRedirect(agentName, "unzipSqlPackage", pathToZip, null);
			    } 
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if (logger.isInfoEnabled())
						logger.info(e.getMessage(), e);
				return "<error converting json>";
					   }
			}
	  // The redirect case has already returned, so this check runs locally.
	  if(checkSqlPackage(agentName).equalsIgnoreCase("true")) {
		  return "";
	  }
	  File unzipDir = null;
	  String OS = System.getProperty("os.name").toLowerCase();
	  String winExtension = "";
	  if(OS.indexOf("mac") >= 0) {
		  unzipDir = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "MacOS");
	  }
	  else if(OS.indexOf("nix") >= 0 || OS.indexOf("nux")>=0 || OS.indexOf("aix") >= 0){
		  unzipDir = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "Linux");
	  }
	  else if(OS.indexOf("win") >= 0){
		  unzipDir = new File("SMS" + File.separator + "resources" + File.separator + "sqlpackage" + File.separator + "Windows");
		  winExtension = ".exe";
	  }
	  else {
		  // Unlike checkSqlPackage, an unsupported OS is thrown here as an IOException.
		  throw new IOException("OS not Supported!! " + OS);
	  }
	  // Deletes any existing folder, or a plain file at that path, so no old files mix with the
	  // new extraction.
	  if(unzipDir.exists()) {
		  if(unzipDir.isDirectory()) {
			  FileUtils.deleteDirectory(unzipDir);
		  }else {
			  unzipDir.delete();
		  }
	  }
	  UnZipUtil.unzip(pathToZip, unzipDir.getAbsolutePath());
	  // Marks the extracted binary executable, with ".exe" added on Windows, so that a later
	  // checkSqlPackage returns "true".
	  new File(unzipDir.getAbsolutePath() + File.separator + "sqlpackage" + winExtension).setExecutable(true);
	  return "";
  }


}
