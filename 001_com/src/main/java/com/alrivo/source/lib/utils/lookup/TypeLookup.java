/*
 * Base for lookups that each pull one value from an event, guided by the lookupToken that
 * subclasses set.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;

public abstract class TypeLookup {
	protected String lookupToken;

	public abstract Object get(Event event);
}
