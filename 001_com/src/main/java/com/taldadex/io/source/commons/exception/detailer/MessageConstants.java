/*
 * Holds the fixed suggested-action texts that the source detailers return, one string for each
 * kind of failure.
 */
package com.taldadex.io.source.commons.exception.detailer;

public class MessageConstants {
	public static final String INVALID_ARGUMENT_EXCEPTION = "Please provide valid argument for property";
	public static final String INVALID_RECORD_EXCEPTION = "Please check if the data/schema is corrupt";
	public static final String INVALID_DB_CONFIG_EXCEPTION = "Could not connect to the Database, check your configuration and try again.";
}
