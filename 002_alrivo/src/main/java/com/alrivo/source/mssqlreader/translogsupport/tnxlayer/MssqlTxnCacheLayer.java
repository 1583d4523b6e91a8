/*
 * Fills in the SQL Server hooks of the transaction cache layer. It reads points, keys and times
 * from event metadata (SEQUENCE, TxnID, TimeStamp), builds and reads MSJetSourcePosition values,
 * and copies begin and commit details into each operation. Quiesce marker transactions are checked
 * through the QuiesceHandler. init must run first, because it creates the logger that most methods
 * use. isFirstTxn is shared by cacheTxnInfo and onQuiesceTransaction, so whichever runs first
 * decides how an early quiesce transaction is handled.
 */
package com.alrivo.source.mssqlreader.translogsupport.tnxlayer;

import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.layer.txncache.OperationIterator;
import com.alrivo.cdcProcess.layer.txncache.TxnCacheLayer;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.MSJetSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlreader.translogsupport.quiesce.QuiesceHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class MssqlTxnCacheLayer extends TxnCacheLayer {

	protected Logger logger;

	protected QuiesceHandler quiesceHandler;

	/**
	 * One map is reused: cacheTxnInfo clears and refills it and returns this same instance, so its
	 * contents are only good until the next call.
	 */
	protected Map<String, Object> txnInfo = new TreeMap<String, Object>();

	/**
	 * Turns false after the first cacheTxnInfo or the first onQuiesceTransaction call, so only a
	 * quiesce transaction seen before any cached transaction can enable the mock begin.
	 */
	protected boolean isFirstTxn = true;

	public MssqlTxnCacheLayer(Layer linkedLayer) {
		super(linkedLayer);
	}

	/**
	 * Only this constructor sets quiesceHandler; onQuiesceTransaction and
	 * getQuiesceMarkerTableName use it without a null check.
	 */
	public MssqlTxnCacheLayer(Layer linkedLyar, QuiesceHandler quiesceHandler) {
		super(linkedLyar);
		this.quiesceHandler = quiesceHandler;
	}

	@Override
	public void init(Property prop) throws Exception {
		super.init(prop);
		// The logger name comes from the LoggerName property; without it, the name is the class's
		// toString text, such as "class com.alrivo...MssqlTxnCacheLayer".
		String loggerNmae = prop.getString("LoggerName", this.getClass().toString());
		logger = LogManager.getLogger(loggerNmae);
	}

	@Override
	public void close() {
		super.close();
	}

	public Map<String, Object> cacheTxnInfo(WAEvent beginEvent, WAEvent commitEvent,
			Map<Comparable<?>, Comparable<?>> operationToRecordIdMap) {

		txnInfo.clear();
		// LSNs and timestamps come from both ends of the transaction, while the origin timestamp
		// comes from the commit event only.
		txnInfo.put("BeginLsn", beginEvent.metadata.get("SEQUENCE"));
		txnInfo.put("CommitLsn", commitEvent.metadata.get("SEQUENCE"));
		txnInfo.put("BeginTimestamp", beginEvent.metadata.get("TimeStamp"));
		txnInfo.put("CommitTimestamp", commitEvent.metadata.get("TimeStamp"));
		txnInfo.put("TransactionName", beginEvent.metadata.get("Name"));
		txnInfo.put("OriginTimeStamp", commitEvent.metadata.get("OriginTimeStamp"));
		isFirstTxn = false;
		return txnInfo;
	}

	public WAEvent enrichOperation(WAEvent operationEvent, Map<String, Object> cachedTxnInfo) {
		// The cached keys overwrite any keys of the same name on the operation. After that,
		// OriginTimeStamp is moved into the event field and the operation's own TimeStamp and Name
		// are removed.
		operationEvent.metadata.putAll(cachedTxnInfo);
		operationEvent.originTimeStamp = (Long) operationEvent.metadata.get("OriginTimeStamp");
		if (logger.isDebugEnabled()) {
			logger.debug("operationEvent.originTimeStamp: " + operationEvent.originTimeStamp);
		}
		operationEvent.metadata.remove("OriginTimeStamp");
		operationEvent.metadata.remove("TimeStamp");
		operationEvent.metadata.remove("Name");
		return operationEvent;
	}

	public SourcePosition createPosition(Comparable<?> oldestOpen, Comparable<?> recentCommit, int eventCount) {
		// Each part is stored as text, so a null point becomes the string "null".
		return new MSJetSourcePosition(String.valueOf(oldestOpen), String.valueOf(recentCommit),
				String.valueOf(eventCount));
	}

	public Comparable<?> getOldestOpen(SourcePosition position) {
		MSJetSourcePosition pos = (MSJetSourcePosition) position;
		return pos.oldestOpenLsnString;
	}

	public Comparable<?> getRecentCommit(SourcePosition position) {
		MSJetSourcePosition pos = (MSJetSourcePosition) position;
		return pos.lastCommitLsnString;
	}

	public Comparable<?> getSequenceNum(SourcePosition position) {
		MSJetSourcePosition msJetPos = (MSJetSourcePosition) position;
		return msJetPos.numberOfOperations;
	}

	public Comparable<?> getOperationPoint(WAEvent event) {
		String currSCN = (String) event.metadata.get("SEQUENCE");
		if (currSCN == null && logger.isDebugEnabled()) {
			String operation = (String) event.metadata.get("OperationName");
			logger.debug("In getOperationPoint(), couldn't get operation point for {" + operation + "}");
		} else if (logger.isDebugEnabled()) {
			logger.debug("In getOperationPoint(): SCN {" + currSCN + "}");
			logger.debug("In getOperationPoint(): Event {" + event.toString() + "}");
		}
		// Returns null when the event has no SEQUENCE; the missing case is only logged, and only
		// at debug level.
		return currSCN;
	}

	public long getOperationTimestamp(WAEvent event) {
		return ((DateTime) event.metadata.get("TimeStamp")).getMillis();
	}

	public boolean comparePoints(Object recoveryPoint, Object receviedPoint) {
		String recoveryPnt = (String) recoveryPoint;
		String receivedPnt = (String) receviedPoint;

		// Compares the points as strings, character by character, so "10" sorts before "9"; this
		// follows number order only for points of the same width. Equal points count as reached.
		if (receivedPnt.compareTo(recoveryPnt) >= 0)
			return true;
		else
			return false;
	}

	public Comparable<?> getKey(WAEvent event) {
		return (String) event.metadata.get("TxnID");
	}

	/**
	 * No per-operation key: operations are tracked only by TxnID.
	 */
	public Comparable<?> getOpKey(WAEvent event) {
		return null;
	}

	public void updateRecordKey(WAEvent event, HashMap<Comparable<?>, Comparable<?>> operationToRecordKeyMap) {
	}

	public boolean isCompletelyProcessed(OperationIterator optItr, Comparable<?> seqNu) {
		return false;
	}

	/**
	 * Builds a BEGIN event at the current point for a transaction whose real begin was not seen;
	 * operationId is not used.
	 */
	public WAEvent createMockBegin(Comparable<?> txnId, Comparable<?> operationId, Comparable<?> currentPnt) {
		if (logger.isDebugEnabled()) {
			logger.debug("Creating Mock begin transaction for {" + txnId + "}");
		}
		WAEvent event = new WAEvent();
		String beginSCN = (String) currentPnt;
		event.metadata.put("SEQUENCE", beginSCN);
		event.metadata.put("OperationName", "BEGIN");
		event.metadata.put("TxnID", (String) txnId);
		return event;
	}

	public void onQuiesceTransaction(OperationIterator optItr) throws Exception {
		// When a quiesce is pending, only a marker that passes verifyQuiesce counts as received.
		if (quiesceHandler.isInitiated()) {
			if (quiesceHandler.verifyQuiesce(optItr)) {
				quiesceHandler.markerReceived(true);
			} else {
				logger.warn("Got old Quiesce transaction, not considering it");
			}
		} else if (isFirstTxn) {
			isFirstTxn = false;
			if (quiesceHandler.verifyQuiesce(optItr)) {
				logger.warn("Got Quiesce transaction as first transaction, assuming it is start after Queisce command");
				enableMockBegin();
			} else {
				logger.warn(
						"Got old Quiesce transaction as first transaction, not considering this as start after Quiesce");
			}
		}
	}

	public String getQuiesceMarkerTableName() {
		return quiesceHandler.getTableName();
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) {
		super.publishMonitorEvents(events);
		// Also publishes the metrics of the inherited cache.
		cache.publishMonitorEvents(events);
	}
}
