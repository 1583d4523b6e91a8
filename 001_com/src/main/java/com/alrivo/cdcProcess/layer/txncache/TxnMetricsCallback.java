package com.alrivo.cdcProcess.layer.txncache;

import com.alrivo.runtime.monitor.MonitorEventsCollection;

/**
 * Interface to be implemented by the class calculating the number of operations
 *
 */
public interface TxnMetricsCallback {

	void clear();

	void addNoOfOps(Long l);

	/**
	 * add, remove and update each receive the details of a whole transaction, not single
	 * operations.
	 */
	void add(TxnDetails obj);

	void remove(TxnDetails obj);

	void update(TxnDetails obj);
	
	void publishMonitorEvents(MonitorEventsCollection monitorEvents);
}
