/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.event;

import java.io.Serializable;

import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

/**
 * Base of the platform's events: an id and a timestamp taken when the event is made.
 */
public abstract class SimpleEvent implements Event, Serializable {
	private static final long serialVersionUID = 1L;

	protected UUID _wa_SimpleEvent_ID;
	protected long timeStamp;
	protected SourceLeeEntry leeEntry;

	protected SimpleEvent() {
		this.timeStamp = System.currentTimeMillis();
		this._wa_SimpleEvent_ID = new UUID(timeStamp);
	}

	@Override
	public UUID get_wa_SimpleEvent_ID() {
		return _wa_SimpleEvent_ID;
	}

	@Override
	public SourceLeeEntry getLeeEntry() {
		return leeEntry;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public abstract Object[] getPayload();
}
