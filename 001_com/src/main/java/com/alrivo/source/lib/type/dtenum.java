package com.alrivo.source.lib.type;

/**
 * How date-time values are returned: as Joda DateTime, as java.time ZonedDateTime, or as text.
 */
public enum dtenum {
	asJODA,
	asZonedDateTime,
	asString
}
