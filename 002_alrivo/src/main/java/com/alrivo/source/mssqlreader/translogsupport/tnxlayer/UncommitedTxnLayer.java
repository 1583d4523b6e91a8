/*
 * Supplies the SQL Server hooks for the uncommitted-transaction cache layer. Position, point, key
 * and timestamp handling reads the same metadata keys and MSJetSourcePosition fields as the
 * committed-transaction layer. Transaction enrichment is switched off here: cacheTxnInfo and
 * createMockBegin return null, and operations pass through enrichOperation unchanged. Every
 * quiesce transaction is taken as the marker, with no check. init must run before any method that
 * logs.
 */
package com.alrivo.source.mssqlreader.translogsupport.tnxlayer;

import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.layer.txncache.OperationIterator;
import com.alrivo.cdcProcess.layer.txncache.UncommitedTxnCacheLayer;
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

public class UncommitedTxnLayer extends UncommitedTxnCacheLayer {

	protected Logger logger;

	protected QuiesceHandler quiesceHandler;

	protected Map<String, Object> txnInfo = new TreeMap<String, Object>();

	/**
	 * Set to "all" both here and in each constructor, so it always starts as "all".
	 */
	protected String key="all";

	public UncommitedTxnLayer(Layer linkedLayer) {
		super(linkedLayer);
		this.key="all";
	}

	public UncommitedTxnLayer(Layer linkedLyar, QuiesceHandler quiesceHandler) {
		super(linkedLyar);
		// Only this constructor sets quiesceHandler; the quiesce methods below use it without a
		// null check.
		this.quiesceHandler = quiesceHandler;
		this.key="all";
	}

	@Override
	public void init(Property prop) throws Exception {
		super.init(prop);
		// The logger name comes from the LoggerName property, or else the class's toString text.
		String loggerName = prop.getString("LoggerName", this.getClass().toString());
		logger = LogManager.getLogger(loggerName);

	}

	@Override
	public void close() {
		super.close();
	}

	public Map<String, Object> cacheTxnInfo(WAEvent beginEvent, WAEvent commitEvent) {
		// No begin or commit details are gathered at this level, so the result is always null.
		return null;
	}

	public WAEvent enrichOperation(WAEvent operationEvent, Map<String, Object> cachedTxnInfo) {
		// The event comes back as it arrived; cachedTxnInfo is ignored.
		return operationEvent;
	}

	public SourcePosition createPosition(Comparable<?> oldestOpen, Comparable<?> recentCommit, int eventCount) {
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
		// A missing SEQUENCE gives a null point and is only logged at debug level.
		if (currSCN == null && logger.isDebugEnabled()) {
			String operation = (String) event.metadata.get("OperationName");
			logger.debug("In getOperationPoint(), couldn't get operation point for {" + operation + "}");
		} else if (logger.isDebugEnabled()) {
			logger.debug("In getOperationPoint(): SCN {" + currSCN + "}");
			logger.debug("In getOperationPoint(): Event {" + event.toString() + "}");
		}
		return currSCN;
	}

	public long getOperationTimestamp(WAEvent event) {
		return ((DateTime) event.metadata.get("TimeStamp")).getMillis();
	}

	public boolean comparePoints(Object recoveryPoint, Object receviedPoint) {
		String recoveryPnt = (String) recoveryPoint;
		String receivedPnt = (String) receviedPoint;

		// Points compare as strings, so the order is by character and not by number unless the
		// widths match. An equal point counts as reached.
		if (receivedPnt.compareTo(recoveryPnt) >= 0)
			return true;
		else
			return false;
	}

	public Comparable<?> getKey(WAEvent event) {
		return (String) event.metadata.get("TxnID");
	}

	public Comparable<?> getOpKey(WAEvent event) {
		// Operations have no key of their own; only TxnID is used.
		return null;
	}

	public void updateRecordKey(WAEvent event, HashMap<Comparable<?>, Comparable<?>> operationToRecordKeyMap) {
	}

	public boolean isCompletelyProcessed(OperationIterator optItr, Comparable<?> seqNu) {
		return false;
	}

	public WAEvent createMockBegin(Comparable<?> txnId, Comparable<?> operationId, Comparable<?> currentPnt) {
		// No mock begin is built, so the result is always null.
		return null;
	}

	public void onQuiesceTransaction(OperationIterator optItr) {
		// Unlike the committed layer, this does not check isInitiated or verifyQuiesce, so any
		// quiesce transaction marks the marker as received.
		quiesceHandler.markerReceived(true);
	}

	public String getQuiesceMarkerTableName() {
		return quiesceHandler.getTableName();
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) {
		// Publishes only the inherited metrics; no cache metrics are added here.
		super.publishMonitorEvents(events);
	}
}
