/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.recovery;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Base of the reassemblers that release acknowledgements in sending order while they arrive out
 * of order. Subclasses work on the queue of sent packets.
 */
public class OutofOrderAckReassembler {
	protected Deque<Packet> packetDeque = new ConcurrentLinkedDeque<>();
	protected long ackedCountInQueue;
	protected long countAssemblerQueue;

	public OutofOrderAckReassembler() {
	}
}
