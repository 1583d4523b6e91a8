/*
 * Pattern strings for day-month-year times: nine S digits give nanoseconds, and the bracketed
 * parts make the zone ID and zone name optional.
 */
package com.alrivo.source.cdc.common;

public class DateTimeFormatterConstants {

	public static final String JODA_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";
	public static final String JODA_TIME_NANO_FORMAT = "dd-MMM-yyyy HH:mm:ss.SSSSSSSSS";
	public static final String ZONED_TIME_NANO_FORMAT = "dd-MMM-yyyy HH:mm:ss.SSSSSSSSS [VV][z]";
	public static final String ZONED_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss z";

}
