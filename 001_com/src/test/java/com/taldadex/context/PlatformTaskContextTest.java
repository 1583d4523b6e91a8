/*
 * Tests the data-validation acknowledger of PlatformTaskContext. When the target reports
 * validation enabled, each pending event id is acked in order, followed by the sample map from the
 * supplier. When validation is off, or the context was built without a target, only the samples
 * are acked. The event list is emptied in all three cases.
 */
package com.taldadex.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

class PlatformTaskContextTest {

	@Test
	void validatingFlowsAckEachEventThenTheSamplesOthersOnlyTheSamples() {
		List<Object> acks = new ArrayList<>();
		// A one-element array lets the anonymous target read the flag the test switches off later.
		boolean[] validating = { true };
		Target target = new Target(null, null) {
			public boolean isDataValidationEnabled() {
				return validating[0];
			}

			public void ack(UUID eventID) {
				acks.add(eventID);
			}

			public void ack(Map<UUID, SourceLeeEntry> leeSamples) {
				acks.add(leeSamples);
			}
		};
		UUID first = new UUID(1L), second = new UUID(2L);
		Map<UUID, SourceLeeEntry> samples = new HashMap<>();
		Property prop = new Property(new HashMap<>());

		List<UUID> events = new ArrayList<>(List.of(first, second));
		// The samples come from a supplier, acked after the events.
		new PlatformTaskContext(prop, null, null, target).getDataValidationAcknowledger().acknowledge(events, target, () -> samples);
		assertEquals(List.of(first, second, samples), acks);
		assertTrue(events.isEmpty());

		validating[0] = false;
		// The second context has no target of its own; acks still go through the target passed to
		// acknowledge.
		for (PlatformTaskContext ctx : new PlatformTaskContext[] { new PlatformTaskContext(prop, null, null, target), new PlatformTaskContext(prop, null, null, null) }) {
			acks.clear();
			events = new ArrayList<>(List.of(first));
			ctx.getDataValidationAcknowledger().acknowledge(events, target, () -> samples);
			assertEquals(List.of(samples), acks);
			assertTrue(events.isEmpty());
		}
	}
}
