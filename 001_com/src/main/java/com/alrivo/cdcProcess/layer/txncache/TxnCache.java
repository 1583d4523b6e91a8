/*
 * Buffers change-data events per transaction until the transaction commits or rolls back, then
 * hands the buffered operations to a TxnCacheCallback. update() is the single entry point: it
 * reads the operation name from event metadata, asks the callback for the transaction key,
 * position and operation key, and dispatches on BEGIN, COMMIT, Rollback, MARK_SAVEPOINT,
 * NO_OPERATION, a per-row rollback flag, or plain DML. txnMap, openTxnQueue, txnToStartSCNMap and
 * trackOpenTxn are kept in step: a begin adds to the first three, and commit or rollback removes
 * from all four. When a restart position yields a recent commit point, the cache starts in
 * recovery mode and drops commits until that point is passed. Events with no transaction key skip
 * buffering and go straight to onNonDML.
 */
package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.cdcProcess.TxnCacheType;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.BufferManagement.BufferManagerFactory;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TxnCache {
	private Logger logger;	
	/**
	 * Per-transaction buffers keyed by callback.getKey(); an entry is created only in
	 * addBeginRecord and removed on COMMIT or ROLLBACK.
	 */
	Map<Comparable<?>,TxnDetails> txnMap;
	/**
	 * Begin positions of open transactions; peek() returns the smallest by natural ordering, which
	 * is reported to the callback as the oldest open point.
	 */
	PriorityBlockingQueue<Comparable<?>> openTxnQueue;
	/**
	 * Maps a transaction key to its begin position, so COMMIT can find the queue entry to remove.
	 */
	Map<Comparable<?>,Comparable<?>> txnToStartSCNMap;
	Map<Comparable<?>,Comparable<?>> dummyMap;
	/**
	 * Count of DML operations per transaction: incremented per DML, decremented per row rollback,
	 * and removed on commit, rollback or when the count reaches zero.
	 */
	Map<Comparable<?>,Integer> trackOpenTxn;
	Metrics metrics;
	Comparable<?> recentEndTxn;
	/**
	 * Restart points from the callback; each stays null when no restart position is given.
	 */
	Comparable<?> oldestBeginTxn;
	Comparable<?> currentTxnPnt;
	/**
	 * Commit point up to which commits are dropped while in recovery.
	 */
	Comparable<?> scnTillCommitCanbeDiscarded;
	/**
	 * True only when the restart yields a recent commit; while set, onRollback, onNoOperation and
	 * onNonDML are not called and commits are discarded.
	 */
	private boolean inRecovery;

	TxnCacheCallback callback;
	/**
	 * Once set by mockBegin(), a non-BEGIN event for an unknown transaction gets a synthetic begin
	 * instead of being dropped.
	 */
	boolean mockBegin;
	/**
	 * Folder name for the Disk buffer type, or an empty string for any other type; passed to
	 * TxnDetails.createTxnDetails.
	 */
	String largeBufferName;
	String bufferPath;
	String spillOverSize;

	long totalNoOfOperations=0;
	private HashMap<String,String> latestUpdatedRowMap=null;
	
	/**
	 * Keys and values looked up in WAEvent.metadata.
	 */
	public static String OPERATION = "OperationName";
	
	public static String TXNID = "TxnID";
	
	public static String START_SCN= "STARTSCN";
	
	public static String CURRENT_SCN = "CURRENTSCN";
	
	public static String SCN="SCN";
	
	public static String COMMIT_SCN="COMMITSCN";
	
	public static String BEGIN = "BEGIN";
	
	public static String COMMIT = "COMMIT";
	
	/**
	 * Used both as the operation name of a whole-transaction rollback and as the metadata key
	 * whose value "1" (ROLLBACK_TXN) marks a single-row undo.
	 */
	public static String ROLLBACK="Rollback";
	public static String ROW_ID = "ROWID";
	public static String ROLLBACK_TXN="1";
	/**
	 * Buffer type used when the TransactionBufferType property is absent.
	 */
	public static String DEFAULT_CACHE_TYPE = "Disk";
	public static TxnCacheType DEFAULT_TXN_CACHE_TYPE = TxnCacheType.Memory;
	public static String TXN_BUFFER_SPILLOVER_SIZE = "TransactionBufferSpilloverSize";
	public static String TXN_BUFFER_DISK_LOCATION = "TransactionBufferDiskLocation";
	public static String DEFAULT_TXN_BUFFER_SPILLOVER_SIZE = "100MB";
	public static String FOLDER_NAME = "Folder";

	public static final String TXN_BUFFER_TYPE = "TransactionBufferType";
	public static final String METRICS = "Metrics" ;
	
	/**
	 * The logger is created first because initialize() logs; initialize() must run before init(),
	 * which seeds dummyMap from the discard point it sets. The type string is compared
	 * case-insensitively with TxnCacheType.Disk; Memory or any other value leaves largeBufferName
	 * empty. The Metrics object comes only from the "Metrics" property.
	 */
	public TxnCache(TxnCacheCallback callback, SourcePosition restartPosition, Property prop)
	{
		String loggerName = prop.getString("LoggerName", getClass().toString());
		logger = LogManager.getLogger(loggerName);
		initialize(callback, restartPosition);
		bufferPath = prop.getString(TXN_BUFFER_DISK_LOCATION, null);
		spillOverSize = prop.getString(TXN_BUFFER_SPILLOVER_SIZE, DEFAULT_TXN_BUFFER_SPILLOVER_SIZE);
		String cacheTypeStr = prop.getObject(TXN_BUFFER_TYPE, DEFAULT_CACHE_TYPE).toString();
		if (cacheTypeStr.equalsIgnoreCase(TxnCacheType.Disk.toString()))
		{
			largeBufferName = prop.getString(FOLDER_NAME,null);
			assert (largeBufferName!=null) : "BufferName can not be null";
			// clear() is called on the folder's buffer manager before any transaction buffer is
			// created.
			BufferManagerFactory.getBufferManager(largeBufferName, null,null, bufferPath).clear();
			
		}
		else
		{
			largeBufferName = "";
		}
		metrics = (Metrics)prop.getObject(METRICS, null);
		this.latestUpdatedRowMap = new HashMap<String, String>();
		assert(metrics!=null): "Metrics object can not be null";
		init();
	}
	
	private void initialize(TxnCacheCallback callback, SourcePosition restartPosition)
	{
		// With a null restart position all three points stay null, so recovery mode remains off.
		if (restartPosition != null)
		{
			logger.info("TXN Cache restart position : " + restartPosition.toString());
			oldestBeginTxn = callback.getOldestOpen(restartPosition);
			recentEndTxn = callback.getRecentCommit(restartPosition);
			currentTxnPnt = callback.getSequenceNum(restartPosition);
			
		}
		this.callback = callback;
		// Recovery is switched on only when getRecentCommit returned a non-null point.
		if (recentEndTxn != null)
		{
			this.scnTillCommitCanbeDiscarded = recentEndTxn;
			this.inRecovery = true;
		}
		assert (callback!=null) : "Callback can not be null";
	}
	
	public void setBufferSpilloverSize(String size)
	{
		this.spillOverSize = size;
	}
	
	private void init()
	{
		// PriorityBlockingQueue orders by natural ordering, so all begin positions must be
		// mutually comparable.
		this.openTxnQueue = new PriorityBlockingQueue<Comparable<?>>();
		this.txnToStartSCNMap = new HashMap<Comparable<?>,Comparable<?>>();
		this.txnMap = new HashMap<Comparable<?>,TxnDetails>();
		this.dummyMap =  new TreeMap<Comparable<?>,Comparable<?>>();
		this.trackOpenTxn = new HashMap<Comparable<?>,Integer>();
		
		if (scnTillCommitCanbeDiscarded!=null)
			dummyMap.put(scnTillCommitCanbeDiscarded,scnTillCommitCanbeDiscarded);
	}
	
	/**
	 * Only the tracking collections and metrics are cleared; unlike close(), the TxnDetails
	 * buffers are not cleared, and inRecovery and mockBegin keep their values.
	 */
	public void clearTxnMaps()
	{
		this.openTxnQueue.clear();
		this.txnToStartSCNMap.clear();
		this.txnMap.clear();
		this.trackOpenTxn.clear();
		if(metrics!=null){
			this.metrics.clear();
		}
	}
	
	private boolean isRollbackOperation(WAEvent event)
	{
		// A missing key gives null, so the result is false.
		String rollbackFlag = (String)event.metadata.get(ROLLBACK);
		if (rollbackFlag!=null && rollbackFlag.equalsIgnoreCase(ROLLBACK_TXN))
		{
			return true;
		}
		return false;
	}
	
		/**
		 * Events with a null operation name are ignored. A non-BEGIN event for a transaction with
		 * no recorded begin is dropped, unless mockBegin is on or the operation is NO_OPERATION.
		 */
		public void update (WAEvent event) throws Exception
		{
			TxnDetails transactionDetails = null;
			String opName = (String)event.metadata.get(OPERATION);
			logger.debug("Received WAEvent of {"+ opName + "}");
			if ( opName != null )
			{
				Comparable<?> txnId = callback.getKey(event);
				Comparable<?> currentPnt = callback.getOperationPoint(event);
				Comparable<?> operationId = callback.getOpKey(event);
				
				transactionDetails = txnMap.get(txnId);
				if (txnId != null)
				{
					if (!opName.equalsIgnoreCase(BEGIN) && transactionDetails ==null)
					{
						if (this.mockBegin)
						{
							Comparable<?> mockOpId = operationId;
							// The callback may return no operation key; 1 is used as the key for
							// the begin entry.
							if (mockOpId==null) mockOpId=1;
							if (logger.isDebugEnabled())
								logger.debug("Mocking begin record");
							WAEvent mockBeginRecord = callback.createMockBegin(txnId, mockOpId, currentPnt);
							// Copies timing and log-position metadata from the triggering event so
							// the synthetic begin carries them.
							mockBeginRecord.metadata.put("TimeStamp", event.metadata.get("TimeStamp"));
							mockBeginRecord.metadata.put("SEQUENCE", event.metadata.get("SEQUENCE"));
							mockBeginRecord.metadata.put("ThreadID", event.metadata.get("ThreadID"));
							mockBeginRecord.metadata.put("RbaBlk",event.metadata.get("RbaBlk"));
							// mockBegin is true here, so addBeginRecord keeps the record even if
							// it is flagged MockedBegin.
							addBeginRecord(this.largeBufferName,txnId,mockOpId,currentPnt,mockBeginRecord);
							transactionDetails = txnMap.get(txnId);
							
						}
						else if (!opName.equalsIgnoreCase("NO_OPERATION"))
						{
							if (logger.isDebugEnabled())
								logger.debug("Partitial transaction, discarding operation txnId {" + txnId + "}");
							return;
						}
					}

					if (opName.equalsIgnoreCase(BEGIN))
					{
						if (logger.isDebugEnabled())
							logger.debug("Received Begin operation SCN {" + currentPnt.toString() + "} Txn Id {" + txnId + "}");
						
						if (operationId==null) operationId=1;
						
						addBeginRecord(this.largeBufferName,txnId,operationId,currentPnt,event);
						
					}
					else if (opName.equalsIgnoreCase(COMMIT))
					{
						// Counts the commit itself as one operation in metrics.
						metrics.addNoOfOps(1);

						// Without an operation key the commit goes one past the current size, e.g.
						// size 3 gives key 4.
						if (operationId==null) operationId = transactionDetails.size() + 1;
						
						transactionDetails.addEvent(operationId,event);
						transactionDetails.setCommitEvent(event);
						if (logger.isDebugEnabled())
							logger.debug("Received Commit operation SCN {" + currentPnt.toString() + "} Txn Id {" + txnId + "} # of Operations {" + transactionDetails.size() + "}");

						Comparable<?> txnBeginPos = txnToStartSCNMap.get(txnId);
						txnToStartSCNMap.remove(txnId);
						trackOpenTxn.remove(txnId);
						// The oldest begin is read before this transaction's begin is removed, so
						// if it was the oldest, onCommit receives its own begin position.
						Comparable<?> oldestBeginPos = openTxnQueue.peek();
						openTxnQueue.remove(txnBeginPos);						
						
						OperationIterator optItr = new OperationIterator(transactionDetails);
						// Each commit is dropped until comparePoints(discard point, commit point)
						// returns true. That commit ends recovery and is cleared if
						// isCompletelyProcessed reports it done for the restart sequence number,
						// otherwise it is replayed through onCommit.
						if (this.inRecovery)
						{
							if (logger.isDebugEnabled())
								logger.debug("In Recovery mode, discarding txn StartSCN {" + txnBeginPos.toString() + "} CommitSCN {" + currentPnt.toString() + "} as it is already processed");

							if (this.scnTillCommitCanbeDiscarded != null &&
								callback.comparePoints( this.scnTillCommitCanbeDiscarded, currentPnt) )
							{
								logger.warn("End of recovery mode, will be processing event as it is from now on");
								this.inRecovery = false;
								if (callback.isCompletelyProcessed(optItr, this.currentTxnPnt))
								{
									if (logger.isDebugEnabled())
										logger.debug("This transaction is completely processed, so discarding this transaction");
									transactionDetails.clear();
								}
								else
								{	if (logger.isDebugEnabled())
										logger.debug("Restarting from partitial transaction point, so replaying incompleted transaction");
									callback.onCommit(optItr,oldestBeginPos, currentPnt);
								}
							}
							else
								transactionDetails.clear();
						}
						else
						{
							callback.onCommit(optItr,oldestBeginPos, currentPnt);
						}
						// Runs on every commit path, including discarded ones, so metrics and
						// txnMap never keep a committed transaction.
						metrics.remove(transactionDetails, callback.getOperationTimestamp(event));
						txnMap.remove(txnId);
						

					}
					else if (opName.equalsIgnoreCase(ROLLBACK))
					{
						if (logger.isDebugEnabled())
							logger.debug("Received Rollback operation SCN {" + currentPnt.toString() + "} Txn Id {" + txnId + "}");
						if(transactionDetails!=null)
						{
							WAEvent beginEvent = transactionDetails.getBeginEvent();
							long opCnt = transactionDetails.size();
							// The queue entry is found from the begin event's position here, not
							// from txnToStartSCNMap.
							Comparable<?> rollbackTxnBegin = callback.getOperationPoint(beginEvent);
							Comparable<?> oldestBeginPos = openTxnQueue.peek();
							openTxnQueue.remove(rollbackTxnBegin);
							trackOpenTxn.remove(txnId);
							txnToStartSCNMap.remove(txnId);
							metrics.remove(transactionDetails, callback.getOperationTimestamp(event));
							transactionDetails.clear();
							txnMap.remove(txnId);
							if (!inRecovery)
							{
								callback.onRollback(oldestBeginPos,currentPnt);
							}
							// One entry is taken to be the begin, so only opCnt-1 operations are
							// reported as discarded.
							if (opCnt > 1)
							{
								logger.warn("Transaction {" + txnId + "} has got {" + (opCnt-1) + "} pending operations which will be discarded.");
							}
							if (logger.isDebugEnabled())
								logger.debug("Transaction {" + txnId + "} SCN {" + currentPnt.toString() + "} is completely rolled back. # of open-txn {" + openTxnQueue.size() + "}");
						}
						else
						{
							logger.warn("Received ROLLBACK for {" + txnId+ "} but did not find associated details");
						}
					}
					else if (opName.equalsIgnoreCase("MARK_SAVEPOINT"))
						{
							// A savepoint only logs; the buffer is unchanged.
							if (transactionDetails!=null)
								if (logger.isDebugEnabled())
									logger.debug("Transaction {" + txnId + "} SCN {" + currentPnt.toString() + "} received MARK_SAVEPOINT. There are {" + transactionDetails.size() + "} records in Transaction");
						}
						else if (opName.equalsIgnoreCase("NO_OPERATION"))
						{
							// With no open transactions the current point is reported as oldest,
							// e.g. point 500 gives onNoOperation(500, 500).
							Comparable<?> oldestOpenScn = openTxnQueue.peek();
							if (openTxnQueue.isEmpty())
							{
								if (logger.isDebugEnabled())
									logger.debug("Queue is Empty");
								oldestOpenScn = currentPnt;
                            
							}
							if (!inRecovery)
							{	
								callback.onNoOperation(oldestOpenScn,currentPnt);
							}
							if (logger.isDebugEnabled())
								logger.debug("Received NoOperation at SCN {" + currentPnt.toString() + "} ");
						}
					else if ( isRollbackOperation(event))
					{
						long size = transactionDetails == null ? -1 : transactionDetails.size();
						if (logger.isDebugEnabled())
							logger.debug("Received rollback operation of Txn {" + txnId + "} No Of Ops {" +  size + "}");
						Comparable<?> rolledbackOperationId = callback.getOpKey(event);
						
						if (transactionDetails!=null)
						{
							// Without an operation key the key used is size(), the position of the
							// last added entry.
							if (rolledbackOperationId==null)
								rolledbackOperationId = transactionDetails.size();
							if (logger.isDebugEnabled())
								logger.debug("Searching for operation to rollback RowID {" + rolledbackOperationId + "}");
						
							if (transactionDetails.removeEvent(rolledbackOperationId) == 0)
							{
								if (logger.isDebugEnabled())
									logger.debug("Tried to rollback {" + rolledbackOperationId.toString() + "}, but didn't find matched operation");
							}
							else
							{
								metrics.update(transactionDetails,true);
                                Integer opCnt = trackOpenTxn.get(transactionDetails.txnId);
                                if (opCnt != null)
                                {
                                     // A count of 2 is stored back as 1; a count of 1 removes the
                                     // entry, lowering getNumberOfOpenTxn().
                                     if (--opCnt <= 0)
                                          trackOpenTxn.remove(transactionDetails.txnId);
                                     else
                                          trackOpenTxn.put(transactionDetails.txnId, opCnt);
                                }

								if (logger.isDebugEnabled())
									logger.debug("Removed operation RowID {" + rolledbackOperationId.toString() + "} from txn {" +txnId  + "} No Of Ops {" + transactionDetails.size() + "}");
							}
							
						}
						else
						{
							logger.error("Transaction {"+ txnId + "} has got NULL event continer, something wrong here...");
						}
					}
					else
					{
						if (transactionDetails!=null)
						{
							// Without an operation key the DML is keyed one past the current size.
							if (operationId==null) operationId = (transactionDetails.size()+1);
							transactionDetails.addEvent(operationId, event);
							transactionDetails.getTxnTableName();
							metrics.update(transactionDetails);
                            Integer opCnt = trackOpenTxn.get(transactionDetails.txnId);
                            // The first DML of a transaction stores 1, so the transaction now
                            // counts as open.
                            if (opCnt==null)
                                 trackOpenTxn.put(transactionDetails.txnId,1);
                            else
                                 trackOpenTxn.put(transactionDetails.txnId,++opCnt);

							Comparable<?> operationID = callback.getOpKey(event); 
							if (logger.isDebugEnabled())
								logger.debug("Received DML operation of Txn {" + txnId + "} Current Pnt {" + currentPnt + "} OperationID {" + operationID + "} Txn size {" +transactionDetails.size() + "}");
						}
						else
						{
							if (logger.isDebugEnabled())
								logger.debug("Discarding open transaction txnId {" + txnId + "}");
						}						
					}
				}
				else
				{
					// Events without a transaction key are treated as non-DML; the oldest open
					// point falls back to the current point when none is open.
					LinkedList<WAEvent> eventList = new LinkedList<WAEvent>();
					eventList.add(event);
					Comparable<?> oldestOpenScn = openTxnQueue.peek();
					if (openTxnQueue.isEmpty())
					{
						if (logger.isDebugEnabled())
							logger.debug("Open Txn Queue in TxnCache is Empty");
						oldestOpenScn = currentPnt;
                            
					}
					if (!inRecovery)
				    {
    						callback.onNonDML(event, oldestOpenScn, currentPnt);
				    }

				}
			}
		}

		/**
		 * Counts only transactions with at least one tracked DML; a transaction holding just a
		 * begin is not included.
		 */
		public int getNumberOfOpenTxn()
		{
			return this.trackOpenTxn.size();
		}	

		/**
		 * One-way switch; nothing in this class turns it off again.
		 */
		public void mockBegin()
		{
			if (logger.isDebugEnabled())
				logger.debug("Mocking begin is enabled. would generate mock begin for all open transaction");
			this.mockBegin = true;
		}
		
		/**
		 * The largeBufferName parameter shadows the field. Events flagged MockedBegin "1" are
		 * dropped unless mockBegin is on. A second begin for a known transaction only logs a
		 * warning, and the event is still added to the existing buffer.
		 */
		private void addBeginRecord(String largeBufferName, Comparable<?> txnId,Comparable<?> operationId,Comparable<?> currentPnt,WAEvent event ) throws IOException
		{
			TxnDetails transactionDetails;
			String mockedBegin = (String)event.metadata.get("MockedBegin");
			if ( mockedBegin != null && mockedBegin.equalsIgnoreCase("1") && !this.mockBegin)
			{
				if (logger.isDebugEnabled())
					logger.debug("Discarding open transaction txnid {" + txnId + "}");
			}
			else
			{
				transactionDetails = txnMap.get(txnId);
				if ( transactionDetails == null )
				{
					openTxnQueue.add(currentPnt);
					transactionDetails = TxnDetails.createTxnDetails(largeBufferName,bufferPath, spillOverSize, txnId,callback);
					transactionDetails.setBeginEvent(event);
					txnMap.put( txnId, transactionDetails);
					metrics.addBegin(transactionDetails);
					txnToStartSCNMap.put(txnId, currentPnt);
				}
				else
					logger.warn("Not supposed to have entry for {" +txnId + "}, but got some entry");
				
				transactionDetails.addEvent(operationId, event);
			}			
		}	

		/**
		 * Clears every buffer but leaves the maps and queue populated.
		 */
		public void close()
		{
			for (Map.Entry<Comparable<?>,TxnDetails> entry: txnMap.entrySet())
			{
				if (logger.isDebugEnabled())
					logger.debug("Closing buffer for {" + entry.getKey().toString() + "}");
				TxnDetails txnDetails = entry.getValue();
				txnDetails.clear();
			}
		}

		public void publishMonitorEvents(MonitorEventsCollection events) {
			events.add(MonitorEvent.Type.NO_OF_OPEN_TXN, (long) getNumberOfOpenTxn());
			if(metrics!=null)
			{
				// Transactions tracked in metrics but without a DML count as uninterested, e.g. 5
				// tracked and 3 open gives 2.
				events.add(MonitorEvent.Type.NO_OF_TRACKED_UNINTERESTED_TRANSACTIONS, (long) metrics.txnSortedBasedonStarttime.size()-getNumberOfOpenTxn());
				metrics.publishMonitorEvents(events);
			}
			
		}
		
		public String getLatestRecordID(String rowID)
		{
			// Returns null for an unknown row ID.
			return latestUpdatedRowMap.get(rowID);
		}
		
		public void clearLatestRowMap()
		{
			latestUpdatedRowMap.clear();
		}
}
