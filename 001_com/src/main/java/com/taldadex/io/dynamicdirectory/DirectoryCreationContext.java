/*
 * Mutable holder pairing an event with a directory string; both stay null until their setters are
 * called.
 */
package com.taldadex.io.dynamicdirectory;

import com.alrivo.event.Event;

public class DirectoryCreationContext {
    private Event event = null;
    private String directoryString = null;

    public void setEvent(Event event) {
        this.event = event;
    }
    public void setDirectoryString(String directoryString) {
        this.directoryString = directoryString;
    }

    public Event getEvent() {
        return event;
    }

    public String getDirectoryString() {
        return directoryString;
    }
}
