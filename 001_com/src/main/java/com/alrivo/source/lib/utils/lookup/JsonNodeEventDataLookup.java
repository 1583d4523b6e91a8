/*
 * Resolves a slash-separated path against a JsonNodeEvent's data, one segment at a time. It
 * returns the final node as a Java boolean, double, float, int or long, as null for a JSON null,
 * and as text otherwise. Arrays are rejected.
 */
package com.alrivo.source.lib.utils.lookup;

import com.fasterxml.jackson.databind.JsonNode;
import com.alrivo.event.Event;
import com.alrivo.proc.events.JsonNodeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonNodeEventDataLookup extends TypeLookup {
	private static Logger logger = LogManager.getLogger(JsonNodeEventDataLookup.class);

	public JsonNodeEventDataLookup(String lookupToken) {
		this.lookupToken = lookupToken;
	}

	@Override
	public Object get(Event evt) {
		JsonNodeEvent event = (JsonNodeEvent) evt;
		String[] paths = lookupToken.split("\\/");
		JsonNode node = event.data;
		for (String path : paths) {
			// A missing node is caught here only before the next segment is applied, so a missing
			// last segment falls through to the type checks below.
			if (node == null || node.isMissingNode()) {
				throw new RuntimeException("Problem getting " + lookupToken + " from incomming JsonNodeEvent");
			} else {
				// findPath searches this node and all its descendants for the first field with
				// that name and returns a missing node, not null, when there is none.
				node = node.findPath(path);
			}
		}
		if (node.isArray()) {
			throw new RuntimeException("Arrays not supported in key lookup in JsonNodeEvent.");
		} else if (node.isBoolean()) {
			return node.asBoolean();
		} else if (node.isDouble()) {
			return node.asDouble();
		} else if (node.isFloat()) {
			return node.floatValue();
		} else if (node.isInt()) {
			return node.asInt();
		} else if (node.isLong()) {
			return node.asLong();
		} else if (node.isNull()) {
			return null;
		} else if (node.isMissingNode()) {
			// After the warning, a missing node falls through to asText like objects and strings
			// do.
			logger.warn("Could not get the value for field - " + lookupToken + " , default value will be considered");
		}
		return node.asText();
	}
}
