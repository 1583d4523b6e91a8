/*
 * Checks LeeDataProvider's sampling with a threshold of 3. Events without an entry are not
 * counted. The map keeps the counted entries at positions 1, 3 and 6, plus the latest one, and
 * resetLeeEntries starts the count again.
 */
package com.taldadex.leedataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.event.Event;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

public class LeeDataProviderTest {

	private static Event event(UUID id, SourceLeeEntry entry) {
		return new Event() {
			public UUID get_wa_SimpleEvent_ID() { return id; }
			public SourceLeeEntry getLeeEntry() { return entry; }
			public long getTimeStamp() { return 0; }
			public Object[] getPayload() { return null; }
		};
	}

	@Test
	public void keepsTheFirstEveryNthAndTheLastEntry() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("_h_LeeThresholdEventCount", 3);
		LeeDataProvider provider = new LeeDataProvider(new Property(props));
		List<UUID> ids = new ArrayList<UUID>();
		for (int i = 0; i < 7; i++) {
			ids.add(new UUID(i));
			provider.addToLeeSampleEntries(event(ids.get(i), new SourceLeeEntry()));
			// Events without an entry are not counted.
			provider.addToLeeSampleEntries(event(new UUID(100 + i), null));
		}
		// Counting from 1, ids 0, 2 and 5 are positions 1, 3 and 6, and id 6 is the seventh and
		// latest. The key list also shows the map keeps insertion order.
		assertEquals(List.of(ids.get(0), ids.get(2), ids.get(5), ids.get(6)), new ArrayList<UUID>(provider.getLeeEntries().keySet()));

		provider.resetLeeEntries();
		assertTrue(provider.getLeeEntries().isEmpty());
		// After a reset, the next entry is kept as the new first, so counting restarts.
		provider.addToLeeSampleEntries(event(ids.get(3), new SourceLeeEntry()));
		assertEquals(List.of(ids.get(3)), new ArrayList<UUID>(provider.getLeeEntries().keySet()));
	}
}
