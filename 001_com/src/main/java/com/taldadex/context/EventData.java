/*
 * Bundles an event with the object name and position string it belongs to. The constructor sets
 * all three values, and since there are no setters they are only read afterwards.
 */
package com.taldadex.context;

import com.alrivo.event.Event;

public class EventData {
    
    private Event event;
    private String objectName;
    private String position;
    
    public EventData(Event event, String objectName, String position) {
        this.event = event;
        this.objectName = objectName;
        this.position = position;
    }

    public Event getEvent() {
        return event;
    }
    public String getObjectName() {
        return objectName;
    }

    public String getPosition() {
        return position;
    }

}
