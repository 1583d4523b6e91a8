/*
 * Checks that EnhancedOutOfOrderAckAssembler releases acknowledgements only for the unbroken run
 * of acknowledged packets at the head of its queue. The queue holds packets 1 to 3, each with a
 * stemma whose position is an integer offset. Each release reports how many packets left the queue
 * and the position of the last one.
 */
package com.taldadex.order.assembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Packet;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.uuid.UUID;

class EnhancedOutOfOrderAckAssemblerTest {

	/**
	 * Orders positions by a plain int, so the stemma for packet 3 is the highest.
	 */
	static class Offset extends SourcePosition {
		final int offset;

		Offset(int offset) {
			this.offset = offset;
		}

		/**
		 * The cast assumes every position compared in this test is an Offset.
		 */
		public int compareTo(SourcePosition other) {
			return Integer.compare(offset, ((Offset) other).offset);
		}
	}

	@Test
	void onlyTheLeadingRunOfAcknowledgedPacketsIsReleasedWithItsHighestPosition() {
		UUID source = new UUID(1L);
		// The array has length 4 so that packet i uses stemmas[i]; slot 0 stays null.
		ImmutableStemma[] stemmas = new ImmutableStemma[4];
		for (int i = 1; i <= 3; i++)
			stemmas[i] = ImmutableStemma.from(source, "d1", null, new Offset(i), "@");
		// The stand-in base class has no call that queues a packet, so the test fills the queue.
		EnhancedOutOfOrderAckAssembler assembler = new EnhancedOutOfOrderAckAssembler() {
			{
				for (int i = 1; i <= 3; i++)
					packetDeque.add(new Packet(i, stemmas[i]));
			}
		};
		// Packet 3 is acknowledged first but packets 1 and 2 are still pending, so nothing is
		// released.
		assertNull(assembler.acknowledgeReceive(3));
		// Acknowledging packet 1 releases it alone, with stemma 1's position.
		OrderAcknowledgement first = (OrderAcknowledgement) assembler.acknowledgeReceive(1);
		assertEquals(1, first.getNoOfEventsAcked());
		assertEquals(stemmas[1].toPosition(), first.getEventsInPubSub());
		// Acknowledging packet 2 releases 2 and the already acknowledged 3, giving a count of 2
		// and the position of stemma 3.
		OrderAcknowledgement rest = (OrderAcknowledgement) assembler.acknowledgeReceive(2);
		assertEquals(2, rest.getNoOfEventsAcked());
		assertEquals(stemmas[3].toPosition(), rest.getEventsInPubSub());
		// The queue is now empty, so a repeated acknowledgement of 2 releases nothing.
		assertNull(assembler.acknowledgeReceive(2));
	}
}
