/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.monitor.objects;

/**
 * Keeps the monitoring values of a CDC source.
 */
public interface CDCMonitorHandlerInterface {
	void init(Object monValObject);
}
