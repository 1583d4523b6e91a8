package com.alrivo.source.tmcommon;

import com.taldadex.Identifier.Identifier;
import com.alrivo.exception.TableFailureException;
import com.alrivo.recovery.MssqlReaderSourcePosition;
import com.alrivo.recovery.PartitionedSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.ExceptionDetailsofThread;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.errorHandling.MSSqlInternalException;
import com.alrivo.source.errorHandling.MSSqlPositionException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.IMetadataRecord;
import com.alrivo.source.lib.intf.IPosition;
import com.alrivo.source.lib.intf.IRecord;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.intf.ITransactionManager;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.acktype;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.lib.type.recordstatus;
import com.alrivo.source.lib.type.returnstatus;
import com.alrivo.source.lib.type.sessiontype;
import com.alrivo.source.mssqlcommon.ConnectionPool;
import com.alrivo.source.mssqlcommon.FieldCollection;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.CDCConfigurationFactory;
import com.alrivo.source.mssqlcommon.MSSQLConfiguration.ICDCConfiguration;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.MSSqlThreadCommon;
import com.alrivo.source.mssqlcommon.SQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;


/**
 *  Transaction manager which shields the Adapter from details of database connections and transaction management.
 *   It connects to the source database, configures CDC, determines the start position and manages
 *   the connection pool and the executor of the mssql threads.
  */
public class MTransactionManager 
implements ITransactionManager {

	Logger logger = LogManager.getLogger(MTransactionManager.class); 
	String	databaseName				= null;
	String	userName					= null;
	String	dbPassword					= null;
	String	connectString				= null;
	Identifier[]   tableList;
	Identifier[]   excludedTableList;
	
	protected ISession							session;
	protected MSSqlConnection						mssqlConnection = null;
	protected Property								mssqlProperties;

	protected MSSqlTables							tables;

	protected byte[]		startLsn			= null;
	protected boolean compressionEnabled;
	protected String distributionID=null;

	protected ExecutorService		executor				= null;
	protected ConnectionPool		pool					= null;
	
	public ArrayList<MSSqlThreadCommon>		mssqlThreadList;
	protected int						numberOfThreads			= 0;
	protected boolean						positionManagerSetupDone;
	protected PartitionedSourcePosition			srcPosition;
	protected ExceptionDetailsofThread		exceptionDetails;
	private ICDCConfiguration cdcConfigurationHandler;
	protected boolean LowerCaseNames = false;

	public MTransactionManager() {
		super();
		this.session = null;
		this.mssqlConnection = null;
		this.mssqlThreadList = null;
		this.positionManagerSetupDone = false;
		this.executor = null;
		this.pool = null;
		this.srcPosition = null;
		exceptionDetails = new ExceptionDetailsofThread();
	}

	/**
	 * Factory method so a subclass can supply its own connection.
	 */
	public MSSqlConnection getMSSqlConnection(ISession session, Property mssqlProperties) throws MSSqlException {
		return new MSSqlConnection(session, mssqlProperties);
	}
 
	/**
	 * Factory method so a subclass can supply its own table set.
	 */
	public MSSqlTables newTables(MSSqlConnection mssqlConnection, Identifier[] tableList, Identifier[] excludedTableList, ISession session, String databaseName, ICDCConfiguration cdcConfigurationHandler ) throws TransactionManagerException,TableFailureException {
		return new MSSqlTables(mssqlConnection, tableList, excludedTableList, session, databaseName,cdcConfigurationHandler);
	}	

	public ExceptionDetailsofThread getExceptionDetails() {
		return exceptionDetails;
	}
	
	/**
	 * Hook for subclasses; empty here.
	 */
	public void fixDistributionID() throws TransactionManagerException {

	}
	public void init(ISession session) throws TransactionManagerException,TableFailureException 
	{

		if(logger.isInfoEnabled()){
			logger.info("Transaction Manager Init method");
		}
		// Reset to false on every init so a true from an earlier run does not carry over. It is
		// set true below only when the CDC configuration reports lowercase names.
		session.getPropertyMap().put("LowerCaseNames", false);  // Initially setting  LowerCase Names in the session to False.
		String sessionmsg=null;
		// strip the password entry from the property map before logging it
		int charPos = session.getPropertyMap().toString().toLowerCase().indexOf("password");
		if(charPos == -1 ){
			sessionmsg = session.getPropertyMap().toString();
		}
		else{
			int charPosMiddle = session.getPropertyMap().toString().indexOf(',', charPos);
			if(charPosMiddle !=-1){
				int charPosEnd = session.getPropertyMap().toString().length();
				sessionmsg = session.getPropertyMap().toString().substring(0, charPos) + session.getPropertyMap().toString().substring(charPosMiddle+1, charPosEnd);
			}
			else{
				sessionmsg = session.getPropertyMap().toString().substring(0, charPos);

			}
		}
		if(logger.isInfoEnabled()){
			logger.info("Property Map: "+sessionmsg);
		}
		this.session = session;
		// read properties
		mssqlProperties = new Property(session.getPropertyMap());
		// Called before "distribution" is read, so an override can adjust the properties first; it
		// does nothing here.
		fixDistributionID();
		distributionID=mssqlProperties.getString("distribution", null);


		// Get properties	
		getPropertyValue();
		// Fill the extended table properties of the session
		((Session) session).fillExtendedTableProperties();

		// connect to source database
		mssqlConnection = getMSSqlConnection(session, mssqlProperties);
		if(logger.isInfoEnabled()){
			logger.info("Database Connection successful. Connection String: "+mssqlProperties.getString("ConnectionURL", "") +" Username: "+mssqlProperties.getString("Username", ""));
		}
		// Check version of mssql server
		checkMssqlVersionSupported();
		cdcConfigurationHandler = CDCConfigurationFactory.constructCDCConfigurationHandler(session,mssqlConnection,mssqlConnection.getCdcRoleName(this.mssqlProperties.propMap));
		cdcConfigurationHandler.configureDatabaseCDC();
		// Must come before getStartPosition, which reads this flag from the session map to choose
		// the lowercase form of its queries.
		if(cdcConfigurationHandler.isLowerCaseNames())
		{
			session.getPropertyMap().put("LowerCaseNames", true); // The CDC configuration uses lowercase names, so setting the session LowerCaseNames property to true.
			LowerCaseNames = true;
		}
		// check privileges on the source database
		checkPrivileges();
		// Build the tables from the table identifier list and excluded table identifier list
		tables = newTables(mssqlConnection, tableList, excludedTableList, session, databaseName,cdcConfigurationHandler);
		// Verify if command_id colum already exists for the tables 
		checkIfTableHasCommandIdColumn();	
		
		// A metadata-only session gets no start position, pool or threads, so pool and executor
		// stay null; close() checks for that.
		if( session.getSessionType() == sessiontype.WA_BOTH ||session.getSessionType() == sessiontype.WA_DATA_SESSION) {
			// Get start position from recovery if it exists, else from the given position or the current max LSN
			// Only relevant for data session, not for metadata session
			getStartPosition();

			// Check Whether Compression option is turned on
			checkIfCompressionIsEnabled();
			// InitializeConnectionPool from which Database connection can get from pool 
			initializeConnectionPool();
			// Initialize the thread Pool for the tables
			initializeThreadPool();
			// reset the table iterator
			tables.resetIterator();
		}
		if(logger.isInfoEnabled()){	
			logger.info("initializing  MTransactionManager done!");
		}
	}
	
	public void checkMssqlVersionSupported() throws MSSqlException {
		// no version check here
	}
	
	public void checkIfTableHasCommandIdColumn() throws TransactionManagerException,TableFailureException {
		// no command_id check here
	}

	/**
	 * Checks that a timestamp position carries a value after its prefix.
	 * @throws MSSqlException 
	 */
	private void validateLSNDate(String dateLsn) throws MSSqlException 
	{
		// Strips the five-character prefix, the same one dropped before the start-time query; a
		// value with nothing after it is rejected.
		String extractedLsn = dateLsn.length() > 5 ? dateLsn.substring(5) : "";

	
		if(extractedLsn.isEmpty()){

			MSSqlException mssqlException =  new MSSqlExternalException(Error.TIME_IS_INVALID, " Invalid format for timestamp value : "+dateLsn);
			logger.fatal(mssqlException.getMessage(),mssqlException);
			throw mssqlException;
		}
	}

	/**
	 * This will get the starting position from recovery, the session's LSN or timestamp, or the current max LSN.
	 * @throws TransactionManagerException 
	 */
	public void getStartPosition() throws TransactionManagerException {
		// get the start value, from UI or recovery. If nothing is specified, get current time as the start point
		
		try
		{
			// Shadows the field and reads the flag from the session map instead. The cast relies
			// on the Boolean that init puts there.
			boolean LowerCaseNames = false;   
			if(session.getPropertyMap().containsKey("LowerCaseNames"))
			{
				LowerCaseNames = (Boolean) session.getPropertyMap().get("LowerCaseNames");
			}
			IPosition positionData = null;
			positionData = session.getPosition();

			positiontype posType = positionData.getPositionType();
			SourcePosition restartPosition = (SourcePosition)mssqlProperties.getObject("RestartPosition",null);

			// Recovery takes precedence only for LSN positioning with a non-empty partitioned
			// restart position. If setRestartSourcePosition still returns false, the LSN in the
			// session is used instead.
			if(posType == positiontype.WA_POSITION_LSN && restartPosition != null  && restartPosition instanceof PartitionedSourcePosition &&  !((PartitionedSourcePosition)restartPosition).isEmpty())
			{
				boolean validposition = setRestartSourcePosition();
				if (validposition) {
					// This path returns before setSourcePosition, so the per-table positions in
					// srcPosition stand in for a single start value.
					return;
				}
			} 

			String startValue = null;
			if (posType== positiontype.WA_POSITION_LSN) 
			{
				//Get LSN Data from session position  
				String lsnValue = new String(positionData.getPositionValue());
				//check if lsnValue starts with LSN:
				if(lsnValue.startsWith("LSN")) 
				{
					// The whole value, prefix included, must be exactly 26 characters.
					// substring(4) drops the three-letter prefix and the character after it,
					// leaving 22 for the query; startValue then drops two more, leaving the last
					// 20.
					if(lsnValue.length() != 26)
					{
						MSSqlException mssqlException = new MSSqlExternalException(Error.LSN_IS_INVALID, " Invalid format for LSN value : "+lsnValue);
						logger.fatal(mssqlException.getMessage(),mssqlException);
						throw mssqlException;

					}
					lsnValue = lsnValue.substring(4);
					startValue = lsnValue.substring(2);
					PreparedStatement stmt = null;
					ResultSet resultSet = null;
					try {
					stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_START_LSN);
					stmt.setString(1, lsnValue);
					// 900 seconds, so a slow lookup can hold up init for up to 15 minutes per
					// query.
					stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
					// Execute query
					resultSet = stmt.executeQuery();
					if (resultSet.next()) 
						startLsn = resultSet.getBytes("BEGIN_LSN");

					} finally {
					if(resultSet != null)
						resultSet.close();
					if(stmt != null)
						stmt.close();
					}

					// Check if Start Lsn is still null
					if (startLsn == null)
					{
						MSSqlException exception = new MSSqlExternalException(Error.LSN_IS_NULL_LSN,"Could not position at LSN, its equivalent Begin LSN is NULL. StartLSN: " +lsnValue+" ");
						logger.error(exception.getMessage());
						throw exception;
					}
					if(logger.isInfoEnabled()){
						logger.info("\n Positioning by LSN :"+lsnValue+" ....at: " + startLsn);
					}
				}
			}
			else if(posType == positiontype.WA_POSITION_TIMESTAMP)
			{	//Get Timestamp from Session Position...
				String startTimestamp = new String(positionData.getPositionValue());
				validateLSNDate(startTimestamp);
				// Connect the database
				PreparedStatement  stmt = null;
				ResultSet rs = null;
				try {
				if(LowerCaseNames)
					stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_START_TIME.toLowerCase());
				else
					stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_START_TIME);
				// Passes the timestamp without its five-character prefix, as checked by
				// validateLSNDate.
				stmt.setString(1, startTimestamp.substring(5));
				stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
				// Execute query
				rs = stmt.executeQuery();
				if(rs.next()){
					startLsn = rs.getBytes("BEGIN_LSN");
					startValue = rs.getString("BEGIN_LSN");
				}
				} finally {
				if(rs != null)
					rs.close();
				if(stmt != null)
					stmt.close();
				}

				// Check if Start Lsn is still null
				if (startLsn == null)
				{
					MSSqlException exception = new MSSqlExternalException(Error.LSN_IS_NULL_STARTTIME,"Could not position at StartTime, its equivalent Begin LSN is NULL.  StartTime: " +startTimestamp+" ");
					logger.error(exception.getMessage());
					throw exception;
				}
				if(logger.isInfoEnabled()){
					logger.info("\nPositioning by Timestamp :" + startTimestamp.substring(5) + " ...at LSN : " + DatatypeConverter.printHexBinary(startLsn));
				}

			}
			else{		// Start it from the current position....
				Statement stmt = null;
				ResultSet resultSet = null;
				int lsnCounter = 0;
				// Give some buffered time for SQL Agent to pull the cdc data
				int lsnCounterLimit = 20; 
				// Retries until a max LSN comes back, with at most 21 queries (counter 0 through
				// 20). A 500 ms sleep follows each query, a successful one included, so this waits
				// at least 0.5 s and up to about 10.5 s plus query time.
				while(startLsn == null && lsnCounter <= lsnCounterLimit){
					try {
					stmt = mssqlConnection.getConnection().createStatement();
					stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
					if(LowerCaseNames)
						resultSet = stmt.executeQuery(SQL.SQL_MAX_LSN.toLowerCase());
					else
						resultSet = stmt.executeQuery(SQL.SQL_MAX_LSN);
					if(resultSet.next())
					{	
						startLsn = resultSet.getBytes(1);
						startValue = resultSet.getString(1);
					}

					} finally {
					if(resultSet != null)	
						resultSet.close();
					if(stmt != null)	
						stmt.close();
					}
					lsnCounter++;
					Thread.sleep(500);
				}

				//check if get still null 
				if (startLsn == null) 
				{
					MSSqlException exception = new MSSqlExternalException(Error.LSN_IS_NULL_NOW,"Check if SQL Server Agent is Running");
					logger.error(exception.getMessage());
					throw exception;
				}
				if(logger.isInfoEnabled()){
					logger.info("\nPositioning to Now...at : "+ startLsn );
				}
			}
			// startValue is still null here when an LSN position does not start with "LSN",
			// because no query runs in that case.
			setSourcePosition(startValue);
		} 		
		catch (SQLException exc) {
			if(logger.isDebugEnabled())
				logger.debug("SQLException");
			String errorString = String.format("Got Exception while getting Start/Restart Position  ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
					exc.getErrorCode(), exc.getSQLState(), exc.getMessage());
			MSSqlException mssqlException =  new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
			logger.fatal(mssqlException.getMessage());   
			throw mssqlException;
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			MSSqlException mssqlException=new MSSqlExternalException(Error.INTERRUPTED,"Interrupted while getting start position. Looks like the application was Stopped/Quiesce");
			logger.error(mssqlException.getMessage());
			throw mssqlException;
		}
	}

	public boolean setRestartSourcePosition() throws TransactionManagerException
	{
		
			srcPosition = (PartitionedSourcePosition)mssqlProperties.getObject("RestartPosition",null);
			if(!srcPosition.isEmpty()){
				if (logger.isDebugEnabled()) {
					logger.debug("Positioning at:" + srcPosition);
				}
				logger.warn("Positioning at:" + srcPosition);
				// startLsn is left null whenever the recovered position is used.
				startLsn = null;
				
			
			return true;
			}
		return false;

	}
	/**
	 * Hook that receives the start value; empty here, so the value is not kept.
	 */
	public void setSourcePosition(String startValue) throws TransactionManagerException
	{
	
	}
	public void initializeConnectionPool() throws TransactionManagerException { 

		int connectionPoolSize = mssqlProperties.getInt("ConnectionPoolSize", 10);
		// Accepts 1 to 1000 inclusive, default 10. Anything else fails with
		// OUTOFRANGE_CONNECTIONPOOLSIZE before any pool connection is opened.
		if(connectionPoolSize >= 1 && connectionPoolSize <= 1000)
		{
			try
			{
				if(logger.isInfoEnabled())
					logger.info("Initializing connection Pool");
				// initialize the mssql connection pool
				pool = new ConnectionPool(connectionPoolSize,mssqlConnection.connectStr1,mssqlConnection.userName1,mssqlConnection.passWord1);
				if(logger.isInfoEnabled())
					logger.info("Connection Pool Size "+connectionPoolSize);
			}   
			catch(IllegalArgumentException e)
			{
				MSSqlException exception = new MSSqlInternalException(Error.ILLEGALORINAPPROPRIATE_ARGUMENT,"Illegal or inappropriate arguments passed for ConnectionPoolSize.  ConnectionPoolSize: "+connectionPoolSize);
				logger.error(exception.getMessage());
				throw exception;
			}
			catch (InterruptedException e) 
			{
				MSSqlException mssqlException=new MSSqlExternalException(Error.INTERRUPTED,"Interrupted while creating poolLooks like the application was Stopped/Quiesce"); 
				logger.error(mssqlException.getMessage());   
				throw mssqlException;
			}
		}
		else
		{
			MSSqlException exception = new MSSqlExternalException(Error.OUTOFRANGE_CONNECTIONPOOLSIZE , "ConnectionPool specified is out of Range");
			logger.error(exception.getMessage());
			throw exception;
		}
	}

	/**
	 * This method reads the Compression property
	 */
	
	public void checkIfCompressionIsEnabled() throws TransactionManagerException
	{
		compressionEnabled = mssqlProperties.getBoolean("Compression", false);  
		
	}
	/**
	 * This method initializes the thread pool; nothing is done here
	 */
	
	public void initializeThreadPool() throws TransactionManagerException,TableFailureException 
	{

	}

	/**
	 * Returns null unless srcPosition is set and positionManagerSetupDone is true.
	 */
	public SourcePosition getMinimumPosition(){
		if(srcPosition != null && positionManagerSetupDone){
			return srcPosition;
		} else {
			return null;
		}
	}

	/**
	 * Needs mssqlThreadList and executor to be non-null; this class assigns neither, so a subclass
	 * must fill them before this runs.
	 */
	public void startThreadPool() throws TransactionManagerException{
		// for all the mssql threads in list, execute the thread
		for(int i=0;i<mssqlThreadList.size();i++)
		{
			executor.execute(mssqlThreadList.get(i));
		}

	}

	/**
	 * Only signals each thread to stop; the executor is shut down separately in close() or
	 * shutdownExecutor().
	 */
	public void stopThreadPool() throws TransactionManagerException{
		// stop all the threads here, in the running
		if(mssqlThreadList!=null)
		{
			if(logger.isInfoEnabled())
				logger.info("stopping thread pool. current pool size: "+mssqlThreadList.size());
			for(int ik=0;ik<mssqlThreadList.size();ik++){
				mssqlThreadList.get(ik).stop();
			}
		}
	} 
	/**
	 *   Compares the start LSN with the minimum LSN. If the start LSN is lower, it throws
	 *   when a restart LSN is given, otherwise the minimum LSN is returned. Else the start LSN is returned.
	 * @throws MSSqlPositionException 
	 */
	
	public byte[] checkAndGetValidStartPosition(byte[] minLsn, byte[] startLsn, String restartLsn) throws MSSqlPositionException {

		// Compares the uppercase hex forms as strings, which matches numeric order only when both
		// arrays have the same length. Example: {0x00,0x1A} gives "001A" and {0x00,0x2B} gives
		// "002B", so the first is lower.
		if(DatatypeConverter.printHexBinary(startLsn).compareTo(DatatypeConverter.printHexBinary(minLsn))<0)
		{
			// With a restart LSN, a start below the minimum is an error that carries both values.
			// Without one, the start is moved up to the minimum.
			if (restartLsn != null) { 
				throw new MSSqlPositionException(DatatypeConverter.printHexBinary(minLsn), DatatypeConverter.printHexBinary(startLsn)); 
			} 
			return minLsn;
		}
		else
		{
			return startLsn;
		}
		
	}
	  
	public void closeThreadPoolConnection() throws TransactionManagerException{
		if(logger.isInfoEnabled())
			logger.info("Close all database connections in pool "); 
		if (pool!=null) {
			pool.closeAllConnection();
			// Nulled so a later close or repeat call skips the pool.
			pool = null;
		}

	}
	public void shutdownExecutor() throws TransactionManagerException {

		if(logger.isInfoEnabled())
			logger.info("Shutting down executor");
		
		if (executor!=null) {
			// Same shutdown as in close(), but without asking the threads to stop first.
			List<Runnable> threads = executor.shutdownNow();
			if (logger.isInfoEnabled() && !threads.isEmpty()) {
				logger.info(" Abruptly terminated mssql threads "+threads.size()+".");
			}
			if(logger.isDebugEnabled()){
				if(!threads.isEmpty()){
					logger.debug(" Abruptly terminated mssql threads "+threads.size()+".  ExecutorService terminated:"+executor.isTerminated()+" shutdown:"+executor.isShutdown());
				}
				else{
					logger.debug(" Executor Service closed successfully "+threads.size()+". ExecutorService terminated:"+executor.isTerminated()+" shutdown:"+executor.isShutdown());
				}
			}

		}

	}

	/**
	 * getRecord: no records are provided here
	 */

	public recordstatus getRecord(IRecord rec) throws TransactionManagerException
	{
		// Always WA_NO_RECORD in this class.
		return recordstatus.WA_NO_RECORD;
	}

	/**
	 * Acknowledge: nothing is done here
	 */
	public void acknowledge(acktype ackType, IPosition position) throws TransactionManagerException 
	{  
	}
	
	
	/**
	 * Does nothing when no session was set by init. For data sessions, the threads are asked to
	 * stop before shutdownNow interrupts them. The pool and the main connection are closed for
	 * every session type.
	 */
	public void close() throws TransactionManagerException {
		if (session != null){
			if (session.getSessionType() == sessiontype.WA_BOTH ||session.getSessionType() == sessiontype.WA_DATA_SESSION) {
				// signal stop to threads pool here, but not if it is meta data session
				stopThreadPool();

				// stop the executor as shutdown only stops the threads gracefully when 
				// the threads have finished executing. We need to tell them to stop now.
				if (executor!=null) {
					// shutdownNow returns only tasks that never started, so the count logged is of
					// queued threads, not running ones.
					List<Runnable> threads = executor.shutdownNow();
					if (logger.isInfoEnabled() && !threads.isEmpty()) {
						logger.info(" Abruptly terminated mssql threads "+threads.size()+".");
					}
					if(logger.isDebugEnabled()){
						if(!threads.isEmpty()){
							logger.debug(" Abruptly terminated mssql threads "+threads.size()+".  ExecutorService terminated:"+executor.isTerminated()+" shutdown:"+executor.isShutdown());
						}
						else{
							logger.debug(" Executor Service closed successfully "+threads.size()+". ExecutorService terminated:"+executor.isTerminated()+" shutdown:"+executor.isShutdown());
						}
					}

				}

			}
			// Disconnect from the database
			if(logger.isInfoEnabled())
				logger.info("done stopping all mssql threads.");
			if (pool!=null) {
				pool.closeAllConnection();
				// Nulled so a later closeThreadPoolConnection skips the pool.
				pool = null;
			}
			if(mssqlConnection!=null) mssqlConnection.disconnect();
			if(logger.isInfoEnabled())
				logger.info("Database connection is closed successfully");
		}

	}

	/**
	 * Waits up to the given number of seconds. Returns false on timeout, on interrupt, or when
	 * there is no executor.
	 */
	public boolean checkIfThreadsTerminated(long time) {
		boolean terminatedSucessfully = false;
		try {
			if (executor!=null) {
				terminatedSucessfully = executor.awaitTermination(time, TimeUnit.SECONDS);
				if (logger.isDebugEnabled()) {
					logger.debug(" checkIfThreadsTerminated: "+terminatedSucessfully);
				}
			}
		} catch (InterruptedException ie) {
			// if we are interrupted, then clearly something went wrong, return false
			terminatedSucessfully = false;
		}
		logger.warn("checkIfThreadsTerminated: "+terminatedSucessfully);
		return terminatedSucessfully;
	}

	/**
	 * getPropertyValue: get property values for use by the tm
	 */

	public returnstatus getPropertyValue() throws TransactionManagerException 
	{
		// Get values of properties
		returnstatus retStatus = returnstatus.WA_STATUS_OK;

		// get property values
		connectString = mssqlProperties.getString("ConnectionURL","");
		databaseName =  mssqlProperties.getString("DatabaseName","");
		userName = mssqlProperties.getString("Username","");
		dbPassword = mssqlProperties.getPassword("Password");
		tableList = session.getIdentifierList();

		// The excluded list is read only when ExcludedTables is non-empty; otherwise null is
		// passed on to the table build.
		if(!"".equals(mssqlProperties.getString("ExcludedTables","")))
		{
			excludedTableList = session.getExcludedTableIdentifier();
		}
		else
		{
			excludedTableList = null;
		}
		return retStatus;

	}

	public String getNextMetadataRecordID() throws TransactionManagerException
	{
		return tables.getTableName();
	}

	public boolean getMetadataRecord(String metarecord_id, IMetadataRecord metarecord) throws TransactionManagerException
	{
		return tables.preapareMetadataRecord(metarecord_id, metarecord);
	}
	
	/**
	 *  If property "AutoDisableTableCDC" is set, reconnects and cleans up the CDC configuration.
	 **/
	@Override
	public void undeploy() throws TransactionManagerException,TableFailureException {

		// Does nothing unless init set a session. Opens a fresh connection from the session's
		// current properties and disconnects it at the end; cdcConfigurationHandler is the one
		// built by init.
		if ( session != null ) {
			mssqlProperties   = new Property(session.getPropertyMap());		
			boolean autoDisableTableCDC = mssqlProperties.getBoolean("AutoDisableTableCDC", false);
			if (autoDisableTableCDC)
			{
				// Reset to false before reconnecting, as init does.
				session.getPropertyMap().put("LowerCaseNames", false); // Reset LowerCaseNames in the session before reconnecting.
				// Get properties	
				getPropertyValue();
				// connect to source database
				mssqlConnection = getMSSqlConnection(session, mssqlProperties);
				try {
				if(logger.isInfoEnabled()){
					logger.info("Database Connection successful. Connection String: "+mssqlProperties.getString("ConnectionURL", "") +" Username: "+mssqlProperties.getString("Username", ""));
				}
				// check privileges on the source database
				checkPrivileges();

				cdcConfigurationHandler.cleanUpCDC(mssqlConnection);
				} finally {
				// Disconnect from the database
				mssqlConnection.disconnect();
				}
				if(logger.isInfoEnabled())
					logger.info("Database connection is closed successfully");
			}
		}
	}
	
	/**
	 * Gets the begin LSN for the table's recovered position, adding a position from the
	 * capture instance's minimum LSN when none is recovered for the table.
	 * @throws SQLException 
	 * @throws TransactionManagerException 
	 */
	public FieldCollection getRestartPoisitionFromRecovery(String key, String captureInstanceName) throws SQLException, TransactionManagerException{

		String lsnValue=null;
		byte tempStartLsn[]=null;
		PreparedStatement stmt = null;
		ResultSet resultSet=null;
		boolean LowerCaseNames = false;
		if(session.getPropertyMap().containsKey("LowerCaseNames"))
		{
			LowerCaseNames = (Boolean) session.getPropertyMap().get("LowerCaseNames");
		}
		//check source position, if srcpostion is not there , its fresh start 
		if((MssqlReaderSourcePosition)srcPosition.get(key) == null)
		{

			if(captureInstanceName  != null)
			{
				if(LowerCaseNames)
					stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_MIN_LSN.toLowerCase());
				else
					stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_MIN_LSN);
				stmt.setString(1,captureInstanceName);

				stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
				// to execute query
				resultSet = stmt.executeQuery();

				if(resultSet.next()){
					lsnValue = resultSet.getString(1);
				}else{
					lsnValue="00000000000000000000"; 
				}
			}
			// Covers both a null capture instance name and a NULL result column, so a position is
			// always stored below.
			lsnValue =lsnValue==null?"00000000000000000000":lsnValue;

			srcPosition.put(key, new MssqlReaderSourcePosition(key, lsnValue));
			if(logger.isInfoEnabled())
				logger.info("SourcePosition for table : "+key+" not found, added SourcePosition with lsnValue : "+lsnValue); 
			if(resultSet != null)
				resultSet.close();
			if(stmt != null)
				stmt.close();

		}

		String lsnValueFull =((MssqlReaderSourcePosition)srcPosition.get(key)).toStringForRestart();
		// The query gets this "0x"-prefixed form. The untrimmed restart string is what goes back
		// in the FieldCollection.
		lsnValue = "0x" + lsnValueFull;

		if (logger.isDebugEnabled()) {
			logger.debug("\n Positioning for table:"+key+"by LSN : " + lsnValue );
		}

		try {
		stmt = mssqlConnection.getConnection().prepareStatement(SQL.SQL_START_LSN);

		// Once the "0x"-prefixed value is longer than 22 characters, this keeps all but its last
		// 20. Example: "0x" plus a 40-character restart string is 42 characters and is cut to its
		// first 22. The 20-zero fallback gives exactly 22 and is left whole.
		if(lsnValue != null && lsnValue.length() > 0 && lsnValue.length() > 22 ) 
		{
			lsnValue = lsnValue.substring(0,lsnValue.length() - 20); 
		}
		// Drop the trailing character when the position contains ':' or '-' separators
		if(lsnValue.contains(":") || lsnValue.contains("-") ){
			lsnValue = lsnValue.substring(0,lsnValue.length() - 1 );
		}

		logger.warn("\n Positioning for table: "+key+" by LSN:" + lsnValue );
		stmt.setString(1, lsnValue);
		stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
		// Execute query
		resultSet = stmt.executeQuery();
		if (resultSet.next()){ 

			tempStartLsn = resultSet.getBytes("BEGIN_LSN");
		}

		} finally {
		if(resultSet != null)
			resultSet.close();
		if(stmt != null)
			stmt.close();
		}

		// Check if Start Lsn is still null
		if (tempStartLsn == null)
		{
			MSSqlException exception = new MSSqlExternalException(Error.LSN_IS_NULL_LSN,"Could not position at LSN, its equivalent Begin LSN is NULL. Recovery position for table " +key +"StartLSN: " +lsnValue+" ");
			logger.error(exception.getMessage());
			throw exception;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("\n Positioning for table:"+key+"by LSN:"+lsnValue+" ....at: " + tempStartLsn);
		}	 

		// Returns the begin LSN bytes together with the untrimmed restart string.
		return new FieldCollection(tempStartLsn, lsnValueFull); 
	}

	public void checkPrivileges() throws  MSSqlException,TableFailureException
	{
		// Checks access to the CDC tables first, then the user's role.
		mssqlConnection.checkAccessCdcTables();//checking for the permission to access cdc tables
		mssqlConnection.checkUserRole(mssqlProperties.propMap);//checking for the role
	}

}
