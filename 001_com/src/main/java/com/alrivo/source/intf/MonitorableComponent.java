/*
 * Contract for components that add their monitor events to a supplied collection.
 */
package com.alrivo.source.intf;

import com.alrivo.runtime.monitor.MonitorEventsCollection;

public interface MonitorableComponent {

	public void publishMonitorEvents(MonitorEventsCollection mc);
}
