/*
 * Checks how initializeStartOffset turns the startOffset and startTimestamp properties into a
 * position type and per-partition maps. A list of partition offsets wins over timestamps and
 * removes startTimestamp from the map. A timestamp list alone gives timestamp positioning. "-1"
 * means end of stream even when timestamps are given, "0" means start of stream, and any other
 * single offset is rejected.
 */
package com.alrivo.source.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.source.lib.type.positiontype;

class KafkaProperty_2_1Test {

	@Test
	void startPositionFromPartitionListsOrTheBaseForms() {
		KafkaProperty_2_1 offsets = property("0=10;1=20", "0=2024-01-01 00:00:00");
		offsets.initializeStartOffset();
		assertEquals(positiontype.WA_POSITION_OFFSET, offsets.posType);
		// "0=10;1=20" becomes partition-id strings mapped to Integer offsets, {"0"=10, "1"=20}.
		assertEquals(Map.of("0", 10, "1", 20), offsets.startOffsetPartitionIdListMap);
		// Once offsets are chosen, the timestamp entry no longer reads back from propMap.
		assertNull(offsets.propMap.get("startTimestamp"));

		KafkaProperty_2_1 times = property(null, "0=2024-01-01 00:00:00;1=2024-02-01 00:00:00");
		times.initializeStartOffset();
		assertEquals(positiontype.WA_POSITION_TIMESTAMP, times.posType);
		assertEquals(Map.of("0", "2024-01-01 00:00:00", "1", "2024-02-01 00:00:00"), times.startTimeStampPartitionIdListMap);
		KafkaProperty_2_1 endWins = property("-1", "0=2024-01-01 00:00:00");
		endWins.initializeStartOffset();
		assertEquals(positiontype.WA_POSITION_EOF, endWins.posType);

		KafkaProperty_2_1 beginning = property("0", null);
		beginning.initializeStartOffset();
		assertEquals(positiontype.WA_POSITION_SOF, beginning.posType);
		// A single offset other than 0 or -1, here 5, throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> property("5", null).initializeStartOffset());
	}

	/**
	 * Both keys are always put, even with a null value, so the property map holds explicit nulls
	 * for the forms not under test.
	 */
	private static KafkaProperty_2_1 property(String startOffset, String startTimestamp) {
		Map<String, Object> map = new HashMap<>();
		map.put("startOffset", startOffset);
		map.put("startTimestamp", startTimestamp);
		return new KafkaProperty_2_1(map);
	}
}
