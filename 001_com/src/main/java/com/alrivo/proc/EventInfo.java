/*
 * Holds a channel number, an event and an optional stemma position; the two-argument constructor
 * leaves pos null.
 */
package com.alrivo.proc;

import com.alrivo.event.Event;
import com.alrivo.recovery.ImmutableStemma;

class EventInfo{
    public int channel;
    public Event event;
    public ImmutableStemma pos;
    public EventInfo(int channel, Event event, ImmutableStemma pos){
        this.channel = channel;
        this.event = event;
        this.pos = pos;
    }
    public EventInfo(int channel, Event event){
        this.channel = channel;
        this.event = event;
    }
}
