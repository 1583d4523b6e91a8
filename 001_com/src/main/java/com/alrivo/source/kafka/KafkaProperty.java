package com.alrivo.source.kafka;

import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;

import java.util.Map;

/**
 * Kafka reader properties and where to start reading: startOffset 0 reads every partition from
 * its beginning, -1 (or no startOffset) from its end; startTimestamp alone reads from that time.
 * Subclasses add per-partition lists.
 */
public class KafkaProperty extends Property {

	/**
	 * Partition id to start offset, from "0=10;1=20".
	 */
	public Map<String, Integer> startOffsetPartitionIdListMap;
	/**
	 * Partition id to start timestamp.
	 */
	public Map<String, String> startTimeStampPartitionIdListMap;
	public positiontype posType;
	/**
	 * The startOffset or startTimestamp text the position was taken from.
	 */
	public String positionValue;

	public KafkaProperty(Map<String, Object> properties) {
		super(properties);
	}

	/**
	 * Sets posType and positionValue. Throws IllegalArgumentException when both startOffset and
	 * startTimestamp are given, or startOffset is anything but 0 or -1.
	 */
	public void initializeStartOffset() {
		String startOffset = getString("startOffset", null);
		String startTimestamp = getString("startTimestamp", null);
		if (startTimestamp != null && !startTimestamp.trim().isEmpty()) {
			positionValue = startTimestamp.trim();
			if (startOffset != null && !startOffset.trim().isEmpty()) {
				positionValue = startOffset.trim();
				throw new IllegalArgumentException("Position by startOffset (" + startOffset + ") and position by timestamp ("
						+ startTimestamp + ") can not be supported at the same time.");
			}
			posType = positiontype.WA_POSITION_TIMESTAMP;
			return;
		}
		positionValue = (startOffset == null || startOffset.trim().isEmpty()) ? "-1" : startOffset.trim();
		if (positionValue.equals("0")) {
			posType = positiontype.WA_POSITION_SOF;
		} else if (positionValue.equals("-1")) {
			posType = positiontype.WA_POSITION_EOF;
		} else {
			throw new IllegalArgumentException("Invalid startOffset (" + positionValue + "), supported values are 0 and -1.");
		}
	}
}
