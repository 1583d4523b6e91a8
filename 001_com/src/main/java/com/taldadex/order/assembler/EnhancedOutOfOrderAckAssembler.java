/*
 * Marks packets acknowledged out of order but releases acknowledgements only for the unbroken
 * acknowledged run at the head of the queue. Each call marks one packet by sequence number. It
 * then pops acknowledged packets from the front until it reaches the first unacknowledged one,
 * merging their stemma positions into a single position.
 */
package com.taldadex.order.assembler;

import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.OutofOrderAckReassembler;
import com.alrivo.recovery.Packet;
import com.alrivo.recovery.PathManager;

import java.util.Iterator;

public class EnhancedOutOfOrderAckAssembler extends OutofOrderAckReassembler {


	public EnhancedOutOfOrderAckAssembler() {
		super();
	}

	public Object acknowledgeReceive(int sequenceNo) {
		// Find the packet in the queue and set it to acknowledged
		Packet packet;
		// Only the first packet with this sequence number is marked; an unknown number marks
		// nothing, and this scan runs outside the synchronized block.
		for (Iterator<Packet> iterator = packetDeque.iterator(); iterator.hasNext();) {
			packet = (Packet) iterator.next();
			if (packet.getSequenceNo() == sequenceNo) {
				packet.setAcknowledged();
				ackedCountInQueue++;
				break;
			}
		}

		PathManager pathsAcked = new PathManager();
		Integer eventsAcked = 0;
		synchronized (this) {

			// Iterate from all from beginning - till the point
			// where packet is NOT acknowledged
			for (Iterator<Packet> iterator = packetDeque.iterator(); iterator.hasNext();) {
				packet = (Packet) iterator.next();
				if (packet.isAcknowledged()) {
					eventsAcked++;
					Object object = packet.getObject();

					ImmutableStemma stemma = (ImmutableStemma) object;
					pathsAcked.mergeHigherPositions(stemma.toPosition());
				} else
					break;
				packetDeque.removeFirstOccurrence(packet);
			}
		}
		// Example: with queue 1,2,3 and packet 2 already acked, acking 1 removes packets 1 and 2,
		// stops at 3 and returns a count of 2; acking 3 first returns null.
		return (eventsAcked == 0 ? null : new OrderAcknowledgement(eventsAcked, pathsAcked.toPosition()));
	}

	public void clearQueue() {
		packetDeque.clear();
	}

	public long getCountAssemblerQueue() {
		return countAssemblerQueue;
	}

	public long getAckedCountInQueue() {
		return ackedCountInQueue;
	}

}
