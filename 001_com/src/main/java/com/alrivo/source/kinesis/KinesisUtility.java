package com.alrivo.source.kinesis;

public class KinesisUtility {

	/**
	 * Converts the Kinesis shardId to Taldadex partition Id
	 */
	public static int convertShardIdtoPartitionId(String shardId) {
		// Drops the 8-character "shardId-" prefix, e.g. "shardId-000000000007" gives 7.
		String shardInt = shardId.substring(8);
		return Integer.parseInt(shardInt);
	}

	/**
	 * Converts the Taldadex partitionId to Kinesis shardId
	 */
	public static String convertPartitionIdToKinesisShardId(int partitionId) {
		// Pads to 12 digits: 7 becomes "shardId-000000000007".
		return "shardId-" + String.format("%012d", partitionId);
	}
}
