/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

/**
 * An object sent downstream with its sequence number, waiting for its acknowledgement.
 */
public class Packet {
	private final int sequenceNo;
	private final Object object;
	private boolean acknowledged;

	public Packet(int sequenceNo, Object object) {
		this.sequenceNo = sequenceNo;
		this.object = object;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public Object getObject() {
		return object;
	}

	public void setAcknowledged() {
		acknowledged = true;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
