package com.alrivo.cdcProcess.layer.txncache;

import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * The layer for source which supports direct publishing of uncommitted 
 * transactions derived from this layer.
 * 
 * This layer doesn't do caching of the transaction.
 * 
 *
 */
public abstract class UncommitedTxnCacheLayer extends Layer implements TxnCacheCallback
{
	protected CDCRecord processedRecord;
	protected boolean filterTxnBoundary;
	protected Logger logger;
	/**
	 * This holds the operation point of the previous record. opIndex counts records that share
	 * that point.
	 */
	protected Comparable prevOpPnt;
	protected int opIndex;

	// Operation count of a transaction holding only begin and commit
	protected final int EMPTY_TXN_OPERATION_COUNT = 2;

	public UncommitedTxnCacheLayer(Layer linkedLayer)
	{
		super(linkedLayer);
	}

	@Override
	public void init(Property prop) throws Exception 
	{
		super.init(prop);
		// The default is true here, while TxnCacheLayer always starts with false.
		filterTxnBoundary = prop.getBoolean("FilterTransactionBoundaries", true);
		String loggerName = prop.getString("LoggerName", this.getClass().toString());
		logger = LogManager.getLogger(loggerName);		
	}

	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public CDCRecord next()
	{
		// Simply return the processed record
		CDCRecord tmpRecord = processedRecord;
		processedRecord = null;
		return tmpRecord;
	}

	boolean gotRecord = false;
	OperationIterator lastOptItr;

	@Override
	public boolean hasNext()
	{
		if (super.hasNext())
		{
			// Simply generate the position information and pass it up			
			processedRecord = super.next();

			try
			{
				// Every record is passed through at once with no buffering, so its position is
				// derived from its own operation point.
				Comparable opPnt = getOperationPoint(processedRecord.event);
				if (prevOpPnt == null) {
					opIndex = 0;
					prevOpPnt = opPnt;
				} else {
					// compareTo decides whether the point is the same. Points A, A, B, B, B give
					// indexes 0, 1, 0, 1, 2.
					if (opPnt.compareTo(prevOpPnt) != 0) {
						opIndex = 0; 
						prevOpPnt = opPnt;
					} else 
						opIndex++;
				}
				// Derive the position for this operation
				SourcePosition pos = createPosition(opPnt, null, opIndex);
				processedRecord.eventPosition = pos;
				return true;				
			}
			catch (Exception e)
			{
				logger.error("Exception while parsing {" + processedRecord.toStringDetails() + "} and error message {" + e.getMessage() + "}", e);
				Exception e1 = new LayerException(e, processedRecord);
				onError(e1);
				return false;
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
	 * @return
	 */
	public abstract Map<String, Object> cacheTxnInfo(WAEvent begin, WAEvent commit);

	/**
	 * This method should be overridden by the sub class to add required meta data
	 * to the operation and return it. Derived can do other source system related processing
	 * and expand the operation if needed
	 * @param event
	 * @param txnInfo 
	 * @return
	 */
	public abstract WAEvent enrichOperation(WAEvent event, Map<String, Object> txnInfo);

	/**
	 * Create recovery position
	 * @param oldestOpenTxn
	 * @param recentEndTxn
	 * @param opCount
	 * @return
	 */
	public abstract SourcePosition createPosition(Comparable<?> oldestOpenTxn, Comparable<?> recentEndTxn, int opCount);

	/**
	 * These callbacks do nothing and are final, so a subclass cannot add caching through them.
	 */
	@Override
	public final void onCommit(OperationIterator optItr, 
			Comparable<?> oldestOpenTxn, Comparable<?> recentEndTxn) 
					throws Exception 
	{		
		// There is no work to be done here
	}

	@Override
	public final void onRollback(Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		// There is no work to be done here		
	}

	@Override
	public final void onNonDML(WAEvent event, Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		// There is no work to be done here		
	}

	@Override
	public final void onNoOperation(Comparable<?> oldestOpenTxn,
			Comparable<?> recentEndTxn) throws Exception 
	{
		// There is no work to be done here		
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) 
	{
		super.publishMonitorEvents(events);
	}
}
