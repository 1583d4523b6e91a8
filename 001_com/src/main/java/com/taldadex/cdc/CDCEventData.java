/*
 * Pairs an event with its source position; both are set once in the constructor and afterwards
 * only read through the getters.
 */
package com.taldadex.cdc;

import com.alrivo.event.Event;
import com.alrivo.recovery.SourcePosition;

public class CDCEventData {
    Event event;
    SourcePosition sourcePosition;

    public CDCEventData(Event event, SourcePosition sourcePosition) {
        this.event = event;
        this.sourcePosition = sourcePosition;
    }

    public Event getEvent() {
        return event;
    }

    public SourcePosition getSourcePosition() {
        return sourcePosition;
    }
}
