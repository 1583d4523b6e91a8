/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.event;

import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

/**
 * An event flowing between components.
 */
public interface Event {
	UUID get_wa_SimpleEvent_ID();

	SourceLeeEntry getLeeEntry();

	long getTimeStamp();

	Object[] getPayload();
}
