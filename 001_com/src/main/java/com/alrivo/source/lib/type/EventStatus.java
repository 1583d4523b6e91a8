/*
 * Two-constant enum telling whether an event is published or not.
 */
package com.alrivo.source.lib.type;

public enum EventStatus {
	
	NO_EVENT,
	PUBLISH_EVENT

}
