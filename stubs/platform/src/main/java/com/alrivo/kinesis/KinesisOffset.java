/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.kinesis;

import java.math.BigInteger;

import com.alrivo.kafka.Offset;

/**
 * A Kinesis sequence number; sequence numbers are decimal and compare as numbers.
 */
public class KinesisOffset extends Offset {
	private static final long serialVersionUID = 1L;

	private final String sequenceNumber;

	public KinesisOffset(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public int compareTo(Offset other) {
		return new BigInteger(sequenceNumber).compareTo(new BigInteger(((KinesisOffset) other).sequenceNumber));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KinesisOffset && sequenceNumber.equals(((KinesisOffset) o).sequenceNumber);
	}

	@Override
	public int hashCode() {
		return sequenceNumber.hashCode();
	}

	@Override
	public String toString() {
		return sequenceNumber;
	}
}
