/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.events;

import java.util.Map;

import com.alrivo.event.SimpleEvent;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Event carrying a JSON tree, with metadata and userdata maps.
 */
public class JsonNodeEvent extends SimpleEvent {
	private static final long serialVersionUID = 1L;

	public JsonNode data;
	public Map<String, Object> metadata;
	public Map<String, Object> userdata;

	@Override
	public Object[] getPayload() {
		return new Object[] { data, metadata, userdata };
	}
}
