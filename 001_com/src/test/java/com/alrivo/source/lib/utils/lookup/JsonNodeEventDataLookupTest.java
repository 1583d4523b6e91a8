/*
 * Checks that slash-separated path tokens read nested fields from a JsonNodeEvent's data node.
 * Each value comes back in its JSON type (String, Integer, Float, Boolean), not as text, and the
 * results follow the token order.
 */
package com.alrivo.source.lib.utils.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.proc.events.JsonNodeEvent;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

class JsonNodeEventDataLookupTest {

	@Test
	void pathTokensReturnTheNodeValueInItsOwnType() throws Exception {
		JsonNodeEvent event = new JsonNodeEvent();
		ObjectNode order = JsonNodeFactory.instance.objectNode();
		order.putObject("order").put("id", "A-1").put("qty", 3).put("price", 2.5f).put("paid", true);
		event.data = order;
		EventLookup lookup = EventLookupFactory.getEventLookup(JsonNodeEvent.class.getFields(),
				new String[] { "order/id", "order/qty", "order/price", "order/paid" });
		assertEquals(List.of("A-1", 3, 2.5f, true), lookup.get(event));
	}
}
