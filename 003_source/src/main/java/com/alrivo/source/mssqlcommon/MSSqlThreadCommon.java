/*
 * Turns SQL Server change-data-capture rows into WAEvent records for a source process, as a
 * Runnable base class whose own run() only records a fatal error. The LSN queries find the next
 * LSN, the maximum LSN and per-transaction metadata, all on pooled connections. fillDataRecord
 * passes each change row to processRecord, which fills metadata and before/after column arrays by
 * operation code; it then merges a DELETE followed by an INSERT with the same sequence value into
 * a key UPDATE and sets the PK_UPDATE flag. Control records carry transaction markers without
 * column data, and sendRecord hands either kind to the source process with the current
 * srcPosition. The constructor resolves a Calendar in the database server's timezone through the
 * pool, so the pool must already hand out connections when an instance is built.
 */
package com.alrivo.source.mssqlcommon;

import com.alrivo.exception.TableFailureException;
import com.alrivo.proc.SourceProcess;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.MssqlReaderSourcePosition;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.ExceptionDetailsofThread;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.errorHandling.MSSqlInternalException;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * MSSqlThreadCommon.java - This is class contains methods to to process incoming data of inserts, updates and deletes on CT.
 */

public class MSSqlThreadCommon implements Runnable{
	/**
	 * Session whose property map supplies the optional LowerCaseNames switch read in the
	 * constructor.
	 */
	protected ISession cdcSession;
	Logger logger= LogManager.getLogger(MSSqlThreadCommon.class);
	protected Property mssqlProperties= null; 
	/**
	 * When true, DELETE rows and UPDATE before-images fill only key columns, and only for tables
	 * that have key columns.
	 */
	protected boolean compressionEnabled = true;
	/**
	 * Set to true by the constructor and cleared by stop() and by the base run(); this class never
	 * reads it.
	 */
	protected boolean keepRunning = false;
	protected MSSqlTable table = null;
	protected int threadId;
	ConnectionPool pool;
	/**
	 * Cache of each table's usable column list, keyed by "owner.name" and filled by getColumn.
	 */
	Map<String, ArrayList<MSSqlColumn>> columnMap = null;
	//position
	protected byte[] startLsn = null;   //current lsn in byte[]
	protected MssqlReaderSourcePosition srcPosition;
	/**
	 * Number of result-set columns beyond the table's own columns, used by the column-count check
	 * in processRecord.
	 */
	int extraColumns = 0;
	/**
	 * Position to resume from; null means no recovery is pending.
	 */
	protected String recoverylsnValueFull;
	protected boolean recoveryComplete = false;
	protected ExceptionDetailsofThread exceptionDetails;
	/**
	 * Calendar in the database server's timezone, used only to read commit times as server-local
	 * values.
	 */
	private Calendar cal = null;
	/**
	 * When true, every SQL text is lower-cased in full before it is prepared or executed.
	 */
	protected boolean LowerCaseNames = false;
	/**
	 * Selects whether datetime columns come back as java.time ZonedDateTime or as Joda DateTime.
	 */
	private boolean returnZonedDateTime = false;

	public MSSqlThreadCommon(ISession sess, Property propObj,ConnectionPool pool, int id,byte[] lsn, 
			boolean compress, MssqlReaderSourcePosition sourcePosition, int extraCols,
			String recoveryPosition, ExceptionDetailsofThread excpDetails) throws TransactionManagerException{
		this.cdcSession = sess;
		this.mssqlProperties = propObj;	
		keepRunning = true;
		this.pool = pool;
		threadId = id;

		// The LSN is copied, so later changes to the caller's array do not reach this thread.
		if(lsn != null)
		{
			this.startLsn = Arrays.copyOf(lsn, lsn.length);
		}
		this.compressionEnabled = compress;
		this.srcPosition = sourcePosition;
		columnMap = new HashMap<>();
		this.extraColumns = extraCols;
		this.recoverylsnValueFull = recoveryPosition;

		// A pending recovery position leaves recoveryComplete false until
		// checkifRecoveryValueIsLessThanRecordPosition reaches it.
		if (recoverylsnValueFull != null)
		{
			recoveryComplete = false;
		}
		else 
		{
			recoveryComplete = true;
		}

		this.exceptionDetails = excpDetails;
		
		if (cdcSession.getPropertyMap().containsKey("LowerCaseNames"))
		{
			LowerCaseNames = (boolean) cdcSession.getPropertyMap().get("LowerCaseNames");
		}

		// Resolving the timezone runs a query during construction; any failure falls back to a UTC
		// calendar instead of failing the constructor.
		try
		{
			cal = getCalendarInstance();
		}
		catch(Exception ex) 
		{
			logger.warn("Unable to get Calendar instance, setting the calendar to default UTC", ex);
			cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}
		
		// Read once, so changing the property later does not affect an existing instance.
		returnZonedDateTime = propObj.getBoolean("_h_returnZonedDateTime", CDCConstant.DEFAULT_RETURN_ZONED_DATETIME_AS);

	}

	/**
	 * Only clears the flag; no connection or statement is closed here.
	 */
	public void stop() throws MSSqlException {
		keepRunning = false;
		if (logger.isDebugEnabled()) {
			logger.debug("Setting keepRunning flag to false for MSSqlThread " + this.threadId);
		}
	}

	/**
	 * Only logs at debug level; no flag or state is changed.
	 */
	public void interrupt() throws MSSqlException {
		if (logger.isDebugEnabled()) {
			logger.debug("Interrupt in MSSqlThread " + this.threadId);
		}
	}

	public Connection getConnection() throws Exception {
		return pool.getConnection();
	}

	public void closeConnection(Connection con) throws Exception {
		pool.closeConnection(con);
	}

	/**
	 * Returns null in this class.
	 */
	public byte[] getTableMinimumLsn() throws Exception, SQLException, MSSqlException {
		return null;
	}

	/*
	 * Get the next LSN following the given LSN
	 */
	public FieldCollection getNextLsn(Connection con, byte[] maxlsn) throws SQLException, TransactionManagerException {
		// Returns the LSN that follows maxlsn, both as bytes and as the driver's string form, in a
		// FieldCollection.
		PreparedStatement mssqlThreadSelect = null;
		ResultSet mssqlThreadResultSet = null;
		byte[] minlsn = null;
		String minlsnstring = null;
		try {	
			// Lower-casing changes the whole statement text, which only matters to a server that
			// compares names case-sensitively.
			if(LowerCaseNames) {
				mssqlThreadSelect = con.prepareStatement(SQL.SQL_NEXT_LSN.toLowerCase());
			}
			else {
				mssqlThreadSelect = con.prepareStatement(SQL.SQL_NEXT_LSN);
			}
			mssqlThreadSelect.setBytes(1, maxlsn);
			mssqlThreadSelect.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
			mssqlThreadResultSet = mssqlThreadSelect.executeQuery();
			// When the query returns no row, both fields of the returned FieldCollection are null.
			if(mssqlThreadResultSet.next()) {
				minlsn = mssqlThreadResultSet.getBytes(1);
				minlsnstring = mssqlThreadResultSet.getString(1);
			}
		} catch (SQLException exc) {
			if (logger.isDebugEnabled()) {
				logger.debug("SQLException");
			}
			String errorString =  String.format("Got Exception while getting next LSN. ErrorCode :  %s ; SQLCode : %s ; "
					+ "SQL Message : %s ;",exc.getErrorCode(),exc.getSQLState(),exc.getMessage());
			// The MSSqlExternalException is built only to format the fatal log line; the caller
			// receives the original SQLException.
			MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
			logger.fatal(mssqlException.getMessage());
			throw exc;
		} finally {
			if (mssqlThreadResultSet != null)
				mssqlThreadResultSet.close();
			if (mssqlThreadSelect != null)
				mssqlThreadSelect.close();
		}
		return new FieldCollection(minlsn, minlsnstring);

	}

	/**
	 * Returns the highest LSN as bytes and appends its string form to the caller's builder; when
	 * no row comes back, it returns null and appends nothing.
	 */
	public byte[] getMaxLsn(Connection con, StringBuilder maxlsnstring) throws SQLException, TransactionManagerException {
		Statement stmt = null;
		ResultSet mssqlThreadResultSet = null;
		byte[] maxlsn = null;
		// The statement is created before the try, so if createStatement fails there is nothing to
		// close.
		stmt = con.createStatement();
		try {
		stmt.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
		if(LowerCaseNames) {
			mssqlThreadResultSet = stmt.executeQuery(SQL.SQL_MAX_LSN.toLowerCase());
		}
		else {
			mssqlThreadResultSet = stmt.executeQuery(SQL.SQL_MAX_LSN);
		}
		if (mssqlThreadResultSet.next()) {
			maxlsn = mssqlThreadResultSet.getBytes(1);
			maxlsnstring.append(mssqlThreadResultSet.getString(1));
		}
		} finally {
		if (mssqlThreadResultSet != null)
			mssqlThreadResultSet.close();
		if (stmt != null)
			stmt.close();
		}
		return maxlsn;

	}

	/**
	 * Like getMaxLsn, but the query is bound to minlsn; the result and the appended string follow
	 * the same no-row rule.
	 */
	public byte[] getMaxLsnFromStartLsn(Connection con, StringBuilder maxlsnstring, byte[] minlsn) throws SQLException, TransactionManagerException {
		PreparedStatement mssqlThreadSelect = null;
		ResultSet mssqlThreadResultSet = null;
		byte[] maxlsn = null;
		try {
			if(LowerCaseNames) {
				mssqlThreadSelect =  con.prepareStatement(SQL.SQL_MAX_LSN_TS.toLowerCase());
			}
			else {
				mssqlThreadSelect =  con.prepareStatement(SQL.SQL_MAX_LSN_TS);
			}
			mssqlThreadSelect.setBytes(1, minlsn);
			mssqlThreadSelect.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
			mssqlThreadResultSet = mssqlThreadSelect.executeQuery();
			if (mssqlThreadResultSet.next()) {
				maxlsn = mssqlThreadResultSet.getBytes(1);
				maxlsnstring.append(mssqlThreadResultSet.getString(1));
			}
		} catch (SQLException exc) {
			if (logger.isDebugEnabled()) {
				logger.debug("SQLException");
			}
			String errorString =  String.format("Got Exception while getting Max Lsn. ErrorCode :  %s ; SQLCode : %s ; "
															+ "SQL Message : %s ;",exc.getErrorCode(),exc.getSQLState(),exc.getMessage());
			
			MSSqlException mssqlException = new MSSqlExternalException(Error.FAILED_SQL_EXECUTION, errorString);
			logger.fatal(mssqlException.getMessage());
			throw exc;
		} finally {
			if (mssqlThreadResultSet != null)
				mssqlThreadResultSet.close();
			if (mssqlThreadSelect != null)
				mssqlThreadSelect.close();
		}
		return maxlsn;
	}

	/**
	 * Returns null in this class.
	 */
	public String getDistributionID() {
		return null;
	}

	/**
	 * Returns null in this class.
	 */
	public String suggestiveExceptionMsg(Exception ex) {
		return null;
	}

	/*
	 * Filling Before and After data
	 */
	public Object getObjectValue(ResultSet mssqlThreadResultSet, MSSqlColumn column) throws SQLException {
		// Maps one column of the current row to a Java value chosen by the column's internal type;
		// SQL NULL comes back as null.
		Object value = null;
		String colName = column.getName();

		switch (column.getInternalColumnType()) {
		case WA_LONG:
			// WA_LONG and WA_INTEGER both yield Long, while WA_SHORT yields Integer.
			value = new Long(mssqlThreadResultSet.getLong(colName));
			break;
		case WA_BINARY:
			value = mssqlThreadResultSet.getBytes(colName);
			break;
		case WA_STRING:
			String dbColumnType = column.getDataTypeName();
			// Decimal columns mapped to strings are read as BigDecimal, so a value such as 1E+3
			// becomes "1000" and not scientific notation.
			if ( "decimal".equalsIgnoreCase(dbColumnType) ) {
				BigDecimal bd = mssqlThreadResultSet.getBigDecimal(colName);
				if ( bd != null ){
					/*
					 * Get decimal string without using exponent notation, hence use toPlainString
					 */
					value = bd.toPlainString();
					break;
				}
			}
			// Reached for non-decimal string columns and for a decimal that is NULL; in the NULL
			// case getString also returns null.
			value = mssqlThreadResultSet.getString(colName);
			break;
		case WA_DOUBLE:
			value = new Double(mssqlThreadResultSet.getDouble(colName));
			break;
		case WA_INTEGER:
			value = new Long(mssqlThreadResultSet.getLong(colName));
			break;
		case WA_FLOAT:
			value = new Float(mssqlThreadResultSet.getFloat(colName));
			break;
		case WA_SHORT:
			value = new Integer(mssqlThreadResultSet.getInt(colName));
			break;
		case WA_DATE: {
			String dateStr = mssqlThreadResultSet.getString(colName);
			// The date string from the driver is parsed by Joda LocalDate.
			LocalDate dt  =  new LocalDate(dateStr);
			value = dt; 
			break;}
		case WA_DATETIME: {
				Timestamp ts = mssqlThreadResultSet.getTimestamp(colName);
				if(returnZonedDateTime) {
					if ( ts == null ) {
						ts = new Timestamp( System.currentTimeMillis() );
						break;
					}
					// The wall-clock fields of the timestamp are kept and labelled UTC, whatever
					// the JVM zone; a local 10:30 becomes 10:30Z.
					LocalDateTime ldt = ts.toLocalDateTime();
					ZonedDateTime zdt = ldt.atZone(ZoneId.of("Z"));
					value = zdt;
					break;
				}
				// Joda DateTime built from the timestamp's instant, in the JVM default zone.
				DateTime dt = new DateTime(ts);
				value = dt;
				break;}
		default:
			value = mssqlThreadResultSet.getString(colName);
			break;
		}
		// wasNull refers to the last getter called in the switch, so the boxed zero that primitive
		// getters return for SQL NULL is replaced by null here.
		if (mssqlThreadResultSet.wasNull()) {
			return null;
		}
		return value;
	}

	/*
	 * Fill before data for column
	 */

	public void fillBeforeColumnData(ResultSet mssqlThreadResultSet, MSSqlColumn column, int columnIndex, WAEvent out)
			throws SQLException {
		Object value = null;

		// Fills one slot of the before-image at columnIndex, which is the column's position in the
		// table, not in the result set.
		value = getObjectValue(mssqlThreadResultSet, column);

		if (value != null) {
			out.setBefore(columnIndex, value);
			if (logger.isDebugEnabled()) {
				logger.debug("Before Column Index: " + columnIndex + " value: " + value);
			}
		} else {
			//Set null only for columns which do not support a before image value
				if(!column.isColumnSupportsBeforeImageValue()) {
					out.setBefore(columnIndex, null);
				}			
			if (logger.isDebugEnabled()) {
				logger.debug("Before Column Index: " + columnIndex + " value:NULL");
			}
		}

	}

	/*
	 * Fill after data for column
	 */

	public void fillAfterColumnData(ResultSet mssqlThreadResultSet, MSSqlColumn column, int columnIndex, WAEvent out)
			throws SQLException {
		Object value = null;
		// Every after-image slot is written, including an explicit null, unlike the before-image
		// and delete variants.
		value = getObjectValue(mssqlThreadResultSet, column);

		if (value != null) {
			out.setData(columnIndex, value);
			if (logger.isDebugEnabled()) {
				logger.debug("After Column Index: " + columnIndex + " value: " + value);
			}
		} else {
			out.setData(columnIndex, null);
			if (logger.isDebugEnabled()) {
				logger.debug("After Column Index: " + columnIndex + " value:NULL");
			}
		}
	}
	
	/*
	 * Filling after data for delete operation.  
	 * A null value is not set for columns which support a before image value (text)
	 *  
	 */
	public void fillAfterColumnDataForDelete(ResultSet mssqlThreadResultSet, MSSqlColumn column, int columnIndex, WAEvent out)
			throws SQLException {
		Object value = null;
		value = getObjectValue(mssqlThreadResultSet, column);
		if (value != null) {
			out.setData(columnIndex, value);
			if (logger.isDebugEnabled()) {
				logger.debug("After Column Index: " + columnIndex + " value: " + value);
			}
		} else {
			//Set null only for columns which do not support a before image value
			if(!column.isColumnSupportsBeforeImageValue()) {
				out.setData(columnIndex, null);
			}			
			if (logger.isDebugEnabled()) {
				logger.debug("After Column Index: " + columnIndex + " value:NULL");
			}
		}
	}


	/*
	 * Find whether column name present in JDBC ResultSet or not 
	 */
	public boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
		// Compares names case-insensitively against every result-set column and stops at the first
		// match.
		ResultSetMetaData rsmd = rs.getMetaData();
		int columns = rsmd.getColumnCount();
		for (int x = 1; x <= columns; x++) {
			if (columnName.equalsIgnoreCase(rsmd.getColumnName(x))) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Process incoming data and fill the event
	 */

	public void processRecord(ResultSet mssqlThreadResultSet, String key, MSSqlTable table, boolean compressionEnabled,
			WAEvent out, String xid, long beginTimeStamp, long commitTimeStamp, long dbCommitTimeStamp) throws SQLException, TransactionManagerException, TableFailureException {

		// Operation codes are read from __$operation: 1 delete, 2 insert, 3 update before-image
		// followed by its after-image row, 4 update after-image. Without include/exclude columns,
		// the row must have exactly the table columns plus extraColumns; for example, 5 table
		// columns and 5 extras need 10, and 11 is accepted only when __$command_id is present.
		int opType = mssqlThreadResultSet.getInt("__$operation");

		//Incase Column Exclusion is used, we cannot rely on number of column count alone.
		if (table.getHasIncludeExcludeColumns() == false &&
				(table.getColumns().size() + this.extraColumns) != mssqlThreadResultSet.getMetaData().getColumnCount()) {
			/*
			 * The change table may contain an additional __$command_id column,
			 * which is tolerated when it accounts for the only extra column.
			 */
			if ((hasColumn(mssqlThreadResultSet, "__$command_id"))
					&& ((table.getColumns().size() + this.extraColumns + 1) == 
					mssqlThreadResultSet.getMetaData().getColumnCount())) {
				if (logger.isDebugEnabled()) {
					logger.debug("Ignoring extra column __$command_id");
				}
			}
			else {
				// The reported ResultSet count subtracts extraColumns, so it can be compared
				// directly with the table's column count.
				MSSqlException exception = new MSSqlExternalException(Error.TABLE_METADATA_MODIFIED,
						"Table Metadata does not match metadata in ResultSet, Table " + table.getOwner() + "."
								+ table.getName() + " has " + table.getColumns().size()
								+ " columns,  And its ResultSet has "
								+ (mssqlThreadResultSet.getMetaData().getColumnCount() - this.extraColumns));
				logger.error(exception.getMessage());
				String tableName = table.getOwner() + "." + table.getName();
				throw new TableFailureException(tableName, exception); 
			}
		}
		// Metadata is filled before the operation branch, so even an unrecognised operation code
		// leaves an event with metadata and no column arrays.
		out.metadata.put("TableName", key);
		out.metadata.put("TxnID", xid);
		// A begin time of 0 means none was read, and the event's own timestamp is used instead.
		long beginTimeStampFinal = (beginTimeStamp == 0L)
				?  out.getTimeStamp() : beginTimeStamp;
		out.metadata.put("TimeStamp", new DateTime(beginTimeStampFinal));
		out.metadata.put("CommitTimestamp", new DateTime(commitTimeStamp));
		out.metadata.put("OPERATION_TS",beginTimeStampFinal);
		// originTimeStamp takes the commit time read with the server-timezone calendar in
		// getTransMetadata.
		out.originTimeStamp = dbCommitTimeStamp;
		// __$seqval becomes SEQUENCE, which fillDataRecord compares with the next row to detect a
		// key change.
		String lsn = mssqlThreadResultSet.getString("__$seqval");
		out.metadata.put("SEQUENCE", lsn);
		String startLsn = mssqlThreadResultSet.getString("__$start_lsn");
		out.metadata.put("StartLSN", startLsn);

		// A delete carries its row image in data, not before, and leaves before null.
		if(opType == 1) {
			out.data = new Object[table.getColumns().size()];
			out.before = null;
			out.metadata.put("OperationName", "DELETE");
			if (logger.isDebugEnabled()) {
				logger.debug(" ****** DELETE RECORD ******:");
			}
			ArrayList<MSSqlColumn> deletecolumnLst = getColumn(table, mssqlThreadResultSet);
			if (deletecolumnLst != null) {
				for (int itr = 0; itr < deletecolumnLst.size(); itr++) {
					// A column is filled when compression is off, when it is a key column, or when
					// the table has no key columns at all; with compression on and keys present,
					// only key columns are filled.
					if (((compressionEnabled && (deletecolumnLst.get(itr).isKey())) || !compressionEnabled)
							|| !table.getHaskeyCols()) 
					{
						fillAfterColumnDataForDelete(mssqlThreadResultSet, deletecolumnLst.get(itr),deletecolumnLst.get(itr).getIndex(), out);
					}
				}
			}
		}
		else if(opType== 2){
			// An insert fills every usable column of the after-image.
			out.data = new Object[table.getColumns().size()];
			out.before = null;
			out.metadata.put("OperationName", "INSERT");
			if (logger.isDebugEnabled()) {
				logger.debug(" ****** INSERT RECORD ******:");
			}
			ArrayList<MSSqlColumn> insertcolumnLst = getColumn(table, mssqlThreadResultSet);
			if (insertcolumnLst != null) 
				for (int itr = 0; itr < insertcolumnLst.size(); itr++)
				{
					fillAfterColumnData(mssqlThreadResultSet, insertcolumnLst.get(itr),insertcolumnLst.get(itr).getIndex(), out);
				}
		}
		else if(opType == 3)
		{
			// Both arrays are sized to the full table, so excluded or missing columns stay unset
			// in both images.
			out.data = new Object[table.getColumns().size()];
			out.before = new Object[table.getColumns().size()];
			out.metadata.put("OperationName", "UPDATE");
			if (logger.isDebugEnabled()) {
				logger.debug(" ****** UPDATE RECORD ******:");
			}

			ArrayList<MSSqlColumn> updatecolumnLst = getColumn(table, mssqlThreadResultSet);
			if (updatecolumnLst != null) {
				for (int itr = 0; itr < updatecolumnLst.size(); itr++) {
					if (((compressionEnabled && (updatecolumnLst.get(itr).isKey())) || !compressionEnabled) 
							|| !table.getHaskeyCols()){
						fillBeforeColumnData(mssqlThreadResultSet, updatecolumnLst.get(itr),updatecolumnLst.get(itr).getIndex(), out);
					}
				}
			}

			// The before-image comes from the current row and the after-image from the next one,
			// so the cursor is left on the after row; this assumes the paired row follows
			// directly.
			mssqlThreadResultSet.next();
			if (updatecolumnLst != null) 
				for (int itr = 0; itr < updatecolumnLst.size(); itr++)
				{
					fillAfterColumnData(mssqlThreadResultSet, updatecolumnLst.get(itr),updatecolumnLst.get(itr).getIndex(), out);
				}

		}
		else if(opType == 4) 
		{
			// A lone after-image row is reported as UPDATE with no before-image.
			out.data = new Object[table.getColumns().size()];
			out.before = null;
			out.metadata.put("OperationName", "UPDATE");
			if (logger.isDebugEnabled()) {
				logger.debug(" ****** UPDATE AFTER RECORD ******:");
			}
			ArrayList<MSSqlColumn> updateAftercolumnLst = getColumn(table, mssqlThreadResultSet);
			for (int itr = 0; itr < updateAftercolumnLst.size(); itr++)
			{
				fillAfterColumnData(mssqlThreadResultSet, updateAftercolumnLst.get(itr),updateAftercolumnLst.get(itr).getIndex(), out);
			}
		}
	}

	public MssqlReaderSourcePosition getSrcPosition() {
		return srcPosition;
	}

	public void setSrcPosition(MssqlReaderSourcePosition srcPosition) {
		this.srcPosition = srcPosition;
	}

	public ArrayList<MSSqlColumn> getColumn(MSSqlTable table, ResultSet mssqlThreadResultSet) throws SQLException{

		// The list is cached per schema-qualified table name and built from the first result set
		// seen; later result sets for the same table reuse it unchanged, so this never returns null.
		String tableKey = table.getOwner() + "." + table.getName();
		ArrayList<MSSqlColumn> columnLst = columnMap.get(tableKey);
		if(columnLst==null) {
			ArrayList<MSSqlColumn> columnList = table.getColumns();
			columnLst = new ArrayList<MSSqlColumn>();
			for(int itr=0; itr< columnList.size(); itr++ ) {

				// Kept in table column order, skipping excluded columns and those absent from the
				// result set; the name match here is exact and case-sensitive, unlike hasColumn.
				if(columnList.get(itr).isExcluded() == false) {	
					for(int xtr=1; xtr < mssqlThreadResultSet.getMetaData().getColumnCount()+1; xtr++) {
						if(mssqlThreadResultSet.getMetaData().getColumnName(xtr).equals(columnList.get(itr).getName())) {
							columnLst.add(columnList.get(itr));		
							break;
						}
					}
				}
			}
			columnMap.put(tableKey, columnLst);
		}

		return columnMap.get(tableKey);

	}


	/**
	 * Reads the LSN string, transaction id, begin time and commit time for minlsn; if no row is
	 * found, the strings are null and all times are 0.
	 */
	public FieldCollection getTransMetadata(Connection con, byte[] minlsn) throws Exception, SQLException {
		PreparedStatement mssqlThreadSelect = null;
		ResultSet mssqlThreadResultSet = null;
		String tableminlsn = null;
		long beginTimeStamp = 0;
		long commitTimeStamp = 0;
		long dbCommitTimeStamp = 0;
		String txnid = null;
		try {
		
		if(LowerCaseNames) {
			mssqlThreadSelect = con.prepareStatement(SQL.SQL_LSN_STRING.toLowerCase());
		}
		else {
			mssqlThreadSelect = con.prepareStatement(SQL.SQL_LSN_STRING);
		}
		mssqlThreadSelect.setBytes(1, minlsn);
		mssqlThreadSelect.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
		mssqlThreadResultSet = mssqlThreadSelect.executeQuery();
		// Column 4 is read twice: once in the JVM default zone for commitTimeStamp, and once with
		// cal for the server-timezone value dbCommitTimeStamp.
		if (mssqlThreadResultSet.next()) {
			tableminlsn = mssqlThreadResultSet.getString(1);
			txnid = mssqlThreadResultSet.getString(2);
			//Start Time
			beginTimeStamp = mssqlThreadResultSet.getTimestamp(3).getTime();
			//Commit Time
			commitTimeStamp = mssqlThreadResultSet.getTimestamp(4).getTime();
			//Commit Time in the database timezone
			dbCommitTimeStamp = mssqlThreadResultSet.getTimestamp(4, cal).getTime();
		}
		} finally {
		if (mssqlThreadResultSet != null)
			mssqlThreadResultSet.close();
		if (mssqlThreadSelect != null)
			mssqlThreadSelect.close();
		}
		return new FieldCollection(tableminlsn, txnid, beginTimeStamp, commitTimeStamp, dbCommitTimeStamp);

	}

	/**
	 * Returns true when the record is at or past the recovery position, and latches
	 * recoveryComplete once that happens; a null recovery position always returns true.
	 */
	public boolean checkifRecoveryValueIsLessThanRecordPosition(String recoverylsnValueFull, String recordlsn, boolean restartWithRetry) {
		boolean value = true;
		int diff = 0;
		if(recoverylsnValueFull == null) {
			value = true;
			recoveryComplete = true;
		}
		else {
			// A short recovery value such as a bare sequence value is compared only against the
			// record position from index 21 on, the part after the prefix.
			if( recoverylsnValueFull.length()<40 && recordlsn.contains(":")) {
				String seqval = recordlsn.substring(21, recordlsn.length());
				if (restartWithRetry) {
				// With restartWithRetry, the record must be strictly past the position, so equal
				// strings return false; without it, equal strings return true. Comparison is
				// lexicographic, which orders hex strings of equal length correctly.
				value = recoverylsnValueFull.compareTo(seqval) < diff;
				} else {
				value = recoverylsnValueFull.compareTo(seqval) <= diff;
				}
			} else {
				if (restartWithRetry) {
					value = recoverylsnValueFull.compareTo(recordlsn) < diff;
				} else {
					value = recoverylsnValueFull.compareTo(recordlsn) <= diff;
				}
			}
			if(value) {
				recoveryComplete=true;
			}
		}
		return value;
	}

	/**
	 * Builds a transaction-level event with zero columns and no data or before arrays, carrying
	 * only transaction id, start LSN, operation name and times.
	 */
	public WAEvent fillControlRecord(UUID sourceRef, String txnid, String current_start_lsn, String operation, String start_lsnAndcommand_id_control
			,long beginTimeStamp, long commitTimeStamp, long dbCommitTimeStamp) {
		WAEvent outControl = null; 
		outControl = new WAEvent(0, sourceRef);
		outControl.metadata = new HashMap<String, Object>();
		outControl.data = null;
		outControl.before = null;
		// As in processRecord, a begin time of 0 is replaced by the event's own timestamp.
		long beginTimeStampFinal = (beginTimeStamp == 0L)
				?  outControl.getTimeStamp() : beginTimeStamp;
		outControl.metadata.put("TxnID", txnid);
		outControl.metadata.put("StartLSN", current_start_lsn);
		outControl.metadata.put("OperationName", operation);
		outControl.metadata.put("TimeStamp", new DateTime(beginTimeStampFinal));
		outControl.metadata.put("CommitTimestamp", new DateTime(commitTimeStamp));

		outControl.metadata.put("OPERATION_TS",beginTimeStampFinal);

		outControl.originTimeStamp = dbCommitTimeStamp;

		return outControl;
	}

	/**
	 * Builds one data event from the current row and advances the cursor past every row it
	 * consumed. The out and moreRowsToProcess arguments are overwritten, so results reach the
	 * caller only through the returned FieldCollection.
	 */
	public FieldCollection fillDataRecord(UUID sourceRef, ResultSet mssqlThreadResultSet, String key,
			String txnid, long beginTimeStamp, long commitTimeStamp, long dbCommitTimeStamp,
			boolean moreRowsToProcess, String start_lsnAndcommand_id, SourceProcess sourceProcess, Boolean sendBeforeImage, WAEvent out, MSSqlTable table) throws SQLException, TransactionManagerException, TableFailureException {
		/* start processing inserts, updates and deletes */
		
		out = new WAEvent(table.getColumns().size(), sourceRef);
		out.metadata = new HashMap<String, Object>();
		out.data = null;
		out.before = null;

		processRecord(mssqlThreadResultSet, key, table, compressionEnabled, out, txnid, beginTimeStamp, commitTimeStamp, 
				dbCommitTimeStamp);

		// The cursor now points at the row after this change, which is also where the DELETE and
		// INSERT pairing is checked.
		moreRowsToProcess = mssqlThreadResultSet.next();

		// A DELETE followed by an INSERT with the same sequence value is sent as a primary key UPDATE

		if (moreRowsToProcess
				&& ((out.metadata.get("OperationName").toString()).compareToIgnoreCase("DELETE") == 0)
				&& mssqlThreadResultSet.getInt("__$operation") == 2
				&& (mssqlThreadResultSet.getString("__$seqval")
						.compareToIgnoreCase(out.metadata.get("SEQUENCE").toString()) == 0)) {
			out.metadata.put("OperationName", "UPDATE");
			out.metadata.put("PK_UPDATE", "true");
			// The delete's row image becomes the before-image, and its presence bitmap is copied
			// so that the before-image reports the same filled columns.
			out.before = out.data;
			// After copying out.data to out.before, 
			// the out.beforePresenceBitMap also need to be made as copy of dataPresenceBitMap
			out.beforePresenceBitMap = new byte[out.dataPresenceBitMap.length];
			System.arraycopy(out.dataPresenceBitMap, 0, out.beforePresenceBitMap, 0, out.dataPresenceBitMap.length);	

			// A fresh array receives the insert row, so the before-image keeps the deleted values.
			out.data = new Object[table.getColumns().size()];
			ArrayList<MSSqlColumn> updatepkcolumnLst = getColumn(table, mssqlThreadResultSet);
			for (int itr = 0; itr < updatepkcolumnLst.size(); itr++) {
				fillAfterColumnData(mssqlThreadResultSet, updatepkcolumnLst.get(itr),
						updatepkcolumnLst.get(itr).getIndex(), out);
			}
			// Two rows were consumed for the merged update, so the cursor moves once more.
			moreRowsToProcess = mssqlThreadResultSet.next();
		}

		// The type lookup uses the table name with dots replaced, so "dbo.orders" becomes
		// "dbo_orders".
		String tableName = ((String) out.metadata.get("TableName")).replace('.', '_');

		out.typeUUID = sourceProcess.getTypeUUIDForCDCTables(tableName);
		// The key-update flag is worked out while the before-image is still present, so it stays
		// correct even when the image is dropped next.
		out = setPkUpdateFlag(out, table);
		if (sendBeforeImage == false)
		{
			out.before = null;
		}
		
		return new FieldCollection(moreRowsToProcess, out);
	}
	
	/**
	 * Only UPDATE events on tables with key columns get a PK_UPDATE entry; a value already set by
	 * the DELETE and INSERT merge is kept.
	 */
	public WAEvent setPkUpdateFlag(WAEvent out, MSSqlTable table) {
		if ((out.metadata.get("OperationName").toString()).compareToIgnoreCase("UPDATE") == 0) {
			if (table.getHaskeyCols() == false) {
				return out;
			}
			boolean isPkUpdate = false;
			if(out != null && out.metadata.get("PK_UPDATE") == null) {
				isPkUpdate = getPkUpdateFlag(out, table);
				out.metadata.put("PK_UPDATE", Boolean.toString(isPkUpdate));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("PK update flag is : " + isPkUpdate + " for record : " + out.toString());
			}
		}
		return out;
	}
	
	/**
	 * True when any key column has a non-null before value and a non-null after value that differ
	 * by equals, for example a key that goes from 7 to 8; a null on either side never counts.
	 */
	private boolean getPkUpdateFlag(WAEvent out, MSSqlTable table) {
		HashSet<Integer> keyColIndexSet = table.getKeyColumnSet();
		boolean isPkUpdate = false;
		for (Integer key : keyColIndexSet) {
			if(out.before != null && out.before[key] != null && out.data[key] != null && !out.before[key].equals(out.data[key])) {
				isPkUpdate = true;
				break;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Calculated Pk update flag: " + isPkUpdate);
		}
		return isPkUpdate;
	}

	/**
	 * Replaces the position that sendRecord attaches to the next event it sends.
	 */
	public void setPosition(String key, String start_lsnAndcommand_id_control) {
		srcPosition = new MssqlReaderSourcePosition(key, start_lsnAndcommand_id_control);
	}

	public void sendRecord(SourceProcess sourceProcess, boolean sendPositions,
			WAEvent outControl, UUID sourceRef, String distributionID,
			String start_lsnAndcommand_id_control) throws Exception {
		if (sourceProcess != null) {
			// With sendPositions, the current srcPosition is attached as both bounds of the
			// event's position; otherwise none is sent.
			sourceProcess.send(outControl, 0, sendPositions ? ImmutableStemma.from(sourceRef, distributionID, srcPosition, srcPosition, "@"): null);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Sent record: " + outControl.metadata.toString() 
			+ " with lsn: " + start_lsnAndcommand_id_control
			+ " with  Position : " + srcPosition.toString());
		}
	}

	@Override
	public void run() {
		/*
		 * Derived classes must override run(); reaching this base implementation
		 * records a fatal MSSqlException and stops the thread without restart.
		 */
		
		String errorString =  String.format("Got Exception while executing Run method . ThreadID :  %d ; Cause: Executing run() method of MSSqlThreadCommon ; "
    			+ "Message : Override run() method ;",threadId);
		MSSqlException mssqlException = new MSSqlInternalException(Error.FAILED_EXECUTION, errorString);
		logger.fatal("Fatal exception occured while reading from mssql. " + mssqlException.getMessage());
		// Only the first failure is recorded; if another thread already set the exception flag,
		// that earlier exception is kept and keepRunning is left unchanged.
		if(!exceptionDetails.getAtomicExceptionFlag().get()) {
			keepRunning = false;
			exceptionDetails.setMssqlException(mssqlException);
			exceptionDetails.setAtomicExceptionFlag(new AtomicBoolean(true));
			exceptionDetails.setAtomicNoRestartFlag(new AtomicBoolean(true));
			
		}

	}
	
	/**
	 * Queries the server's timezone offset and returns an ID that TimeZone accepts, defaulting to
	 * UTC when the result is empty.
	 */
	private String getDBTimezone(Connection con) throws SQLException {
		String offset = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = (LowerCaseNames) ?	con.prepareStatement(SQL.SERVER_TIMEZONE.toLowerCase())
										: con.prepareStatement(SQL.SERVER_TIMEZONE);
			ps.setQueryTimeout(CDCConstant.DEFAULT_QUERY_TIMEOUT_SECONDS);
			rs = ps.executeQuery();
			if ( rs.next() )
				offset = rs.getString(1);
		}
		catch(Exception exc) {
			throw exc;
		}
		finally
		{
			if ( rs != null )
				rs.close();
			if ( ps != null )
				ps.close();
		}
		
		// An empty result, including no row at all, is treated as UTC.
		if ( offset.isEmpty() ) {
			logger.warn("Unable to determine database server timezone, assuming it to be in UTC");
			offset = "GMT+00:00";
		}
		else {
			// A bare offset such as "+05:30" becomes "GMT+05:30"; other values are passed through
			// unchanged.
			if ( offset.startsWith("+") || offset.startsWith("-") ) {
				offset = "GMT" + offset;
			}
		}
		logger.info("Observed Database Timezone : " + offset);
		return offset;
	}

	/**
	 * Borrows one pooled connection for the timezone query and returns it in finally, even when
	 * the query fails.
	 */
	private Calendar getCalendarInstance() throws Exception {
		Connection con = getConnection();
		String dbTimezone;
		try {
			dbTimezone = getDBTimezone(con);
		} finally {
			closeConnection(con);
		}
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so an unexpected
		// server value yields a UTC calendar.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(dbTimezone));
		return cal;
	}
}
