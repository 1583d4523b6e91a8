/*
 * Value object with no setters that pairs the number of head-of-queue events acknowledged with the
 * merged position of those events.
 */
package com.taldadex.order.assembler;

import com.alrivo.recovery.Position;

/**
 * This object encapsulates the number of events actually acknowledged...
 * 
 */
public class OrderAcknowledgement {
	private int noOfEventsAcked = 0;
	private Position eventsInPubSub = null;

	public OrderAcknowledgement(int n, Position p) {
		this.noOfEventsAcked = n;
		this.eventsInPubSub = p;
	}

	public int getNoOfEventsAcked() {
		return noOfEventsAcked;
	}

	public Position getEventsInPubSub() {
		return eventsInPubSub;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if the object was built with a null position.
		return "No of events acknowledged " + noOfEventsAcked + ". Merged position of acknowledged events " + eventsInPubSub.toString();
	}

}
