/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import com.alrivo.event.Event;

/**
 * Receiver of the events a source sends.
 */
public abstract class AbstractEventSink {
	public abstract void receive(int channel, Event event) throws Exception;
}
