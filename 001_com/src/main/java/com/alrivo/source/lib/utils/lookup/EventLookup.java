/*
 * Contract for turning one event into an ordered list of extracted values.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;

import java.util.List;

public interface EventLookup {
	List<Object> get(Event event) throws Exception;
}
