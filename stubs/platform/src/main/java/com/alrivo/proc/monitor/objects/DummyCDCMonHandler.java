/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.monitor.objects;

/**
 * Handler a source has before monitoring starts; it keeps nothing.
 */
public class DummyCDCMonHandler implements CDCMonitorHandlerInterface {
	@Override
	public void init(Object monValObject) {
	}
}
