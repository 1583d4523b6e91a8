/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.monitor;

/**
 * Counts the events a writer received but had no interest in.
 */
public class MetricsCollector {
	private long nonInterestedEvents;
	private Object lastEventInfo;

	public synchronized void onNonInterestedEvent(Object eventInfo) {
		nonInterestedEvents++;
		lastEventInfo = eventInfo;
	}

	@Override
	public synchronized String toString() {
		return "Metrics{nonInterested=" + nonInterestedEvents + ", last=" + lastEventInfo + "}";
	}
}
