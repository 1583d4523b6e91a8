/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.monitor.objects;

/**
 * Monitoring handler of a CDC source: keeps the monitoring object the source was started with.
 */
public class CDCMonHandler implements CDCMonitorHandlerInterface {
	private Object monValObject;

	public CDCMonHandler() {
	}

	@Override
	public void init(Object monValObject) {
		this.monValObject = monValObject;
	}

	@Override
	public String toString() {
		return "CDCMonHandler{" + monValObject + "}";
	}
}
