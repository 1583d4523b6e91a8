/*
 * Builds four date-time formatters once per instance, two with Joda and two with java.time, and
 * files each in a map keyed by one of the name constants. Callers look up a formatter by key
 * through the getters. Those getters return the live maps, so any change a caller makes is seen by
 * every other user of this instance.
 */
package com.alrivo.source.cdc.common;

import java.time.format.DateTimeFormatterBuilder;
import java.util.HashMap;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OracleDateTimeFormatter {

	private DateTimeFormatter jodaDateFormatter = null;
	private DateTimeFormatter jodaTimestampFormatter = null;
	private java.time.format.DateTimeFormatter zonedDateFormatter = null;
	private java.time.format.DateTimeFormatter zonedTimestampFormatter = null;
	public static final String TIMEZONE_UTC = "UTC";
	public static final String TIMEZONE_Z = "Z";
	public static final String JODA_DATE_FORMAT = "JODA_DATE_FORMAT";
	public static final String JODA_TIME_NANO_FORMAT = "JODA_TIME_NANO_FORMAT";
	public static final String ZONED_DATE_FORMAT = "ZONED_DATE_FORMAT";
	/**
	 * The key string differs from the constant's name, so lookups must pass this constant rather
	 * than a literal.
	 */
	public static final String ZONED_TIME_NANO_FORMAT = "ZODA_TIME_NANO_FORMAT";

	private HashMap<String, DateTimeFormatter> jodaFormatterMap = null;
	private HashMap<String, java.time.format.DateTimeFormatter> zonedFormatterMap = null;

	public OracleDateTimeFormatter() {
		this.jodaDateFormatter = DateTimeFormat.forPattern(DateTimeFormatterConstants.JODA_DATE_FORMAT);
		this.jodaTimestampFormatter = DateTimeFormat.forPattern(DateTimeFormatterConstants.JODA_TIME_NANO_FORMAT);

		// Case-insensitive parsing lets upper-case month abbreviations match the MMM field.
		this.zonedDateFormatter = new DateTimeFormatterBuilder().parseCaseInsensitive()
				.appendPattern(DateTimeFormatterConstants.ZONED_DATE_FORMAT).toFormatter();
		this.zonedTimestampFormatter = new DateTimeFormatterBuilder().parseCaseInsensitive()
				.appendPattern(DateTimeFormatterConstants.ZONED_TIME_NANO_FORMAT).toFormatter();

		// Double-brace initialization reads the formatter fields, so they must be assigned above
		// this point or the map would hold nulls.
		this.jodaFormatterMap = new HashMap<String, DateTimeFormatter>() {
			{
				this.put(JODA_DATE_FORMAT, jodaDateFormatter);
				this.put(JODA_TIME_NANO_FORMAT, jodaTimestampFormatter);
			}
		};

		this.zonedFormatterMap = new HashMap<String, java.time.format.DateTimeFormatter>() {
			{
				this.put(ZONED_DATE_FORMAT, zonedDateFormatter);
				this.put(ZONED_TIME_NANO_FORMAT, zonedTimestampFormatter);
			}
		};

	}

	public HashMap<String, DateTimeFormatter> getJodaFormatterMap() {
		return jodaFormatterMap;
	}

	public HashMap<String, java.time.format.DateTimeFormatter> getZonedFormatterMap() {
		return zonedFormatterMap;
	}
}
