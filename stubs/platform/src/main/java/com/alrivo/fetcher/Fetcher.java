/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.fetcher;

import com.alrivo.proc.events.WAEvent;

/**
 * Takes one column's value out of an event: from the after image, or the before image when
 * asked.
 */
public interface Fetcher {
	Object fetch(WAEvent event);

	Object fetch(WAEvent event, boolean fromBefore);
}
