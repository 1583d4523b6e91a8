/*
 * Four source kinds: reader, agent, listener or other.
 */
package com.alrivo.source.lib.type;

public enum sourcetype {
	
	READER,
	AGENT,
	LISTENER,
	OTHER

}
