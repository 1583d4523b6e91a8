/*
 * Checks that KinesisUtility maps a partition id to "shardId-" followed by a twelve-digit
 * zero-padded number and back, for example 7 to "shardId-000000000007", and that 123 survives the
 * round trip.
 */
package com.alrivo.source.kinesis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KinesisUtilityTest {

	@Test
	void shardIdAndPartitionIdMapBothWays() {
		assertEquals("shardId-000000000007", KinesisUtility.convertPartitionIdToKinesisShardId(7));
		assertEquals(7, KinesisUtility.convertShardIdtoPartitionId("shardId-000000000007"));
		assertEquals(123, KinesisUtility.convertShardIdtoPartitionId(KinesisUtility.convertPartitionIdToKinesisShardId(123)));
	}
}
