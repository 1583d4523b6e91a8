/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.events;

import java.util.HashMap;
import java.util.Map;

import com.alrivo.event.SimpleEvent;

/**
 * Event carrying a raw block of bytes read from a source file; metadata names the file.
 */
public class DataBlockEvent extends SimpleEvent {
	private static final long serialVersionUID = 1L;

	private byte[] data;
	private Map<String, Object> metadata = new HashMap<>();

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	@Override
	public Object[] getPayload() {
		return new Object[] { data, metadata };
	}
}
