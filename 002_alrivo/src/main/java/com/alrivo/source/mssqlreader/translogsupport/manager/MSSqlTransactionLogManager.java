/*
 * Sets up a SQL Server change-capture source and works out where reading starts. init copies the
 * session properties into a Property wrapper, defaults the distribution, reads connection
 * settings, opens a connection, checks version, privileges and backup state, configures database
 * CDC, builds the table set and, for data sessions, resolves the start position. It then writes
 * table object ids, server name and a calendar into the session. The session property map is the
 * shared state: steps read flags such as LowerCaseNames from it and write keys such as
 * ReaderPosition, EraPosition, TableObjectIds, ServerName and CALENDAR into it. Every public
 * method other than the factories, close and undeploy needs the fields that init sets.
 */
package com.alrivo.source.mssqlreader.translogsupport.manager;

import com.taldadex.Identifier.Identifier;
import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.alrivo.exception.TableFailureException;
import com.alrivo.recovery.MSJetSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.IPosition;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.lib.type.returnstatus;
import com.alrivo.source.lib.type.sessiontype;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.CDCConfigurationFactory;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.ICDCConfiguration;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.SQL;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class MSSqlTransactionLogManager  {

	protected Logger logger = LogManager.getLogger(MSSqlTransactionLogManager.class);

	protected String databaseName = null;
	protected String userName = null;
	protected String dbPassword = null;
	protected String connectString = null;
	/**
	 * Set from the session's identifier list by getPropertyValue and handed to newTables during
	 * init.
	 */
	protected Identifier[] tableList;
	/**
	 * Stays null unless the ExcludedTables property is non-empty, in which case it holds the
	 * session's excluded-table identifiers.
	 */
	protected Identifier[] excludedTableList;
	protected ISession session = null;
	protected MSSqlConnection mssqlConnection = null;
	protected Property mssqlProperties = null;
	protected MSSqlTables tables = null;
	protected SourcePosition srcPosition = null;
	/**
	 * Holds the distribution value after fixDistributionID, which is "all" when the property was
	 * blank.
	 */
	protected String distributionID = null;

	public MSSqlTransactionLogManager() {
		session = null;
		mssqlConnection = null;
		srcPosition = null;
	}

	/**
	 * init obtains its connection only through this method, so overriding it changes the
	 * connection that every later step uses.
	 */
	public MSSqlConnection getMSSqlConnection(ISession session, Property mssqlProperties) throws MSSqlException {
		return new MSSqlConnection(session, mssqlProperties);
	}

	public MSSqlTables getTables() {
		return tables;
	}

	/**
	 * init builds the table set only through this method, passing the CDC configuration handler it
	 * has just configured.
	 */
	public MSSqlTables newTables(MSSqlConnection mssqlConnection, Identifier[] tableList, Identifier[] excludedTableList, ISession session, String databaseName, ICDCConfiguration cdcConfigurationHandler) throws TransactionManagerException, TableFailureException {
		return new MSSqlTables(mssqlConnection, tableList, excludedTableList, session, databaseName, cdcConfigurationHandler);
	}

	/**
	 * A null or whitespace-only value, such as "  ", becomes "all" and is written back to the
	 * session map. In both cases the whole session map is then copied into mssqlProperties so the
	 * two agree.
	 */
	public void fixDistributionID() throws TransactionManagerException {
		String tempdistributionID = mssqlProperties.getString("distribution", null);
		if(tempdistributionID == null || tempdistributionID.trim().isEmpty()) {
			tempdistributionID = "all";
			session.getPropertyMap().put("distribution",tempdistributionID);
			logger.warn("Mssql cdc using DistributionID: "+session.getPropertyMap().get("distribution")) ;
		}
		this.distributionID=tempdistributionID;
		mssqlProperties.getMap().putAll(session.getPropertyMap());
	}

	public void init(ISession session) throws TransactionManagerException, Exception, TableFailureException {
		if (logger.isInfoEnabled()) {
			logger.info("Transaction Manager Init method");
		}
		// Starts as false; it is set to true only after the CDC handler reports lower-case names,
		// and later steps read it from the map.
		session.getPropertyMap().put("LowerCaseNames", false);
		this.session = session;
		mssqlProperties = new Property(session.getPropertyMap());
		fixDistributionID();
		getPropertyValue();
		((Session) session).fillExtendedTableProperties();
		this.mssqlConnection = getMSSqlConnection(session, mssqlProperties);			
		UUID uuid = (UUID) mssqlProperties.getObject("SourceUUID", null);
		AdapterNotifierIntf.sendNotification(NotificationType.INITIAL_CONNECTION_SUCCESS, uuid);
		if (logger.isInfoEnabled()) {
			logger.info("Database Connection successful. Connection String: " + mssqlProperties.getString("ConnectionURL", "") + " Username: " + mssqlProperties.getString("Username", ""));
		}
		// The version and privilege checks run before configureDatabaseCDC, so a failing check
		// throws before the database is configured.
		checkMssqlVersionSupported();
		checkPrivilages();
		ICDCConfiguration cdcConfigurationHandler = CDCConfigurationFactory.constructCDCConfigurationHandler(session, mssqlConnection, mssqlConnection.getCdcRoleName(mssqlProperties.propMap));
		cdcConfigurationHandler.configureDatabaseCDC();
		if(cdcConfigurationHandler.isLowerCaseNames()) {
			session.getPropertyMap().put("LowerCaseNames", true);
		}
		tables = newTables(mssqlConnection, tableList, excludedTableList, session, databaseName, cdcConfigurationHandler);
		if (session.getSessionType() == sessiontype.WA_BOTH || session.getSessionType() == sessiontype.WA_DATA_SESSION) {
			getStartPosition();
		}
		fillTableObjectIds();
		fillServerName();
		fillCalendarInfo();
		if (logger.isInfoEnabled()) {
			logger.info("Initializing  MTransactionManager done!");
		}

	}
	
	/**
	 * Any failure while querying the server timezone, SQL or otherwise, is logged and replaced by
	 * a UTC calendar, so init does not fail on this step.
	 */
	public void fillCalendarInfo() throws TransactionManagerException {
		Calendar cal=null;
		try {
			cal = getCalendarInstance();
		} catch (Exception e) {
			logger.warn("Unable to get Calendar instance, setting the calendar to default UTC", e);
			cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}
		session.getPropertyMap().put("CALENDAR", cal);
	}
	
	public void fillTableObjectIds() throws TransactionManagerException {
		// The object keys are joined with semicolons, for example keys A and B give "A;B;" and
		// then "A;B". An empty key set leaves "".
		StringBuilder tableList = new StringBuilder("");
		this.tables.resetIterator();
		for(String objectKey : this.tables.getTableObjectList().keySet()) {
			tableList.append(objectKey + ";");
		}
		if(tableList.length() > 1) {
			//removing the last semicolon
			tableList.setLength(tableList.length() - 1);
		}
		session.getPropertyMap().put("TableObjectIds", tableList.toString());
	}
	
	public void fillServerName() throws TransactionManagerException {
		session.getPropertyMap().put("ServerName", this.mssqlConnection.getMssqlServerName());
	}

	public void checkMssqlVersionSupported() throws MSSqlException{
		mssqlConnection.checkMssqlVersionSupported(2016);
	}

	/**
	 * Runs two checks in order: sysadmin rights, then the backup or replication setup. Each
	 * failure is thrown as MSSqlExternalException carrying its own error code, so the second check
	 * runs only if the first passed.
	 */
	public void checkPrivilages() throws MSSqlException, TransactionManagerException, Exception {

		try {
			boolean isSysAdmin = false;
			isSysAdmin = mssqlConnection.checkSysAdminPrivileges(null);
			if (!isSysAdmin) {
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.MISSING_PRIVILEGES, "User does not have Database Administrator Privileges!");
				logger.error(mssqlException.getMessage(), mssqlException);
				throw mssqlException;
			} else {
				logger.info("User has Database Administrator Privileges!");
			}
		} catch (Exception e) {
			// The exception thrown inside the try lands in this same catch, and this test rethrows
			// it unchanged instead of wrapping it a second time.
			if (e instanceof MSSqlExternalException) {
				throw e;
			} else {
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.MISSING_PRIVILEGES, "Error checking if user has Database Administrator Privileges: " + e.getMessage());
				logger.error(mssqlException.getMessage(), mssqlException);
				throw mssqlException;
			}
		}
		try {
			boolean isDatabaseBackupDone = false;
			isDatabaseBackupDone = mssqlConnection.checkDatabaseBackupDone(null);
			if (!isDatabaseBackupDone) {
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.IMPROPER_REPLICATION_SETUP, "The database is not properly set up for replication!");
				logger.error(mssqlException.getMessage(), mssqlException);
				throw mssqlException;
			} else {
				logger.info("User has taken Database Backup!");
			}
		} catch (Exception e) {
			if (e instanceof MSSqlExternalException) {
				throw e;
			} else {
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.IMPROPER_REPLICATION_SETUP, "Error checking if the user has setup replication for the database: " + e.getMessage());
				logger.error(mssqlException.getMessage(), mssqlException);
				throw mssqlException;
			}
		}
	}

	/**
	 * Takes the first column of the first row of the timezone query. An empty result gives
	 * "GMT+00:00", a value such as "+05:30" becomes "GMT+05:30", and any other value is returned
	 * unchanged.
	 */
	private String getDBTimezone(Connection con) throws SQLException, TransactionManagerException{
		String offset = "";
		boolean LowerCaseNames = false;
		if (this.session.getPropertyMap().containsKey("LowerCaseNames")) {
			LowerCaseNames = (boolean)session.getPropertyMap().get("LowerCaseNames");
		}
		// The query text is lower-cased when the session uses lower-case names.
		try (PreparedStatement ps1 = LowerCaseNames ? con.prepareStatement(SQL.SERVER_TIMEZONE.toLowerCase()) : con.prepareStatement(SQL.SERVER_TIMEZONE);
				ResultSet rs = ps1.executeQuery();) {
			if (rs.next()) {
				offset = rs.getString(1);
			}
		}
		if(offset.isEmpty()) {
			logger.warn("Unable to determine database server timezone, assuming it to be in UTC");
			offset = "GMT+00:00";
		} else {
			if(offset.startsWith("+") || offset.startsWith("-")) {
				offset = "GMT" + offset;
			}
		}
		logger.info("Observed Database Timezone : "+offset);
		return offset;
	}


	private Calendar getCalendarInstance() throws Exception {
		Connection con = mssqlConnection.getConnection();
		String dbTimezone = getDBTimezone(con);
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so an unexpected
		// offset string yields a GMT calendar, not an exception.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(dbTimezone));
		return cal;
	}

	/**
	 * Picks one of four cases from the session position and writes ReaderPosition and, in three of
	 * them, EraPosition. A restart position of LSN type wins, then an explicit LSN; a timestamp is
	 * rejected; any other type starts at the server's current end LSN.
	 */
	public void getStartPosition() throws TransactionManagerException {


		try { 
			IPosition positionData = null;
			boolean LowerCaseNames = false;
			if (this.session.getPropertyMap().containsKey("LowerCaseNames")) {
				LowerCaseNames = (boolean)session.getPropertyMap().get("LowerCaseNames");
			}
			positionData = session.getPosition();
			positiontype posType = positionData.getPositionType();
			SourcePosition restartPosition = (SourcePosition)mssqlProperties.getObject("RestartPosition",null);
			if (restartPosition != null) {
				logger.warn("Positioning at:" + restartPosition);
			}
			// A restart position, when given with LSN type, uses the stored oldest open LSN:
			// ReaderPosition gets a "REC:" prefix and EraPosition gets the bare string; the method
			// returns early.
			if(  posType == positiontype.WA_POSITION_LSN &&
					restartPosition !=null &&
					restartPosition instanceof SourcePosition){
				session.getPropertyMap().put("ReaderPosition", "REC:" + 
						((MSJetSourcePosition) restartPosition).oldestOpenLsnString);
				session.getPropertyMap().put("EraPosition", ((MSJetSourcePosition) restartPosition).oldestOpenLsnString);
				if (restartPosition != null) {
					logger.warn("Positioning at restart position:" + restartPosition);
				}
				return;
			} else if (  posType == positiontype.WA_POSITION_LSN ) {

				String lsnValue= new String(positionData.getPositionValue());


				// Validate the input of LSN

				if(lsnValue.length() != 26){
					MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.LSN_IS_INVALID, " Invalid format for LSN value : " + lsnValue);
					logger.fatal(mssqlException.getMessage(),mssqlException);
					throw mssqlException;
				}

				lsnValue =lsnValue.substring(0, 14) + ":" + lsnValue.substring(14, 22) + ":" +
						lsnValue.substring(22, lsnValue.length());



				if(logger.isInfoEnabled())
					logger.info("\n Positioning by LSN :" + lsnValue.substring(4));

				session.getPropertyMap().put("ReaderPosition", lsnValue); 
				session.getPropertyMap().put("EraPosition", lsnValue.substring(6));
			}

			else if ( posType == positiontype.WA_POSITION_TIMESTAMP) {

				// Timestamp positioning always ends in an exception here.
				String startTimestamp = new String(positionData.getPositionValue());
				MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.POSITION_BY_TIME_NOT_SUPPORTED, "Position by time is not supported in MSJet. Input position : " + startTimestamp);
				logger.fatal(mssqlException.getMessage(),mssqlException);
				throw mssqlException;
			}


			else {
				// Polls the end LSN until a row arrives, at most 21 times as the counter runs 0 to
				// 20. The 500 ms sleep follows every attempt, including a successful one, so the
				// worst case is about 10.5 seconds plus query time.
				if(logger.isInfoEnabled())
					logger.info("\nPositioning at NOW ");
				byte[] startLsn=null;
				Statement stmt=null;
				ResultSet resultSet=null;
				int lsnCounter = 0;
				int lsnCounterLimit = 20;
				String startValue = "00000000:00000000:0000";
				while(startLsn == null && lsnCounter <= lsnCounterLimit) {
					try {
					stmt = mssqlConnection.getConnection().createStatement();
					// Each attempt gets its own statement with a timeout, so one hung query cannot
					// block the loop.
					stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
					if(LowerCaseNames) {
						resultSet = stmt.executeQuery(SQL.SQL_END_LSN.toLowerCase());
					} else {
						resultSet = stmt.executeQuery(SQL.SQL_END_LSN);
					}
					if(resultSet.next()){
						startLsn = resultSet.getBytes(1);
						startValue = resultSet.getString(1);
					}
					} finally {
					if(resultSet != null) resultSet.close();
					if(stmt != null) stmt.close();
					}
					lsnCounter ++;
					Thread.sleep(500/*ms*/);
				}
				// When no LSN was read, EraPosition falls back to the all-zero value.
				// ReaderPosition is "NOW" in both cases.
				if(startLsn == null) {
					this.session.getPropertyMap().put("EraPosition", "00000000:00000000:0000");	
				} else {
					logger.debug("\nPositioning to Now...at : " + startValue);
					this.session.getPropertyMap().put("EraPosition", startValue);	
				}
				this.session.getPropertyMap().put("ReaderPosition", "NOW");
			}
		} catch (SQLException exc) {
			if (logger.isDebugEnabled()) {
				logger.debug("SQLException");
			}
			String errorString = String.format("Got Exception while getting Start/Restart Position. ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", 
					exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.FAILED_SQL_EXECUTION, errorString);
			logger.fatal(mssqlException.getMessage());
			throw mssqlException;
		} catch (InterruptedException e) {
			// Restores the interrupt flag before throwing, so code further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.INTERRUPTED, "Interrupted while getting Start/Restart Position: " + e.getMessage());
			logger.fatal(mssqlException.getMessage());
			throw mssqlException;
		}
	}

	/**
	 * Does nothing before init has set the session. After init it disconnects the connection if
	 * one was created.
	 */
	public void close() throws TransactionManagerException {
		if (session != null) {
			if (mssqlConnection != null) {
				mssqlConnection.disconnect();
			}
			if (logger.isInfoEnabled()) {
				logger.info("Database connection is closed successfully");
			}
		}
	}

	/**
	 * Always returns WA_STATUS_OK; missing string settings become "" instead of null.
	 */
	public returnstatus getPropertyValue() throws TransactionManagerException {
		returnstatus retStatus = returnstatus.WA_STATUS_OK;
		this.connectString = mssqlProperties.getString("ConnectionURL", "");
		this.databaseName = mssqlProperties.getString("DatabaseName", "");
		this.userName = mssqlProperties.getString("Username", "");
		this.dbPassword = mssqlProperties.getPassword("Password");
		this.tableList = session.getIdentifierList();
		if (!"".equals(mssqlProperties.getString("ExcludedTables", "")))
			this.excludedTableList = session.getExcludedTableIdentifier();
		else
			this.excludedTableList = null;
		return retStatus;
	}

	public void undeploy() throws TransactionManagerException{}

}
