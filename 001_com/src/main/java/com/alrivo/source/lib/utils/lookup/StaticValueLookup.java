/*
 * Ignores the event and always returns its own token, so the configured string is the constant
 * value.
 */
package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;

public class StaticValueLookup extends TypeLookup {

	public StaticValueLookup(String lookupToken) {
		this.lookupToken = lookupToken;
	}

	@Override
	public Object get(Event event) {
		return this.lookupToken;
	}

}
