/*
 * Supplies the source-specific logic TxnCache needs: extracting transaction keys, operation keys,
 * positions and timestamps from events, comparing positions, building synthetic begins, deriving
 * restart points from a SourcePosition, and receiving commit, rollback, no-op and non-DML
 * notifications.
 */
package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;

import java.util.HashMap;

public interface TxnCacheCallback {
	
	
	/**
	 * oldestOpenPoint is the queue head read before the committed transaction's begin is removed.
	 */
	public void onCommit(OperationIterator iterator,Comparable<?> oldestOpenPoint, Comparable<?> commitPoint) throws Exception;
	public void onRollback(Comparable<?> oldestOpenPoint, Comparable<?> currentPoint) throws Exception;
	public void onNonDML(WAEvent event, Comparable<?> oldestOpenPoint, Comparable<?> currentPoint) throws Exception;
	public void onNoOperation(Comparable<?>oldestOpenPoint, Comparable<?> currentPoint) throws Exception;
	public Comparable<?> getOperationPoint(WAEvent event);
	public long getOperationTimestamp(WAEvent event);
	/**
	 * TxnCache passes the discard point first and the commit point second; true ends recovery.
	 */
	public boolean comparePoints(Object pnt1, Object pnt2);
	public Comparable<?> getKey(WAEvent event);
	public Comparable<?> getOpKey(WAEvent event);
	public void updateRecordKey(WAEvent event,HashMap<Comparable<?>,Comparable<?>>latestKey);
	/**
	 * TxnCache calls this once, at the commit that ends recovery, with the restart sequence
	 * number.
	 */
	public boolean isCompletelyProcessed(OperationIterator iterator, Comparable<?> currentTxnPnt);
	public WAEvent createMockBegin(Comparable<?> txnId,Comparable<?> operationId, Comparable<?> operationPoint);
	public void onQuiesceTransaction(OperationIterator iterator)  throws Exception;
	public String getQuiesceMarkerTableName();
	/**
	 * These three are called only from the TxnCache constructor, and only when a restart position
	 * is given.
	 */
	public Comparable<?> getOldestOpen(SourcePosition startPoint);
	public Comparable<?> getRecentCommit(SourcePosition startPoint);
	public Comparable<?> getSequenceNum(SourcePosition startPoint);
}
