/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.notification;

import com.alrivo.uuid.UUID;

import java.io.Serializable;

/**
 * A notification a component sends to the users of the server.
 */
public class NotificationEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum MessageType {
		info, warning, error
	}

	public final String category;
	public final UUID componentUUID;
	public final String title;
	public final String message;
	public final MessageType messageType;
	public final String resolution;
	public final long timeStamp = System.currentTimeMillis();

	public NotificationEvent(String category, UUID componentUUID, String title, String message, MessageType messageType,
			String resolution) {
		this.category = category;
		this.componentUUID = componentUUID;
		this.title = title;
		this.message = message;
		this.messageType = messageType;
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return "[" + messageType + "] " + category + " " + componentUUID + ": " + title + " - " + message
				+ (resolution == null || resolution.isEmpty() ? "" : " (" + resolution + ")");
	}
}
