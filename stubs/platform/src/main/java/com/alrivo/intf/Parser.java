/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

import java.io.InputStream;
import java.util.Iterator;

import com.alrivo.event.Event;
import com.alrivo.recovery.CheckpointDetail;

/**
 * Turns the bytes a reader supplies into events.
 */
public interface Parser {
	Iterator<Event> parse(InputStream in) throws Exception;

	Iterator<Event> parse(InputStream in, CheckpointDetail checkpoint) throws Exception;

	void close() throws Exception;
}
