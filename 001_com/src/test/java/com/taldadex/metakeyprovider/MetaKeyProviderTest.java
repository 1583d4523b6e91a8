/*
 * Checks that the JSON key description for every adapter starts with OperationName and that each
 * key has exactly three fields with a non-empty Type.
 */
package com.taldadex.metakeyprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class MetaKeyProviderTest {

	@Test
	public void everyAdapterDescribesItsKeysStartingWithOperationName() {
		for (AdapterName adapter : AdapterName.values()) {
			ArrayNode keys = MetaKeyProvider.toJson(adapter);
			assertEquals("OperationName", keys.get(0).get("Name").asText(), adapter.name());
			for (JsonNode key : keys) {
				assertEquals(3, key.size(), adapter + " " + key);
				assertFalse(key.get("Type").asText().isEmpty(), adapter + " " + key);
			}
		}
		// The MySQL and MariaDB readers describe the same keys.
		assertEquals(MetaKeyProvider.toJson(AdapterName.MYSQLREADER), MetaKeyProvider.toJson(AdapterName.MARIADBREADER));
		assertEquals("ColumnCount", MetaKeyProvider.toJson(AdapterName.DATABASEREADER).get(2).get("Name").asText());
	}
}
