/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.kafka;

/**
 * A Kafka message offset.
 */
public class KafkaLongOffset extends Offset {
	private static final long serialVersionUID = 1L;

	private final Long offset;

	public KafkaLongOffset(Long offset) {
		this.offset = offset;
	}

	@Override
	public int compareTo(Offset other) {
		return offset.compareTo(((KafkaLongOffset) other).offset);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KafkaLongOffset && offset.equals(((KafkaLongOffset) o).offset);
	}

	@Override
	public int hashCode() {
		return offset.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(offset);
	}
}
