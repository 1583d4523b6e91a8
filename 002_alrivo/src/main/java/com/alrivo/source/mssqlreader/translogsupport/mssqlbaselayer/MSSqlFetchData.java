/*
 * Reads SQL Server change records from a native log reader through a JNI interface, decodes each
 * binary batch into CDCRecord objects and pushes them onto a blocking queue owned by the caller.
 * The expected call order is: the constructor loads the native library, init passes twelve
 * key/value settings to the native side and builds the notifier, identifier cache and table
 * filter, fillRecordInQueue is called repeatedly, and close ends the native session.
 * fillRecordInQueue hands each record in a batch to readRecord, which uses readArray for the
 * header row and the after and before images. Records for tables outside the filter are dropped,
 * and their position is kept in the discarded-record fields. publishMonitorEvents reports the last
 * observed positions.
 */
package com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.NotifierUtility.LCR.FirstLCRNotifier;
import com.taldadex.NotifierUtility.LCR.LCRNotifierIntf;
import com.taldadex.cdc.IdentifierCache.IdentifierCache;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.runtime.utils.StringUtils;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.utils.SourceWildcardProcessor;
import com.alrivo.source.lib.utils.Utils;
import com.alrivo.source.mssqlreader.translogsupport.MSSqlJNIImplementation;
import com.alrivo.source.mssqlreader.translogsupport.MSSqlJNIInterface;
import com.alrivo.uuid.UUID;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MSSqlFetchData {
	/**
	 * init casts this logger to the log4j core Logger to read its appenders and level, so the
	 * log4j backend must be the core implementation or a ClassCastException follows.
	 */
	Logger logger = LogManager.getLogger(MSSqlFetchData.class);
	
	/**
	 * Shared with the consumer thread. Only putRecordInQueue writes to it, and it blocks while the
	 * queue is full.
	 */
	LinkedBlockingQueue<CDCRecord> recordQueue = null;
	MSSqlJNIInterface jni = null;
	/**
	 * Commit times from the native side must match this pattern exactly, or parseDateTime throws
	 * IllegalArgumentException in readRecord.
	 */
	DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Set for every decoded record, including records that are later discarded by the table
	 * filter. Reported as "-" while still null.
	 */
	String lastObservedSequence = null;
	String lastObservedTimestamp = null;
	/**
	 * These discarded-record fields are written only when readRecord drops a record for an
	 * uninteresting table.
	 */
	String lastObservedSequenceForDiscardedRecord = null;
	String lastObservedTimestampForDiscardedRecord = null;
	String lastObservedDiscardedRecordTable = null;
	long numberOfDiscardedRecord =0 ;
	/**
	 * Starts as the current time in UTC and may be replaced by the CALENDAR property. It moves
	 * only on commit records, so a record's OriginTimeStamp is the most recent commit time seen so
	 * far.
	 */
	Calendar cal = null;
	String sessionName = null;
	IdentifierMetadata metadata = null;
	LCRNotifierIntf notifier;
	private IdentifierCache identifierCache = null;
	/**
	 * Stays null until init runs, and while it is null checkIfItIsInterestedTable accepts every
	 * table.
	 */
	SourceWildcardProcessor wildCardProcessor = null;
	
	public MSSqlFetchData(LinkedBlockingQueue<CDCRecord> recordQueue) throws TransactionManagerException {
		this.recordQueue = recordQueue;
		
		if(logger.isDebugEnabled()) logger.debug("Calling C++ dll");
		
		// Loading the native implementation here makes a missing library fail at construction
		// rather than on the first fetch.
		setJNI(new MSSqlJNIImplementation());
		
		lastObservedSequence = null;
		lastObservedTimestamp = null;
		
		if(logger.isDebugEnabled()) logger.debug("********************************************** Using MSSqlJNIImplementation ************************************************");
		cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}
	
	public void setJNI(MSSqlJNIInterface jni) throws TransactionManagerException {
		try {
		this.jni = jni;
		// initJNI is where an UnsatisfiedLinkError surfaces, and the catch below turns it into an
		// MSSqlExternalException with the MISSING_DLL error.
		jni.initJNI();
		}
		catch(UnsatisfiedLinkError e)
		{
			MSSqlException mssqlException = new MSSqlExternalException(com.alrivo.source.errorHandling.Error.MISSING_DLL, "Could not find MSSQLNative.dll in java.library.path");
			logger.fatal(mssqlException.getMessage(), mssqlException);
			throw mssqlException;
		}
	}
	public void init(Property mssqlProperties) throws Exception {
        // Must equal the number of slots filled below (0 to 11). Adding a setting without raising
        // this count throws ArrayIndexOutOfBoundsException.
        int numberOfParams = 12;
        cal = (Calendar) mssqlProperties.getObject("CALENDAR", cal);
        // Fallback log directory, used when no RollingFileAppender is attached to this logger.
        String filepath = "c:";
        // Dynamically add filepath for LOG directory
        Map<String, Appender> appenderMap = ((org.apache.logging.log4j.core.Logger) logger).getAppenders();
        RollingFileAppender fileAppender;
        Appender appender;
        // If several rolling file appenders exist, the last one iterated decides logdir.
        for (Map.Entry<String, Appender> entry : appenderMap.entrySet()) {
            appender = (Appender) entry.getValue();
            logger.debug("Appender Name: " + appender.getName());
            if (appender instanceof RollingFileAppender) {
                fileAppender = (RollingFileAppender) appender;
                filepath = fileAppender.getFileName();
                File file = new File(filepath);
                String name = file.getName();
                // Strips the file name and then the trailing separator, e.g.
                // "/var/log/app/reader.log" becomes "/var/log/app/" and then "/var/log/app".
                filepath = filepath.replaceAll(name, "");
                filepath = filepath.substring(0, filepath.length()-1);
            }
        }
        String[] keys = new String[numberOfParams];
        String[] values = new String[numberOfParams];
        keys[0] = "loglevel";
        // The native side receives the level in lower case, for example "debug", or "info" when
        // the logger has no level of its own.
        values[0] = ((org.apache.logging.log4j.core.Logger) logger).getLevel() != null ? ((org.apache.logging.log4j.core.Logger) logger).getLevel().toString().toLowerCase() : "INFO".toLowerCase();
        keys[1] = "logdir";
        values[1] = filepath;
        keys[2] = "ReaderPosition";
        values[2] = mssqlProperties.getString("ReaderPosition", "NOW");
        keys[3] = "Username";
        values[3] = mssqlProperties.getString("Username", "");
        keys[4] = "Password";
        // A missing password is sent as an empty string. The debug dump below masks this slot.
        values[4] = mssqlProperties.getPassword("Password") != null ? mssqlProperties.getPassword("Password") : "";
        keys[5] = "DatabaseName";
        values[5] = mssqlProperties.getString("DatabaseName", "");
        keys[6] = "ServerName";
        values[6] = mssqlProperties.getString("ServerName", "");
        
        String connectionRetryPolicyInput = mssqlProperties.getString("connectionRetryPolicy", "timeOut=30, retryInterval=30, maxRetries=3");
        StringUtils.getKeyValuePairs(connectionRetryPolicyInput, ",", "=");
        keys[7] = "QueryTimeout";
        values[7] = mssqlProperties.getString("QueryTimeout", "30");
        keys[8] = "RetryCount";
        values[8] = mssqlProperties.getString("retryInterval", "30");
        keys[9] = "MaxRetries";
        values[9] = mssqlProperties.getString("maxRetries", "3");
        keys[10] = "TableObjectIds";
        values[10] = mssqlProperties.getString("TableObjectIds", "");

        // The same session name identifies the native session in getNextRecords and close, so it
        // has to stay unchanged after init.
        this.sessionName = mssqlProperties.getString("SessionName", "temp");
        keys[11] = "SessionName";
        values[11] = this.sessionName;

        if (logger.isDebugEnabled()) {
            logger.debug("Calling jni init with params: ");
            for (int i = 0; i < keys.length; i++) {
                logger.debug("Key: " + keys[i]); 
                logger.debug("Value: " + ("Password".equals(keys[i]) ? "******" : values[i]));
            }
        }
        // Runs only after all twelve slots are filled, because the native side gets both arrays in
        // one call.
        jni.init(keys, values);

        // code for notifier
        String connURL = mssqlProperties.getString("ConnectionURL", "");
        // An empty ConnectionURL defaults the identifier rules to "mssql". Otherwise the type is
        // derived from the URL.
        String dbType = "";
        if (!connURL.equalsIgnoreCase("")) {
            if (connURL != null)
                dbType = Utils.getDBType(connURL);
        } else
            dbType = "mssql";
        // The notifier is built from SourceUUID, which may be null when that property is absent.
        // readRecord replaces it with the result of each notifyLCR call.
        this.notifier = new FirstLCRNotifier((UUID) mssqlProperties.getObject("SourceUUID", null));
        this.metadata = MetadataBuilder.build(dbType);
        // Both the metadata and the cache follow dbType. readRecord uses the cache to build table
        // identifiers, and the filter check uses the metadata, so readRecord must not run before
        // init.
        this.identifierCache = new IdentifierCache(dbType);
        // Filtering of included and excluded tables; with no table list every table is of interest,
        // as the native side reads every table when it is given no TableObjectIds
        String tablesValue = mssqlProperties.getString("TablesWildcard", "%");
        String excludedTablesValue = mssqlProperties.getString("ExcludedTables", "");
        // A null exclusion list is passed on as "", so nothing is excluded.
        wildCardProcessor = new SourceWildcardProcessor(tablesValue, (excludedTablesValue == null ? "" : excludedTablesValue), "mssql");
    }

   
    /**
     * Rewraps the identifier's name as a RawIdentifier under this source's metadata before
     * matching, so matching follows the database's identifier rules rather than the cached form.
     */
    public boolean checkIfItIsInterestedTable(Identifier tableName) {
        if (this.wildCardProcessor != null) {
            boolean isInterestedTable = this.wildCardProcessor.isInterestedTable(new RawIdentifier(tableName.getName(), this.metadata));
            logger.debug("TableName: " + tableName + " isInterestedTable: " + isInterestedTable);
            return isInterestedTable;
        }
        return true;
    }
  

    public void close() throws InterruptedException, Exception {
        if (logger.isDebugEnabled())
            logger.debug("Calling jni close");
        // Ends the native session named in init. No further fetches should follow.
        jni.close(this.sessionName);
    }
	
 
	/**
	 * A null record is a record that readRecord discarded, so nothing is enqueued and only the
	 * queue size is logged.
	 */
	private void putRecordInQueue(CDCRecord record) throws InterruptedException, Exception {
		if(record != null){
			if((record.metadata.get("OperationName").toString().equalsIgnoreCase("INSERT") || record.metadata.get("OperationName").toString().equalsIgnoreCase("UPDATE") || record.metadata.get("OperationName").toString().equalsIgnoreCase("DELETE")) && logger.isDebugEnabled()) logger.debug("got I/U/D record for: " + record.metadata.get("TableName").toString());
			boolean isSent = false;
			try {
				// Retries the 100 ms offer until it succeeds, so this call blocks for as long as
				// the consumer leaves the queue full, while interruption still ends the wait.
				while (!isSent) {
					isSent = recordQueue.offer(record, 100,TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException exp) {
				throw exp;
			}
		}
		else {
			if (logger.isDebugEnabled()) logger.debug ("Queue size {" + recordQueue.size() + "}");
		}		
	}
	
	/**
	 * Pairs a decoded column type with its position in the row, so values land in their original
	 * column slots even though fixed-length columns are decoded before variable-length ones.
	 */
	class ColDescriptor{
		final ColType colType;
		final int index;
		
		public ColDescriptor(ColType colType, int index) {
			super();
			this.colType = colType;
			this.index = index;
		}

		@Override
		public String toString() {
			return colType + "[" + index + ", " + colType.isVarType() + "]";
		}
	}
	
	
	/**
	 * Row layout: short column count, short variable-area flag, one type byte per column, the
	 * fixed-length values in column order, then (if the flag is positive) a short count of
	 * variable values, that many short lengths, and the variable values in column order. For
	 * example, types [fixed, var, fixed] read column 0, then column 2, then one length L, then
	 * column 1 using L. An IOException, including end of data on a truncated buffer, is rethrown
	 * as a RuntimeException.
	 */
	private Object[] readArray(DataInputStream dis, boolean ignoreLob) throws Exception {
		try {
		short colCount = dis.readShort();
		if (logger.isDebugEnabled()) logger.debug("colCount {" + colCount + "} ");
		short varOffset = dis.readShort();
		if (logger.isDebugEnabled()) logger.debug("varOffset {" + varOffset + "} ");
		
		ColDescriptor[] descs = new ColDescriptor[colCount];
		
		for (int i = 0; i < colCount; i++){
			byte typeByte = dis.readByte();
			descs[i] = new ColDescriptor(ColType.fromCode(typeByte), i);
		}
		
		Object results[] = new Object[colCount];
		
		// fixed-length columns come first, variable-length ones follow their length table
		for (int i = 0; i < colCount; i++){
			ColDescriptor desc = descs[i];
			if (!desc.colType.isVarType()){
				// Fixed-length types are decoded with length -1, because their size comes from the
				// type itself.
				Object object = desc.colType.decodeObject(dis, -1, ignoreLob);
				results[desc.index] = object;
			}
		}
		
		// Only the sign of varOffset matters here: a positive value means that a length table and
		// variable values follow.
		if (varOffset > 0){
			short numVars = dis.readShort();
			if (logger.isDebugEnabled()) logger.debug("numVars {" + numVars + "} ");
			int[] varLengths = new int[numVars];
			for (int i = 0; i < numVars; i++)
				varLengths[i] = dis.readShort();
			
			int varNum = 0;
			for (int i = 0; i < colCount; i++){
				ColDescriptor desc = descs[i];
				if (desc.colType.isVarType()){
					// A row with more variable-length columns than listed lengths is rejected.
					// Extra lengths beyond the variable columns are left unread.
					if (varNum >= numVars)
						throw new RuntimeException("Expected " + numVars + " variable length, got one more");
					int varLength = varLengths[varNum++];
					Object object = desc.colType.decodeObject(dis, varLength, ignoreLob);
					results[desc.index] = object;
				}
			}
		}
		
		return results;
		}
		catch (IOException e) {
			throw new RuntimeException("Problem reading data from bytes: ", e);
        }
	}
	 /**
	  * Parses "key=value" pairs separated by ";" into a map whose keys ignore case. A value ending
	  * in "AS INTEGER" or "AS BOOLEAN" is converted. For example "n = 5 as integer; ok=true AS
	  * BOOLEAN; s=a=b" gives n=5, ok=true and s="a=b", because only the first '=' splits. A
	  * doubled ";;" yields an empty pair and throws IllegalArgumentException, and a later
	  * duplicate key overwrites the earlier one.
	  */
	 public Map<String, Object> keyValuePairsAsMap(String kvPairsAsText) {

	        Map<String, Object> kvPairsMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	        if (kvPairsAsText == null)
	            return kvPairsMap;

	        else {
	            kvPairsAsText = kvPairsAsText.trim();

	            if (kvPairsAsText.length() == 0)
	                return kvPairsMap;

	            String[] kvPairs = kvPairsAsText.split(";");

	            for (String kvPair : kvPairs) {
	                kvPair = kvPair.trim();
	                int equalPos = kvPair.indexOf('=');

	                if (equalPos == -1)
	                    throw new IllegalArgumentException("Invalid Key Value Pair:  " + kvPair + " in properties " + kvPairsAsText);

	                String key = kvPair.substring(0, equalPos).trim();
	                String valueStr = kvPair.substring(equalPos + 1).trim();

	                Object value;

	                // A non-numeric prefix before "AS INTEGER" throws NumberFormatException.
	                // Boolean.parseBoolean gives false for any text other than "true".
	                if (valueStr.toUpperCase().endsWith("AS INTEGER"))
	                    value = Integer.parseInt(valueStr.substring(0, valueStr.length() - "AS INTEGER".length()).trim());

	                else if (valueStr.toUpperCase().endsWith("AS BOOLEAN"))

	                    value = Boolean.parseBoolean(valueStr.substring(0, valueStr.length() - "AS BOOLEAN".length()).trim());

	                else
	                    value = valueStr;

	                kvPairsMap.put(key, value);
	            }
	            return kvPairsMap;
	        }
	    }
	
	/**
	 * Header row slots are: 0 LSN, 1 opcode (a Short), 2 transaction id, 3 commit time, 4
	 * partition id, 5 schema, 6 table, 7 before-image flag, and optionally 8 extra metadata. Slots
	 * judged missing by ColType.isMissing leave their metadata key out, while present nulls get
	 * defaults. The after image, and then the before image, follow in the stream. Returns null
	 * when the table filter rejects the record, but the record's bytes are still fully consumed,
	 * so the next record stays aligned.
	 */
	public CDCRecord readRecord(DataInputStream dis) throws Exception {
		CDCRecord record = new CDCRecord();
		boolean ignoreLob = false;
		Object[] header = readArray(dis, ignoreLob);

		//read lsn
        if (logger.isDebugEnabled()) logger.debug("LSN : " + header[0]);
		String LSN = String.valueOf(header[0]);
        record.metadata.put("SEQUENCE",LSN);
        this.lastObservedSequence = LSN;
        

		//read opcode
        if (logger.isDebugEnabled()) logger.debug("opCode : " + header[1]);
		// Slot 1 must decode as a Short, or the cast throws ClassCastException.
		short opCodeShort = (Short)header[1];
		OpCode opCode = OpCode.fromCodeAsShort(opCodeShort);
        record.metadata.put("OperationName",opCode.toString());
        record.operationName = opCode.toString();

        // DDL records never get a TxnID entry.
        if(!(record.operationName != null && record.operationName.equalsIgnoreCase(OpCode.DdlOperation.toString()))){
            
            Object txId = header[2];
            if(!ColType.isMissing(txId)){
                
                if(logger.isDebugEnabled()) logger.debug("TXNID : " +header[2]);
                
                    // Colons in the transaction id become dots, e.g. "0000:0001" becomes
                    // "0000.0001".
                    record.metadata.put("TxnID",txId == null? null : txId.toString().replace(":","."));
            }
        }

        Object commitTime = header[3];
        if(!ColType.isMissing(commitTime)) {
        	DateTime dt = null;
        	if(commitTime != null){
        		if(logger.isDebugEnabled()) logger.debug("begin/commitTime : " + header[3]);
        		dt = formatter.parseDateTime(commitTime.toString());
        		this.lastObservedTimestamp = commitTime.toString();
        		  if(logger.isDebugEnabled()) logger.debug("TXNID : " +header[2]+" lastObservedTimestamp "+this.lastObservedTimestamp);

                  // Only commit records move the shared calendar, so the records of a transaction
                  // carry the commit time observed most recently, not their own.
                  if(record.operationName.equalsIgnoreCase(OpCode.CommitTransaction.toString()) ){

            			cal.setTimeInMillis(dt.getMillis());
            		  if(logger.isDebugEnabled()) logger.debug("cal time set: " + cal.getTimeInMillis()+" dt.getMillis()"+dt.getMillis());

                  }
        	}
            // TimeStamp holds a DateTime, or 0L when the commit time is present but null.
            record.metadata.put("TimeStamp",commitTime == null ? Long.valueOf(0L) : dt);
            
            record.metadata.put("OriginTimeStamp", commitTime==null?0L: cal.getTimeInMillis() );
            if(logger.isDebugEnabled()) logger.debug("cal time got: " + cal.getTimeInMillis());
        }

        Object partId = header[4];
        if(!ColType.isMissing(partId)) {
            if(logger.isDebugEnabled()) logger.debug("PART_ID : " +header[4]);
            // A null partition id is stored as 0L. Otherwise any numeric type is widened to long.
            record.metadata.put("PartitionId",partId == null ? 0L : ((Number)partId).longValue());
        }

        
       Object schemaName = header[5];
        Object tableName = header[6];
        if(!ColType.isMissing(schemaName) && !ColType.isMissing(tableName)) {
            if(logger.isDebugEnabled()) logger.debug("schemaName : " +header[5]);
            if(logger.isDebugEnabled()) logger.debug("tableName : " +header[6]);
            
            
            // Built as "schema.table", or just the table name when the schema is null.
            record.metadata.put("TableName", (schemaName==null? "" : schemaName.toString() + ".") + (tableName==null ? "":tableName.toString()));
            // The identifier is built only when both schema and table are present. Without it, the
            // record skips table filtering further down.
            record.fullyQualifiedIdentifier = this.identifierCache.getNormalIdentifier(null, schemaName==null ? null : schemaName.toString(), tableName==null ? null : tableName.toString());
        }
        
        boolean hasData = false;
        boolean hasBefore = false;
		Object hasBeforeObj = header[7];
        if(logger.isDebugEnabled()) logger.debug("hasBeforeObj : " +header[7]);
		
		// A present slot 7 means that a data row follows, whatever its value. A before row follows
		// only when the slot is a Boolean true.
		if (!ColType.isMissing(hasBeforeObj)){
			hasData = true;
			if (hasBeforeObj instanceof Boolean)
				hasBefore = ((Boolean) hasBeforeObj).booleanValue();
		}
        if(logger.isDebugEnabled()) logger.debug("hasData : " +hasData);
        if(logger.isDebugEnabled()) logger.debug("hasBefore : " +hasBefore);
        if(logger.isDebugEnabled()) logger.debug("header.length : " +header.length);
        // Only a nine-column header carries extra metadata. Its pairs are merged last, so they can
        // overwrite keys set above, such as TableName.
        if(header.length==9)
        {
            Object additionalMetadataObj = header[8];
            if(!ColType.isMissing(additionalMetadataObj))
            {
                if(additionalMetadataObj != null)
                {
                    String additionalMetadata = additionalMetadataObj.toString();
                    Map<String , Object> additionalMetadataMap = keyValuePairsAsMap(additionalMetadata);
                  if (additionalMetadata != null) {
                        logger.debug("additionalMetadata: " + additionalMetadata.toString());
                        record.metadata.putAll(additionalMetadataMap);
                        if (logger.isDebugEnabled()) logger.debug("record.metadata : " + record.metadata.toString());
                        
                    }
                    
                }
            }
        }
        
        Object [] data = null;
        Object [] before = null;
		if (hasData){
            // Deletes read the data row with large objects ignored, and the before row always
            // ignores them.
            if (record.operationName != null && record.operationName.equalsIgnoreCase(OpCode.Delete.toString())){
                    ignoreLob = true;
                }
			data = readArray(dis, ignoreLob);
		}

		
		if (hasBefore){
            ignoreLob = true;
			before = readArray(dis, ignoreLob);
		}
		
        // Compensation records from rolled-back work are marked with Rollback "1".
        if(record.operationName.equalsIgnoreCase(OpCode.InsertCompensation.toString()) || record.operationName.equalsIgnoreCase(OpCode.DeleteCompensation.toString()) || record.operationName.equalsIgnoreCase(OpCode.UpdateCompensation.toString())){
             record.metadata.put("Rollback","1");
         }
        if(!ColType.isMissing(tableName))
            record.tableName = tableName==null?"":tableName.toString();
        
        if(!ColType.isMissing(schemaName))
            record.ownerName = schemaName==null?"":schemaName.toString();
        record.isPkUpdate = false;      
        record.beforeColumnValues = null;
        record.afterColumnValues = null;
        if (data != null){
        	// The before and after rows must describe the same columns, or the record is rejected.
        	if (before != null && data.length != before.length)
        		throw new RuntimeException("Data and before lengths do not match " + data.length + " != " + before.length);
        	
        	// Two passes, one to count and one to fill. Missing columns are skipped but each
        	// ColumnInfo keeps its original index, e.g. data [5, missing, "x"] gives (0,5) and
        	// (2,"x").
        	int numAfter = 0;
        	for (int i = 0; i < data.length; i++)
        		if(!ColType.isMissing(data[i])) numAfter++;
        	record.afterColumnValues = new ColumnInfo[numAfter];
        	
        	int afterCount = 0;
        	for (int i = 0; i < data.length; i++)
        		if(!ColType.isMissing(data[i])) record.afterColumnValues[afterCount++] = new ColumnInfo(i, data[i]);
        	
        	if (before != null){
        		int numBefore = 0;
        		for (int i = 0; i < before.length; i++)
        			if(!ColType.isMissing(before[i])) numBefore++;
        		record.beforeColumnValues = new ColumnInfo[numBefore];
        		
        		int beforeCount = 0;
        		for (int i = 0; i < before.length; i++)
        			if(!ColType.isMissing(before[i])) record.beforeColumnValues[beforeCount++] = new ColumnInfo(i, before[i]);
        	}
        }
        if(logger.isDebugEnabled()) logger.debug(" Got Record: " + record.toStringDetails());
        // Called once for every decoded record, whether or not it is later discarded.
        this.notifier = notifier.notifyLCR();
        //handle interested tables
        if(record.fullyQualifiedIdentifier != null){
            if(checkIfItIsInterestedTable(record.fullyQualifiedIdentifier)) return record;
            else{
                // The discarded record's position and table are kept for monitoring, and the null
                // return tells putRecordInQueue to enqueue nothing.
                this.lastObservedSequenceForDiscardedRecord = LSN;
                if(commitTime!=null) this.lastObservedTimestampForDiscardedRecord = commitTime.toString();
                this.lastObservedDiscardedRecordTable = (String) record.metadata.get("TableName");
                numberOfDiscardedRecord++;
                return null;
            }
        }
        else{
            return record;
        }
	}
	
	/**
	 * Handles one native batch per call. The layout is an ignored short, a short record count, and
	 * then the records back to back. An empty or null batch sleeps for 100 ms, so a caller that
	 * loops on this method does not spin.
	 */
	public void fillRecordInQueue() throws InterruptedException, Exception {
		
		
		byte[] bytes = jni.getNextRecords(sessionName);
		
		if(bytes != null){
			if(logger.isDebugEnabled()) {
				logger.debug("Got bytes length: " + bytes.length);
				logger.debug("Got bytes data:" + Hex.encodeHexString(bytes));
			}
		
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			
			// leading short is skipped, the next one holds the record count
			dis.readShort();
			short numEvents = dis.readShort();
			if (logger.isDebugEnabled()) logger.debug("Got " + numEvents + " records");
			for (int i = 0; i < numEvents; i++){
				// Records are parsed and enqueued one by one, so a full queue pauses parsing in
				// the middle of a batch.
				putRecordInQueue(readRecord(dis));
			}
			
			if(numEvents == 0)  {
				if(logger.isDebugEnabled()) logger.debug("No records added to queue");
				Thread.sleep(100);
			}
			else 
				if (logger.isDebugEnabled()) logger.debug("Added a records to queue");	
			
		}
		else{
			if (logger.isDebugEnabled()) logger.debug("Got 0 bytes of data");
			Thread.sleep(100);
		}
	}
	
	public static void main(String[] args) {
		LinkedBlockingQueue<CDCRecord> queue = new LinkedBlockingQueue<CDCRecord>();
		try {
			MSSqlFetchData fetch = new MSSqlFetchData(queue);
			Map<String, Object> props = new HashMap<>();
			// Empty properties mean every default from init applies, such as ReaderPosition NOW
			// and session name "temp".
			Property msqlProp = new Property(props);
			fetch.init(msqlProp);
			// Fetches a single batch and closes the session before the queue is printed.
			fetch.fillRecordInQueue();
			fetch.close();
			CDCRecord record = null;
			while((record = queue.poll()) != null){
				System.out.println("Metadata: " + record.metadata);
				System.out.print("  Before: ");
				// A null before array means that the record had no before image.
				if (record.beforeColumnValues == null)
					System.out.println(" N/A");
				else{
					boolean first = true;
					for(ColumnInfo info : record.beforeColumnValues){
						if (!first) System.out.print(", ");
						else first = false;
						System.out.print(info.index + " = " + info.value);
					}
					System.out.println();
				}
				System.out.print("  After: ");
				if (record.afterColumnValues == null)
					System.out.println(" N/A");
				else{
					boolean first = true;
					for(ColumnInfo info : record.afterColumnValues){
						if (!first) System.out.print(", ");
						else first = false;
						System.out.print(info.index + " = " + info.value);
					}
					System.out.println();
				}
			}
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Always adds six events. A value that was never observed is reported as "-", and the discard
	 * count as "0".
	 */
	public void publishMonitorEvents(MonitorEventsCollection events) {
        if(lastObservedSequence != null){
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_LSN, this.lastObservedSequence);
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_LSN, "-");
        }
		      
        if(lastObservedTimestamp != null){
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_TIMESTAMP, this.lastObservedTimestamp);
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_TIMESTAMP, "-");
        }
        
        if(lastObservedSequenceForDiscardedRecord != null){
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_LSN_DISCARDED_REC, this.lastObservedSequenceForDiscardedRecord);
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_LSN_DISCARDED_REC, "-");
        }
              
        if(lastObservedTimestampForDiscardedRecord != null){
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_TIMESTAMP_DISCARDED_REC, this.lastObservedTimestampForDiscardedRecord);
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_TIMESTAMP_DISCARDED_REC, "-");
        }
        
        if(lastObservedDiscardedRecordTable != null){
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_DISCARDED_REC_TABLE, this.lastObservedDiscardedRecordTable);
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_LAST_OBSERVED_DISCARDED_REC_TABLE, "-");
        }
        
        if(numberOfDiscardedRecord != 0){
            events.add(MonitorEvent.Type.MSSQL_READER_NUMBER_OF_DISCARDED_REC, Long.toString(this.numberOfDiscardedRecord));
        }
        else{
            events.add(MonitorEvent.Type.MSSQL_READER_NUMBER_OF_DISCARDED_REC , "0");
        }
    }
}
