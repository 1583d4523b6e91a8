/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

import com.alrivo.event.Event;

/**
 * A writer that can tell events it has no use for.
 */
public interface Discarder {
	boolean isDiscarded(Event event);
}
