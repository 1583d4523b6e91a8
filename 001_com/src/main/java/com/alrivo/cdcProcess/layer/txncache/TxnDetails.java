package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.proc.events.WAEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class to store details about transaction, supports below operation
 * 
 * 1) Holding information about the transaction
 * 2) Helps to get/set the transaction details
 * 3) Perform compare about transaction based on size
 */
public class TxnDetails implements Comparable<Object>
{
	/**
	 * The base class keeps no events. isEmpty, size, removeEvent, get and eventList return fixed
	 * values here.
	 */
	protected static Logger logger = LogManager.getLogger(TxnDetails.class);
	// Attributes which are used to display details about the cache
	public static final String START_SCN = "STARTSCN";
	public static final String DB_TIME_STAMP = "DBCommitTimestamp";
	public static final String TIME_STAMP ="TimeStamp";
	public static final String CURRENT_SCN="CURRENTSCN";
	public static final String RBA_SQN = "RbaSqn";
	public static final String THREAD_ID = "ThreadID";
	public static final String SEQUENCE_ID = "SEQUENCE";

	public Comparable<?> txnId;		 // Would be better to hard code this as long, to remove ambiguity
	Long seqNum;			 // Would be better to hard code this as long 
	WAEvent beginEvent;
	WAEvent commitEvent;

	// Logging attributes 
	String startSCN;
	String commitSCN;
	public DateTime startTimestamp;
	String dbTxnStartTimestamp;
	String rbaSqn;
	String threadID;
	String sequenceID;
	String txnTableName;

	/**
	 * The base class never changes this count. TxnCacheLayer treats a value of 2 as a transaction
	 * holding only begin and commit.
	 */
	protected long totalNoOfOperations = 0;

	// Holds the mapping between operation no and there respective recordkey.
	// this would be later used to identify an update event from an non update
	protected Map<Comparable<?>,Comparable<?>> operationToRecordKeyMap;

	/**
	 * The match is case-sensitive, unlike the equalsIgnoreCase check on BEGIN in TxnCacheLayer.
	 */
	protected HashSet<String> BEGIN_COMMIT_SET = new HashSet<String>()
			{
		{
			add("BEGIN");
			add("COMMIT");
		}
			};
			List<Comparable<?>> rolledBackEventList;
			HashSet<Comparable<?>> rolledBackIds;
			// Add a reference to callback interface
			private TxnCacheCallback callback;

			// Total size of the events observed in this transaction
			private long totalEventSizeObservedInBytes = 0L;

			public static String OPERATION = "OperationName";

			public TxnDetails(Comparable<?> txnKey, TxnCacheCallback callback) 
			{
				this.callback = callback;
				init(txnKey);
			}

			private void init(Comparable<?> txnKey) {
				operationToRecordKeyMap = new HashMap<Comparable<?>,Comparable<?>>();
				// The event sequence numbering starts at 0 for each transaction.
				seqNum = new Long(0);
				txnId = txnKey;
			}

			public void setBeginEvent(WAEvent event) 
			{
				this.beginEvent = event;

				// Each metadata value is cast directly. A value of another type throws
				// ClassCastException here.
				startSCN = (String)event.metadata.get(CURRENT_SCN);
				dbTxnStartTimestamp = (String)event.metadata.get(DB_TIME_STAMP);
				startTimestamp =(DateTime)(event.metadata.get(TIME_STAMP));
				rbaSqn = (String)event.metadata.get(RBA_SQN);
				threadID = (String)event.metadata.get(THREAD_ID);
				sequenceID = (String)event.metadata.get(SEQUENCE_ID);
			}

			public void setCommitEvent(WAEvent event) 
			{
				this.commitEvent = event;
				commitSCN = (String)event.metadata.get(CURRENT_SCN);
			}

			public Long addEvent(Comparable<?> key, WAEvent event) throws IOException 
			{
				// The return value is the counter after the increment. The first call returns 1,
				// the second returns 2.
				Long seqNum = this.seqNum;
				this.seqNum++;
				// An event without a key gets no table name and no record-key update. The first
				// non-null table name seen is kept for the whole transaction.
				if (key!=null) {
					// get the table name from the event
					// In case of BEGIN and COMMIT the table name would be null.
					// Commits and Begin appear on the currently processed table
					if (txnTableName == null) txnTableName = (String) event.metadata.get("TableName");
					// added if for BEGIN & COMMIT - we don't need to do any callback updaterecordkey for BeGIN & COMMIT 
					String operationName = (String)event.metadata.get(OPERATION);
					// Begin and commit events do not update the record-key map.
					if (!BEGIN_COMMIT_SET.contains(operationName))
					{
						callback.updateRecordKey(event, (HashMap<Comparable<?>, Comparable<?>>)operationToRecordKeyMap);
					}
					
				}

				// Add the event size to the running total
				this.incrementTotalEventSizeObservedInBytes(event.getEventSize());
				// The event size is added for every event, keyed or not.
				return this.seqNum;
			}

			public void updateOperationRecordKeyMap(Comparable<?> key, Comparable<?> recRowID)
			{
			}

			public boolean isEmpty() 
			{
				return true;
			}

			public WAEvent getBeginEvent()
			{
				return beginEvent;
			}

			public WAEvent getCommitEvent() 
			{
				return commitEvent;
			}

			// This is used to calculate the memory used by a transaction 
			public long size() 
			{
				return 0;
			}

			/**
			 * @return the txnTableName
			 */
			public String getTxnTableName() {
				return txnTableName;
			}

			public long getTotalOperations() 
			{
				return totalNoOfOperations;
			}

			public long removeEvent(Comparable<?> key) {				

				// Check and remove the row ID from 
				if (logger.isDebugEnabled()){
					logger.debug("Received rollback operation, Searching for operation RowID {" + key.toString()+"} from txn {" + txnId +"} No Of Ops {" + this.size()+"}");
				}

				// Here the key is used only for the debug message. The base removeEvent always
				// returns 0.
				return removeEvent();
			}

			protected long removeEvent() { return 0; }

			public void clear() {}

			// Need version of eventList which would support full range of parameters
			public LinkedList<WAEvent> eventList() throws Exception
			{
				return null;
			}

			public static TxnDetails createTxnDetails(String bufferName, String path, String spillOverSize, Comparable<?> txnId,
					TxnCacheCallback callback) 
			{
				TxnDetails obj = null;
				// A non-empty buffer name selects buffer-based storage. A null or empty name gives
				// in-memory details.
				if (bufferName != null && !bufferName.isEmpty())
					obj = new BufferBasedTxnDetails(bufferName, path, spillOverSize, txnId,callback);
				else
					obj =  new MemBasedTxnDetails(txnId,callback);

				return obj;
					}

			public Comparable<?> getTxnId() 
			{
				return txnId;
			}

			public JSONObject getDetails() throws JSONException 
			{
				JSONObject obj = new JSONObject();
				// A missing SCN is shown as the text "null" rather than left out.
				obj.put("StartSCN", startSCN==null?new String("null"):startSCN);
				obj.put("CommitSCN", commitSCN==null?new String("null"):commitSCN);
				obj.put("# of Ops",this.size());
				obj.put(TIME_STAMP,startTimestamp);
				obj.put("Rba block #", rbaSqn);
				obj.put("Thread #", threadID);
				obj.put("Sequence #", sequenceID);
				return obj;
			}

			@Override
			public String toString() 
			{
				try {
					return getDetails().toString();
				} catch (JSONException e) {
					return "{ "+e.getMessage()+" }";
				}				
			}

			/**
			 * Transactions in the descending order of size
			 */
			@Override
			public int compareTo(Object o) 
			{
				// The other object's size minus this one gives a descending order. Sizes 4 and 10
				// compare as 10 − 4 = 6, so the larger transaction sorts first.
				int ret = (int) (((TxnDetails)o).size() - this.size());
				return ret;
			}

			public WAEvent get() throws Exception
			{
				return null;
			}

			/**
			 * @return the operationToRecordKeyMap
			 */
			public Map<Comparable<?>, Comparable<?>> getOperationToRecordKeyMap() {
				return operationToRecordKeyMap;
			}

			public long getTotalEventSizeObservedInBytes() { return totalEventSizeObservedInBytes; }

			public void incrementTotalEventSizeObservedInBytes(long maxEventSizeObservedInBytes) {
				this.totalEventSizeObservedInBytes += maxEventSizeObservedInBytes;
			}
}
