/*
 * Runs a quiesce handshake for an SQL Server change-capture source through a marker table. The
 * constructor reads connection and timeout settings, resolves the marker table's schema, and, when
 * committed transactions are on, adds that table to the captured "Tables" list so its inserts
 * arrive as captured events. verifyQuiesceTable checks the table layout and rejects any row left
 * in Initiated state. initiateQuiesce inserts an Initiated row with the next sequence and starts a
 * timer; verifyQuiesce or markerEventReceived match captured inserts against that sequence, and
 * approveQuiesce or rejectQuiesce record the outcome, each step using its own connection.
 */
package com.alrivo.source.mssqlreader.translogsupport.quiesce;

import com.alrivo.cdcProcess.layer.txncache.OperationIterator;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.errorHandling.MSSqlInternalException;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.meta.DatabaseColumn;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.utils.Utils;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.uuid.UUID;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class QuiesceHandler 
{
	/**
	 * Timer task that only sets the handler's isTimedout flag; it runs on the Timer's thread, so
	 * the flag is volatile for readers on other threads.
	 */
	class QuiesceTimer extends TimerTask {

		private Logger qLogger = LogManager.getLogger(QuiesceTimer.class);
		QuiesceHandler qHandler;
		public QuiesceTimer(QuiesceHandler handler) {
			qHandler = handler;
		}
		@Override
		public void run() {
			qHandler.isTimedout = true;
			if(qLogger.isInfoEnabled()) {
				qLogger.info("Quiesce timedout, rejecting it");
			}
		}
		
	}
	
	/**
	 * DDL printed in error messages when the marker table is missing or malformed; its source and
	 * sequence columns match the names in colDetails.
	 */
	public static String CREATE_STATEMENT = "create table QUIESCEMARKER ( source varchar(100),  status varchar(100),  sequence int,  "
			+ "inittime datetime2,  updatetime datetime2 default CURRENT_TIMESTAMP,  approvedtime datetime2,  "
			+ "reason varchar(100),  constraint quiesce_marker_pk primary key (source, sequence));" ; 
	
	/**
	 * Object types accepted by getTables when checking that the marker table exists.
	 */
	protected static String[] entityTypes = { "TABLE", "ALIAS", "SYNONYM" };
	
	private String tableName; //Quiesce marker table name
	private String sourceName;
	/**
	 * Sequence of the row written by the latest initiateQuiesce; stays 0 until then, which
	 * verifyQuiesce treats as nothing to verify.
	 */
	private int sequence;
	private int fetchSize;
	
	private boolean isEnabled;
	private boolean  isInitiated = false;
	private boolean markerRecevied = false;
	
	ArrayList<DatabaseColumn> columns;
	/**
	 * Position of the sequence column in the metadata column order, set by verifyTable; marker
	 * events are read at this index in event.data, so it must be set before they arrive.
	 */
	private int  sequenceColumnIndex = -1;
	
	
	private Timer timer;
	private long timeOut;
	private volatile boolean isTimedout;
	
	protected String url;
	protected String user;
	protected String passwd;
	private Property property; 
	
	private Logger logger;

    /**
     * The toString names of these constants are what the status column stores and what
     * checkForPendingQuiesce searches for.
     */
    enum QuiesceStatus {
    	Initiated,
    	Approved,
    	Rejected
    }
    
    /**
     * isKey marks a column that verifyTable requires to be part of the primary key.
     */
    class ColumnDetails {
       public ColumnDetails(String name, int type, boolean isKey) {
			this.name = name;
			this.type = type;
			this.isKey = isKey;
		}
       public String name;
       public boolean isKey;
       public int type;
    }
    
  /**
   * The message is kept in expMsg, and both getMessage and toString return it instead of the
   * Exception's own message.
   */
  public class QuiesceException extends Exception {
	  public String expMsg;
	  
	  public QuiesceException(String msg) {
		  this.expMsg = msg;
	  }
	  
	  @Override
	  public String toString() {
		  return expMsg;
	  }
	  
	  @Override
	  public String getMessage() {
		  return expMsg;
	  }
  }
  
  /**
   * Builds the message "Table {name} not found"; verifyQuiesceTable prefixes it with "Quiesce "
   * when disabling the feature.
   */
  public class TableNotFoundException extends QuiesceException {
	
	private static final long serialVersionUID = 5781387030130109186L;
	public String tblName;

	public TableNotFoundException(String tbl) {
		super("Table {" + tbl + "} not found");
		this.tblName = tbl;
	}
  }
  
  public class IncorrectQuiesceMarkerTableException extends QuiesceException {

	private static final long serialVersionUID = 7306612607641895450L;

	public IncorrectQuiesceMarkerTableException(String msg) {
		super(msg);
	}
  }
  
  public class QuiesceMarkerCheckFailedException extends QuiesceException {

	private static final long serialVersionUID = 9161652704423297712L;

	public QuiesceMarkerCheckFailedException(String msg) {
		super(msg);
	}
  }
  
  /**
   * Expected marker columns, keyed case-insensitively. verifyTable copies this map and removes
   * each column it finds with the same java.sql.Types code, so the table passes only when all
   * seven are found; only source must be a primary-key column, and extra table columns are
   * ignored.
   */
  TreeMap<String, ColumnDetails> colDetails = new TreeMap<String, ColumnDetails>(String.CASE_INSENSITIVE_ORDER) {
	  
	private static final long serialVersionUID = 2876593225889766551L;
	{
		put("source",  new ColumnDetails("source",  java.sql.Types.VARCHAR, true));
		put("status",  new ColumnDetails("status",  java.sql.Types.VARCHAR, false));
		put("inittime",  new ColumnDetails("inittime",   java.sql.Types.TIMESTAMP, false));
		put("updatetime",  new ColumnDetails("updatetime",   java.sql.Types.TIMESTAMP, false));
		put("approvedtime",  new ColumnDetails("approvedtime",   java.sql.Types.TIMESTAMP, false));
		put("sequence",  new ColumnDetails("sequence",   java.sql.Types.INTEGER, false));
		put("reason",  new ColumnDetails("reason",   java.sql.Types.VARCHAR, false));
	  }
  } ;
  
 /**
  * init opens a database connection, so building a handler needs a reachable database and the
  * sessionObject property.
  */
 public QuiesceHandler(Property prop) throws Exception {
	 property = prop;
	 init(prop);
 }
    
 private void init(Property prop) throws Exception {
	  
	    String loggerName = prop.getString("LoggerName", this.getClass().toString());
	    logger = LogManager.getLogger(loggerName);
	    
		url = prop.getString("ConnectionURL", "");
		user = prop.getString("Username",  "");
		passwd = prop.getPassword("Password");
		fetchSize = prop.getInt("FetchSize", 0);
		this.timeOut = prop.getInt("QuiesceTimeout", CDCConstant.QUIESCE_DEFAULT_TIMEOUT);
		String tmpTableName = prop.getString("QuiesceMarkerTable", "QUIESCEMARKER");
		
		// A name such as "dbo.QM" gives schema dbo and table QM; with three or more parts only the
		// first two are used, and a bare "QM" takes its schema from SCHEMA_NAME() below.
		String[] tableParts = tmpTableName.split("\\.");
		String schema = null;
		String table = null;
		if(tableParts.length >= 2) {
			schema = tableParts[0];
			table = tableParts[1];
		}
		else {
			table = tableParts[0];
		}

		MSSqlConnection conn = createConnection();
		try {
		if(schema == null) 
			schema = getSchema(conn);
		this.tableName = "";
		} finally {
		closeConnection(conn);
		}
		
		if(!this.tableName.isEmpty())
			tableName += ".";
		
		
		// tableName is still empty here, so no leading dot is added and the result is
		// "schema.table", for example "dbo.QUIESCEMARKER".
		tableName += schema + "." + table;
		
		logger.warn("QUIESCE_MARKER_TABLE: " + tableName);
		// Without a sourceUUID, init returns early, leaving sourceName null and the Tables
		// property unchanged.
		UUID srcUUID = (UUID) prop.getObject("sourceUUID", null);
        if (srcUUID == null) {
          logger.error("ERROR Null Source UUID received");
          return;
        }
        sourceName = Utils.getFullyQualifiedIdentifier(srcUUID);
		
        if (sourceName.isEmpty()) {
        	String errorString = "Failed to get source name for {" + srcUUID.toString() + "}";
        	MSSqlException mssqlException = (new MSSqlInternalException(Error.FAILED_TO_GET_SOURCE_NAME, errorString));
    		logger.fatal(mssqlException.getMessage(), mssqlException);
            throw  mssqlException;
		}
        url = convertToJDBCURL(url);
        boolean commitedTxn = prop.getBoolean("CommittedTransactions", true);
        
        // The marker table is appended with a ";" separator, so "dbo.T1" becomes
        // "dbo.T1;dbo.QUIESCEMARKER" and "dbo.T1;" gets no second separator. Writing it back into
        // the property map lets later readers of the same Property see the marker table in the
        // list.
        if(commitedTxn) {
        String tables = prop.getString("Tables", "");
		if(tables != null) {
			
			if(tables.trim().endsWith(";"))
				tables += this.tableName;
			else
				tables += ";" + tableName; 
			
			
			prop.getMap().put("Tables", tables);
			prop.getMap().put("QuiesceMarkerTable", tableName);
		}
		tableName = schema + "." +table;
        }
        else {
        	logger.warn("CommittedTransactions is set to FALSE, disabling Quiesce feature");
        }
	}
	
	public String getTableName() {
		return tableName;
	}

	/**
	 * Auto-commit is turned off, so every write made through this connection needs the explicit
	 * commit done in initiateQuiesce and updateQuiesceState.
	 */
	private MSSqlConnection createConnection() throws Exception {
		logger.warn("Creating QuiesceHandler connection");
	    ISession cdcSession = (ISession) property.getObject("sessionObject", null);
	    MSSqlConnection mssqlConnection = new MSSqlConnection(cdcSession, property);
	    mssqlConnection.getConnection().setAutoCommit(false);
		return mssqlConnection;
	}
	
	private void closeConnection(MSSqlConnection connection) throws MSSqlException {
	    if(connection != null) {
	    		logger.warn("Closing QuiesceHandler connection");
	    		connection.disconnect();
	    }
	}
	
	private String convertToJDBCURL(String url) {

			if(url.startsWith("jdbc"))
				return url;
			
			return "jdbc:sqlserver://" + url;
    }

	/**
	 * isEnabled becomes true only when verifyTable passes and clearing any pending quiesce
	 * succeeds. Any other outcome throws QuiesceMarkerCheckFailedException carrying the collected
	 * message. IncorrectQuiesceMarkerTableException from verifyTable is not caught here and
	 * propagates as is, with the connection still closed in finally.
	 */
	public void verifyQuiesceTable() throws Exception {

		String errMsg = null;
		MSSqlConnection dbConnection = null;
		
		isEnabled = false;
		try {
			dbConnection = createConnection();
			
			if (dbConnection != null) {
				try{
					if(verifyTable(dbConnection))
						isEnabled = true;
					else
						errMsg = "Quiesce marker table verification failed {" + tableName + "}";
				
				}
				catch(TableNotFoundException e) { 
					// The missing-table message includes CREATE_STATEMENT so the table can be
					// created before a restart.
					errMsg = "Quiesce " + e.toString() + ", disabling quiesce feature. " + System.lineSeparator() + 
							" To enable this feature, create the marker table using the following sql command : " +
							System.lineSeparator() + CREATE_STATEMENT + System.lineSeparator() + 
							" and restart the application";
				} catch(SQLException sExp) {
					errMsg = "Unable to access {" + tableName + "} disabling Quiesce feature";
				} 
			}
		
			//Clear any pending quiesce state
			if(isEnabled) {
				try {
				clearPendingQuiesce(dbConnection);
				}
				catch(MSSqlException mssqlExp){
					// A failure to reject the pending row turns the feature back off and becomes
					// the reported message.
					errMsg = mssqlExp.getErrorMessage();
					isEnabled = false;
				}
			}
			
			if(!isEnabled) {
				throw new QuiesceMarkerCheckFailedException(errMsg);
			}
		}
		catch(MSSqlException exp) {
			// Reached when creating the connection, or another step, throws MSSqlException; the
			// message is wrapped into the same check-failed exception.
			errMsg = "Failed to connect to database. Error Msg {" + exp.getErrorMessage() + "}";
			throw new QuiesceMarkerCheckFailedException(errMsg);
		}
		finally {
			if(dbConnection != null)
				closeConnection(dbConnection);
		}
		return ;
		
	}

	
	
	/**
	 * A tableName without a schema gets the session's default schema prefixed before metadata is
	 * read.
	 */
	private boolean verifyTable(MSSqlConnection dbConnection) throws SQLException, TableNotFoundException, IncorrectQuiesceMarkerTableException, MSSqlException {
		
		String[] tableParts = tableName.split("\\.");
		
		 if (tableParts.length == 1) {
	        String schema = getSchema(dbConnection);
	        tableName = schema + "." +  tableName;
		 }
		
		columns = getTableMetadata(dbConnection, tableName);
		
		Map<String, ColumnDetails> tmpMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		tmpMap.putAll(this.colDetails);
		
		boolean columnDidNotMatch = false;
		for(int itr=0; itr < columns.size(); itr++) {
			String colName = columns.get(itr).getName();
			ColumnDetails colDetails = tmpMap.get(colName);
			if(colDetails != null) {
				// A column name found in the expected map must report the same java.sql.Types
				// code; a key column must also be flagged as part of the primary key. Either
				// mismatch stops the scan.
				if(colDetails.type != columns.get(itr).getTypeCode())
				{
					columnDidNotMatch = true;
					break;
				}
				else if(colDetails.isKey && !columns.get(itr).isKey()) {
					columnDidNotMatch = true;
					break;
				}
				else
					tmpMap.remove(columns.get(itr).getName());
			}
		}
		
		// Success needs no mismatch and an empty copy, meaning every expected column was found and
		// removed.
		if(!columnDidNotMatch && tmpMap.isEmpty()) {
			for(int itr=0; itr < columns.size(); itr++) {
				if(columns.get(itr).getName().equalsIgnoreCase("sequence")) {
					sequenceColumnIndex = itr;
				}
			}
			return true;
		}
		else	 {
			String errMsg = "Quiesce marker table structure did not match" + System.lineSeparator() + 
					" Use the following SQL statement for creating it :" + System.lineSeparator() + 
					CREATE_STATEMENT + System.lineSeparator() + " and restart the application.";
			
			throw new IncorrectQuiesceMarkerTableException(errMsg);
		}
	}

	
	/**
	 * Splits the tableName field into schema and table; the table argument appears only in the
	 * not-found message. A null catalog applies no catalog filter.
	 */
	private ArrayList<DatabaseColumn> getTableMetadata(MSSqlConnection dbConnection, String table) throws SQLException, TableNotFoundException {

		String catalog = null;
		String schema = null;
		String tbl = null;
		
		DatabaseMetaData metaData = dbConnection.getConnection().getMetaData();
		String[] tableParts = tableName.split("\\.");
		if(tableParts.length == 2) {
		  schema = tableParts[0];
		  tbl = tableParts[1];
		} 
		else 
			tbl = tableParts[0];
		
		
		ResultSet tableInfoResultSet = metaData.getTables(catalog, schema, tbl, entityTypes);

		boolean tableExists = false;
		// Any row returned by getTables counts as the table existing.
		while (tableInfoResultSet.next()) {
			tableExists = true;
		}
		tableInfoResultSet.close();
		if (!tableExists)
			throw new TableNotFoundException(table);
		
		ResultSet columnInfoResultSet = metaData.getColumns(catalog, schema, tbl, null);
		ResultSet tableKeyResultSet = metaData.getPrimaryKeys(catalog, schema, tbl);
		
		ArrayList<DatabaseColumn> columns = new ArrayList<DatabaseColumn>();
		
		while (columnInfoResultSet.next()) {
			DatabaseColumn column = new MSSqlColumn();
			column.setName(columnInfoResultSet.getString("COLUMN_NAME"));
			column.setTypeCode(columnInfoResultSet.getInt("DATA_TYPE"));
			column.setKey(false);
			columns.add(column);
		}
		columnInfoResultSet.close();
		
		// Each primary-key column name from getPrimaryKeys is matched case-insensitively to flag
		// the columns read above.
		while(tableKeyResultSet.next()) {
			String keyCol = tableKeyResultSet.getString("COLUMN_NAME");
			for(int itr = 0; itr <columns.size(); itr++) { 
				if(columns.get(itr).getName().equalsIgnoreCase(keyCol))
					columns.get(itr).setKey(true);
			}
		}
		
		tableKeyResultSet.close();
		return columns;
	}

	/**
	 * A result of 0 means no Initiated row exists for this source; otherwise that row is marked
	 * Rejected and any running timer stopped.
	 */
	private void clearPendingQuiesce(MSSqlConnection dbConnection) throws MSSqlException {
		int seq = checkForPendingQuiesce(dbConnection);
		if(seq != 0)
		{
			logger.warn("Previous Quiesece was not successful for {" + sourceName + "} Seq {" + seq + "} clearing it");
			updateQuiesceState(dbConnection, seq, QuiesceStatus.Rejected, "Rejected pending Quiesce");
			cancelTimer();
		}
	}

	/**
	 * Returns 0 when no row matches. With several Initiated rows, the loop keeps the last value
	 * returned, and the query has no ORDER BY.
	 */
	private int checkForPendingQuiesce(MSSqlConnection dbConnection) throws MSSqlException {

		String quiesceChkQuery = "select sequence from " + tableName + " where source = ? and status = ?";
		try {
			PreparedStatement quiesceChkStmt = dbConnection.getConnection().prepareStatement(quiesceChkQuery);
			quiesceChkStmt.setString(1, sourceName);
			quiesceChkStmt.setString(2, QuiesceStatus.Initiated.toString());
			
			ResultSet rs =  quiesceChkStmt.executeQuery();
			int seq = 0;
			while(rs.next())
			{
				seq = rs.getInt(1);
			}
			return seq;
		} catch (SQLException exp) {
			String errorString = String.format("Exception while getting Quiesce sequence for { %s } "  +
					 "ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
					 					sourceName, exp.getErrorCode(), exp.getSQLState(), exp.getMessage());
			throw new MSSqlExternalException(Error.FAILED_SQL_EXECUTION,  errorString);
		}
	}

	private int maxSequence(MSSqlConnection conn) throws SQLException {
		
		// coalesce yields 0 when the source has no rows, so the first quiesce gets sequence 1.
		String maxSeqQuery = "select coalesce(max(sequence),0) from " + tableName + " where source = ?";
		PreparedStatement maxSeqStmt = conn.getConnection().prepareStatement(maxSeqQuery);
		maxSeqStmt.setString(1, sourceName);
		ResultSet rs =  maxSeqStmt.executeQuery();
		int maxSeq = 0;
		while(rs.next())
		{
			maxSeq = rs.getInt(1);
		}
		
		return maxSeq;
	}

	public boolean initiateQuiesce() throws Exception {
		
		String initiateQuery = "insert into " + tableName + " (source, status, inittime, sequence, reason) values " +
				"(?, ?, ?, ?, 'Initiated')";
		String updateQuery = "update " + tableName + " set source = source where source = ? and sequence = ?";
		
		MSSqlConnection dbConnection = null;
		try {
			// The old timer is stopped and the flags reset before a new request, so a timeout from
			// an earlier request cannot mark this one.
			cancelTimer();
			clear();
			dbConnection = createConnection();
			
			logger.warn ("Initiating Quiesce....for {" + sourceName + "}");
			
			
			int maxSeq = maxSequence(dbConnection);
			// Next sequence is one past the stored maximum for this source; a maximum of 4 gives
			// 5.
			sequence = maxSeq + 1;
			isInitiated = true;
			PreparedStatement initiateStmt = dbConnection.getConnection().prepareStatement(initiateQuery);
			initiateStmt.setString(1, sourceName);
			initiateStmt.setString(2, QuiesceStatus.Initiated.toString());
			initiateStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			initiateStmt.setInt(4, sequence);
			
			
			initiateStmt.execute();
			
			// The commit is required because auto-commit is off; this committed insert is what the
			// capture stream later delivers as an INSERT event carrying the sequence.
			dbConnection.getConnection().commit();
			logger.warn ("Quiesce initiation complete ....for {" + sourceName + "}");
	
			// Marks the quiesce as timed out once timeOut seconds have passed
			timer = new Timer();
			// timeOut is in seconds; a value of 30 schedules the task after 30000 ms.
			timer.schedule(new QuiesceTimer(this), this.timeOut * 1000L);
			
			return true;
		} catch (SQLException exp) {
			String errMsg = "Exception while initializing Quiesce handler for {" + sourceName + "} Error Msg : " + exp.getMessage();
			logger.error(errMsg, exp);
			
			throw exp;
		}
		finally {
			closeConnection(dbConnection);
		}
	}

	/**
	 * Commits the update, since auto-commit is off. execute() returns false for an UPDATE, so a
	 * statement that runs returns false; failures surface as MSSqlExternalException.
	 */
	public boolean updateQuiesceState(MSSqlConnection dbConnection, int sequence, QuiesceStatus status, String reason) throws MSSqlException {
		// The row is chosen by source and sequence; if no row matches, nothing changes and no
		// error is raised.
		String statusUpdateQuery = "update " + tableName + " set status = ?, updatetime = ?, reason = ?" +
								 " where source = ? and sequence = ?";
		boolean ret= false;
		try {
			
			PreparedStatement statusUpdStmt = dbConnection.getConnection().prepareStatement(statusUpdateQuery);
			statusUpdStmt.setString(1, status.toString());
			statusUpdStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			statusUpdStmt.setString(3, reason);
			statusUpdStmt.setString(4, sourceName);
			statusUpdStmt.setInt(5, sequence);
			
			ret = statusUpdStmt.execute();
			dbConnection.getConnection().commit();
		   
		} catch (SQLException exp) {
			String errorString = String.format("Exception while updating Quiesce marker table for { %s }"  +
						 " ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;",
						 					sourceName, exp.getErrorCode(), exp.getSQLState(), exp.getMessage());
			logger.error(errorString, exp);
			
			throw new MSSqlExternalException(Error.FAILED_SQL_EXECUTION,  errorString);
		} 
		
		
		return ret;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}

	public void enableQuiesce() {
		this.isEnabled = true;
	}

	/**
	 * Setting timer to null makes later calls no-ops; exceptions from cancel are ignored.
	 */
	private void cancelTimer() {
		if(timer != null)
		{
			try {
				timer.cancel();
			} catch(Exception e) {
				
			}
			timer = null;
		}
	}
	
	/**
	 * isInitiated is cleared and the timer cancelled before the database write, so both stay that
	 * way even if the update throws. The row updated is the one from the latest initiateQuiesce.
	 */
	public void approveQuiesce() throws Exception {
		isInitiated = false;
		MSSqlConnection dbConnection = null;
		cancelTimer();
		try {
			dbConnection = createConnection();
			updateQuiesceState(dbConnection, sequence, QuiesceStatus.Approved, 
					QuiesceStatus.Approved.toString());
			
		}
		catch(MSSqlException exp) {
			throw exp;
		}
		finally {
			closeConnection(dbConnection);
		}
	}
	
	/**
	 * Unlike approveQuiesce, this leaves isInitiated as it was and only stops the timer and marks
	 * the row Rejected with the given reason.
	 */
	public void rejectQuiesce(String reason) throws Exception {
		cancelTimer();
		logger.warn("Quiesce request has been rejected. Reject reason {" + reason + "}");
		MSSqlConnection dbConnection = null;
		try {
			dbConnection = createConnection();
			updateQuiesceState(dbConnection, sequence, QuiesceStatus.Rejected, 
					reason);
			
		}
		catch(MSSqlException exp) {
			throw exp;
		}
		finally {
			closeConnection(dbConnection);
		}
		
	}
	public String sourceName() {
		return sourceName;
	}

	public String tableName() {
		return tableName;
	}
    
    public boolean isInitiated() {
    	return isInitiated;
    }
    
    public boolean markerReceived() {
    	return markerRecevied;
    }
    
    public boolean timedOut() {
    	return isTimedout;
    }

	/**
	 * Lets callers set or reset the marker flag directly.
	 */
	public void markerReceived(boolean marker) {
		this.markerRecevied = marker;
	}

	/**
	 * Reads the sequence column at sequenceColumnIndex. With sequence 5, an event carrying 5 sets
	 * the flag; one carrying 4 belongs to an earlier request and clears it.
	 */
	public void markerEventReceived(WAEvent event) {
		String eventSeqNumber = String.valueOf(event.data[sequenceColumnIndex]);
				
		if(eventSeqNumber != null)
		{
			Integer quiesceSeq = Integer.valueOf(eventSeqNumber);
			// The Integer is unboxed against the int field, so this is a numeric comparison.
			if(quiesceSeq == sequence) {
				this.markerRecevied = true;
			}
			else {
				if(logger.isInfoEnabled())
					logger.info("Quiesce marker event of prevoious request {" + eventSeqNumber + "} received, ignore it");
				this.markerRecevied = false;
			}
		}
	}

	/**
	 * Resets only the three flags; the stored sequence is kept.
	 */
	public void clear() {
		isInitiated = false;
		markerRecevied = false;
		isTimedout = false;
	}
	
	  /**
	   * SCHEMA_NAME() with no argument returns the default schema of the current user; a null or
	   * blank result is refused with MSSqlExternalException.
	   */
	  public String getSchema(MSSqlConnection conn) throws MSSqlException {
		    String currentSchema = null;
		    String schemaSelectQuery = "SELECT SCHEMA_NAME()";
		    try {
		      PreparedStatement schemaStmt = conn.getConnection().prepareStatement(schemaSelectQuery);
		      ResultSet schemaResultset = schemaStmt.executeQuery();
		      while (schemaResultset.next())
		        currentSchema = schemaResultset.getString(1);
		    } catch (SQLException e) {
		    	logger.error("Exception while getting default schema : " + e.getMessage(), e);
		    	
		        String errorString = String.format("Got Exception while getting Default Schema. " +
		                            "ErrorCode :  %s ; SQLCode : %s ; SQL Message : %s ;", e.getErrorCode(), e.getSQLState(), e.getMessage());
		        throw new MSSqlExternalException(Error.FAILED_SQL_EXECUTION,  errorString);
		  }
		    if (currentSchema == null || currentSchema.trim().isEmpty()) {
		        throw new MSSqlExternalException(Error.FAILED_EXECUTION, "Null or Empty Schema is not supported.");
		    }
		    return (currentSchema != null) ? currentSchema : null;
	  }

	/**
	 * Returns an empty string in every case and does not use the connection.
	 */
	public String  getDefaultContainer(MSSqlConnection conn) throws MSSqlException {
		  String defContainer = "";
		  return defContainer;
	}
	
	/**
	 * Drains the iterator until get returns null and returns true at the first INSERT whose
	 * sequence column equals the current sequence, for example sequence 5 against an event
	 * carrying 5. The operation type comes from the "OperationName" metadata entry. Exceptions are
	 * logged and rethrown.
	 */
	public boolean verifyQuiesce(OperationIterator opItr) throws Exception {

 		try {
			if(this.sequence == 0)
		    	return false;
			WAEvent event;
			while((event = opItr.get())!= null) {
				String operationName = (String)event.metadata.get("OperationName");
				
				if(operationName.equalsIgnoreCase("INSERT")) {
					String seq = String.valueOf(event.data[sequenceColumnIndex]);
					if(seq != null)
					{
						Integer quiesceSeq = Integer.valueOf(seq);
						if(this.sequence == quiesceSeq)
						{
							return true;
						}
					}
				}
			}
				
		} catch (Exception exp) {
				logger.warn("Got exception while fetching event from OperationIterator", exp);
				throw exp;	
			}
		return false;
  }

	
}
