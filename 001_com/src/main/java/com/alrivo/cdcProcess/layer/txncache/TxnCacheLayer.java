package com.alrivo.cdcProcess.layer.txncache;

import com.taldadex.cdcProcess.partialWAEventProcessor.exception.AlreadyProcessedEvent;
import com.taldadex.cdcProcess.partialWAEventProcessor.exception.UnsupportedEventException;
import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.TxnCacheType;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This layer caches the operations of each transaction and publishes
 * them once the transaction is committed.
 *
 */
public abstract class TxnCacheLayer extends Layer implements TxnCacheCallback 
{
	/**
	 * Single-slot handoff: hasNext fills it and next empties it, so each record is handed out
	 * exactly once.
	 */
	protected CDCRecord processedRecord;

	// Operation Iterator recent from the recent commit callback
	protected WAEvent beginEvent;
	protected WAEvent commitEvent;
	protected Comparable<?> txnBeginPoint;
	protected Comparable<?> txnCommitPoint;
	protected OperationIterator opItr;
	protected Comparable<?> oldestOpen;
	protected Comparable<?> recentCommit;
	protected int operationCnt;

	protected TxnCache cache;

	protected CDCRecord rollbackRecord;
	protected CDCRecord ddlRecord;
	protected CDCRecord noOperationRecord;
	protected boolean filterTxnBoundary;
	protected Map<String, Object> cachedTxnInfo;
	protected String queiesceMarkerTableName;

	protected Logger logger;

	// Operation count of a transaction holding only begin and commit
	protected final int EMPTY_TXN_OPERATION_COUNT = 2;

	protected HashMap<String, Table> tableRefMap;

	public TxnCacheLayer(Layer linkedLayer)
	{
		super(linkedLayer);
	}

	@Override
	public void init(Property prop) throws Exception 
	{
		super.init(prop);

		// With this false, begin and commit events are published along with the data operations.
		filterTxnBoundary = false;
		String loggerName = prop.getString("LoggerName", this.getClass().toString());
		logger = LogManager.getLogger(loggerName);
		// createTxnCahce logs through logger, so the logger has to be assigned first. The cache is
		// built with this layer as its callback.
		cache = createTxnCahce(prop);
		// hasNext calls equalsIgnoreCase on this name for every BEGIN, so it must not be null.
		queiesceMarkerTableName = getQuiesceMarkerTableName();
		tableRefMap = new HashMap<String, Table>();
	}

	@Override
	public void close()
	{
		super.close();
		cache.close();		
	}

	@Override
	public CDCRecord next()
	{
		// Simply return the processed record
		CDCRecord tmpRecord = processedRecord;
		// A second call to next without a hasNext in between returns null.
		processedRecord = null;
		return tmpRecord;
	}

	boolean gotRecord = false;
	OperationIterator lastOptItr;

	@Override
	public boolean hasNext()
	{
		WAEvent event = null;
		// Work is taken in a fixed order. The current committed transaction comes first, then the
		// pending rollback, no-op and DDL records. Only when all are empty is more input pulled
		// from the linked layer into the cache.
		while (true)
		{
			if (opItr != null)
			{
				// Found some thing to process
				if (logger.isDebugEnabled() && (lastOptItr == null || lastOptItr != opItr)){
					// Used to detect the start of the operation iterator 
					// and also to diff the state between 2 ops iterator
					logger.debug("Got new operation iterator with {" + opItr.size() + "} Txn ID{" + opItr.txnDetails.txnId +"}");
					lastOptItr = opItr;
				}

				try 
				{
					// An empty transaction holds only its begin and commit operations
					if (opItr.txnDetails.totalNoOfOperations == EMPTY_TXN_OPERATION_COUNT) 
					{
						processedRecord = new CDCRecord();
						//Txn to be an empty txn, So creating a no operation position for the underlying and down stream layers
						SourcePosition sp = createPosition(oldestOpen, recentCommit, EMPTY_TXN_OPERATION_COUNT);
						processedRecord.event=null;
						processedRecord.eventPosition = sp;
						opItr.clear();
						opItr = null;
						return true;
					}
					else 
					{
						// A null return means every operation of this transaction has been handed
						// out.
						event = opItr.get();
					}
				} 
				catch (Exception e) 
				{
					logger.warn("Got exception while fetching event from OperationIterator", e);
					throw new RuntimeException(e);
				}
				if (event != null)
				{
					if (((String) event.metadata.get("OperationName")).equalsIgnoreCase("BEGIN"))
					{
						// Ignore begin transaction and commit event of the marker table
						if (queiesceMarkerTableName.equalsIgnoreCase(opItr.txnDetails.txnTableName))
						{
							try {
								// A marker transaction is dropped whole. hasNext returns false
								// even if the linked layer still has input.
								onQuiesceTransaction(opItr);
							} catch (Exception e) {
								logger.error("Got exception while fetching event from OperationIterator", e);
								throw new RuntimeException(e);
							}
							if (logger.isInfoEnabled())
								logger.info("Quiesce transaction received, discarding it");
							opItr.clear();
							opItr = null;
							return false;
						}

						// Save the position of the first record to recover 
						// from the very first event
						operationCnt = 0;

						// Load any transaction level meta data 
						// like source table name
						// Derived class can override this method to do any preparation 
						// of source system information, which can be used by 
						// enrichOperation method
						cachedTxnInfo = cacheTxnInfo(beginEvent, commitEvent, opItr.getOperationToRecordKeyMap());
					}
					// Filter the transaction boundaries, if not required
					// Just pick by reference to skip string compare			
					if (filterTxnBoundary && (event == beginEvent || event == commitEvent)) continue;

					// Enrich with other source details
					// This can return only 1 operation. 
					try 
					{
						// A repeated event is skipped without advancing operationCnt, so the
						// positions stay dense.
						event = enrichOperation(event, cachedTxnInfo);
					} 
					catch (AlreadyProcessedEvent e)
						{
							// The same event was received again
							// This can be safely discarded
							continue;
						}
					catch (Exception e) 
					{
						// Exception would be SQLException or unsupported event exception 
						// either will result in PD. 
						logger.error("Exception while parsing {" + event.toString() + "} and error message {" + e.getMessage() + "}", e);
						// The failure goes through onError instead of being thrown. opItr is left
						// in place.
						Exception e1 = new LayerException(e, event);
						onError(e1);
						return false;
					}
					// Return after generating position information and processing and publishing meta data
					processedRecord = new CDCRecord();

					// Post-increment: the first event after the reset gets 0. Unfiltered, BEGIN,
					// op1, op2 and COMMIT get 0, 1, 2 and 3. Filtered, BEGIN resets the count and
					// is skipped by continue, so op1 gets 0.
					SourcePosition sp = createPosition(oldestOpen, recentCommit, operationCnt++);
					processedRecord.event=event;
					processedRecord.eventPosition = sp;

					return true;
				}
				else
				{
					// Transaction appears to be published in totality. No more events
					if (logger.isDebugEnabled()){
						logger.debug("Finised publishing txn ID {" + opItr.txnDetails.txnId +"} OpCount {"+operationCnt+"}");

					}
					// Now clear the txn related cache. Startover
					// Memory GC will clear out stuff if requried
					opItr.clear();
					// Clearing the iterator lets the loop go on to the pending records and fresh
					// input.
					opItr = null;
				}
			}
			else if (rollbackRecord != null)
			{
				// Rollback record
				if (logger.isDebugEnabled())
					logger.debug("Got rollback record {"+rollbackRecord.toString()+"}");

				// Nulling the field makes sure the rollback record is handed out only once.
				processedRecord = rollbackRecord;
				rollbackRecord = null;
				return true;
			}
			else if (noOperationRecord != null)
			{
				// NoOperation record
				if (logger.isDebugEnabled())
					logger.debug("Got NoOperation record {"+noOperationRecord.toString()+"}");

				processedRecord = noOperationRecord;
				noOperationRecord = null;
				return true;
			}
			else if (ddlRecord != null)
			{
				// Non DML record - DDL
				if (logger.isDebugEnabled())
					logger.warn("Got DDL record {"+ddlRecord.toString()+"}");

				processedRecord = ddlRecord;
				ddlRecord = null;
				return true;
			}
			else if (super.hasNext())
			{
				// The table reference is recorded before the event enters the cache. A later
				// record for the same name replaces the earlier reference, and null or empty names
				// are not recorded.
				CDCRecord dataRecord = super.next();
				// Before storing into the buffer need to store first the table object mapping
				// IF there arises an error while creating the Table reference.
				// the error will not captured in our flow as we have check condition before we call next.
				String tableName = (String) dataRecord.event.metadata.get("TableName");
				if (tableName != null && !tableName.isEmpty())
					this.tableRefMap.put(tableName, dataRecord.tableRef);
				// Simply pass through to next cache update
				try {
					//TODO: Need to identify any records to rollback in case
					//of no begin of commit records
					if (logger.isDebugEnabled())
					logger.warn("Got event to publish to txn cache {" + dataRecord.operationName 
							+ "} Txn ID {" + dataRecord.metadata.get("TxnID") + "}");

					// A failure while feeding the cache stops processing with an unchecked
					// exception.
					cache.update(dataRecord.event);
				} catch (Exception e) {
					logger.warn("Got exception while pulling out record from linked layer", e);
					throw new RuntimeException(e);
				}
			}
			else
			{
				// gotRecord is set by onCommit. It makes the idle message log once per commit
				// instead of once per empty poll.
				if (logger.isDebugEnabled() && gotRecord)
				{
					logger.debug("No more record to process, will wait for next record");
					gotRecord = false;
				}
				// Leaving the loop makes hasNext return false.
				break;
			}
		}

		return false;
	}

	/**
	 * Sub class can override this method to cache information from begin an commit event
	 * The information can be used by enrichOperation to parse and to generate other
	 * details for downstream processing
	 * 
	 * @param begin
	 * @param commit
	 * @param recordKeyMap 
	 * @return
	 */
	public abstract Map<String, Object> cacheTxnInfo(WAEvent begin, WAEvent commit, Map<Comparable<?>, Comparable<?>> recordKeyMap);

	/**
	 * This method should be overridden by the sub class to add required meta data
	 * to the operation and return it. Derived can do other source system related processing
	 * and expand the operation if needed
	 * @param event
	 * @param txnInfo 
	 * @return
	 */
	public abstract WAEvent enrichOperation(WAEvent event, Map<String, Object> txnInfo) 
			throws SQLException, UnsupportedEventException, AlreadyProcessedEvent;

	/**
	 * Create recovery position
	 * @param oldestOpenTxn
	 * @param recentEndTxn
	 * @param opCount
	 * @return
	 */
	public abstract SourcePosition createPosition(Comparable<?> oldestOpenTxn, Comparable<?> recentEndTxn, int opCount);

	public void enableMockBegin() {
		cache.mockBegin();
	}

	@Override
	public final void onCommit(OperationIterator optItr, 
			Comparable<?> oldestOpenTxn, Comparable<?> recentEndTxn) 
					throws Exception 
	{		
		// The previous iterator is replaced. The two bounds given here become the oldestOpen and
		// recentCommit of every position created for this transaction.
		opItr = optItr;
		oldestOpen = oldestOpenTxn;
		recentCommit = recentEndTxn;
		beginEvent = optItr.getBeginEvent();
		commitEvent = optItr.getCommitEvent();
		txnBeginPoint = getOperationPoint(beginEvent);
		txnCommitPoint = getOperationPoint(commitEvent);

		gotRecord = true;
	}

	@Override
	public final void onRollback(Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		// Only one rollback record is held. A second call before hasNext drains it replaces the
		// first. The op count is 0 and no event is attached.
		rollbackRecord = new CDCRecord();
		SourcePosition sp = createPosition(oldestOpenTxn, recentEndTxn, 0);
		rollbackRecord.eventPosition = sp;
	}

	@Override
	public final void onNonDML(WAEvent event, Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		// The event is carried with the DDL record, unlike rollback and no-op records, which carry
		// only a position.
		ddlRecord = new CDCRecord();
		SourcePosition sp = createPosition(oldestOpenTxn, recentEndTxn, 0);
		ddlRecord.event=event;
		ddlRecord.eventPosition = sp;
	}

	@Override
	public final void onNoOperation(Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		noOperationRecord = new CDCRecord();
		SourcePosition sp = createPosition(oldestOpenTxn, recentEndTxn, 0);
		noOperationRecord.eventPosition = sp;
	}

	protected TxnCache createTxnCahce(Property prop) throws MetaDataRepositoryException {
		TxnCache txnCache = null;
		// With no restart position the cache is built from null and starts without recovery state.
		SourcePosition position = (SourcePosition)prop.getObject("RestartPosition", null);

		Comparable<?> oldestOpen = null;
		Comparable<?> recentCommit = null;
		Comparable<?> seqNum = null; 

		if (position != null)
		{
			oldestOpen = getOldestOpen(position);
			recentCommit = getRecentCommit(position);
			seqNum = getSequenceNum(position);
		}

		TxnCacheType cacheType = getTxnCacheType(prop);
		if (cacheType == TxnCacheType.Disk)
			logger.info("Using disk based transaction caching");
		else
			logger.info("Using in-memory transaction caching");

		if (position != null)
		{
			txnCache = new TxnCache(this, position, prop);
		}
		else
		{
			txnCache = new TxnCache(this, null, prop);
		}

		return txnCache;
	}

	protected TxnCacheType getTxnCacheType(Property prop) {
		TxnCacheType cacheType = null;
		// Matching is case-insensitive, and any value other than Disk selects Memory.
		String cacheTypeStr = prop.getObject("TransactionBufferType", TxnCache.DEFAULT_CACHE_TYPE).toString();
		if (cacheTypeStr.equalsIgnoreCase(TxnCacheType.Disk.toString()))
		{
			cacheType = TxnCacheType.Disk;
		}
		else
		{
			cacheType = TxnCacheType.Memory;
		}
		return cacheType;
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) {
		super.publishMonitorEvents(events);
	}
	
	// overriding and adding validation to check in cache.
	@Override
	public String discardTransaction(String txnID) {
		// An ID not held in the cache gets an explanatory message back instead of being passed to
		// the base class.
		if (cache.txnMap.containsKey(txnID))
			return super.discardTransaction(txnID);
		String msg = "TxnID {"+txnID+"} cannot be discarded. Open transactions in Cache doesn't have the specified TxnID";
		return msg;
	}
}
