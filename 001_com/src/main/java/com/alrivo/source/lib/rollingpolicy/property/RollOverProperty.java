package com.alrivo.source.lib.rollingpolicy.property;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;

import java.util.Locale;
import java.util.Map;

/**
 * Roll-over settings of a file target, read from the map that RollingPolicyUtil builds from the
 * policy value (keys below).
 */
public class RollOverProperty {
	public static final String ROLLOVER_POLICY = "rolloverpolicy";
	public static final String EVENT_COUNT = "eventcount";
	public static final String FILE_SIZE = "filesize";
	public static final String ROTATION_INTERVAL = "rotationinterval";
	public static final String FILE_LIMIT = "filelimit";
	public static final String SEQUENCE_START = "sequencestart";
	public static final String INCREMENT_SEQUENCE_BY = "incrementsequenceby";
	public static final String ADD_DEFAULT_SEQUENCE = "adddefaultsequence";
	public static final String APPEND = "append";

	private final boolean append;
	private final int fileLimit;
	private final int sequenceStart;
	private final int incrementSequenceBy;
	private final boolean addDefaultSequence;

	public RollOverProperty(Map<String, Object> properties) {
		Property prop = new Property(properties);
		append = prop.getBoolean(APPEND, false);
		fileLimit = prop.getInt(FILE_LIMIT, -1);
		sequenceStart = prop.getInt(SEQUENCE_START, 0);
		incrementSequenceBy = prop.getInt(INCREMENT_SEQUENCE_BY, 1);
		addDefaultSequence = prop.getBoolean(ADD_DEFAULT_SEQUENCE, true);
	}

	public boolean shouldAppend() {
		return append;
	}

	/**
	 * Number of files kept before the sequence starts over; -1 for no limit.
	 */
	public int getFileLimit() {
		return fileLimit;
	}

	public int getSequenceStart() {
		return sequenceStart;
	}

	public int getIncrementSequenceBy() {
		return incrementSequenceBy;
	}

	public boolean shouldAddDefaultSequence() {
		return addDefaultSequence;
	}

	/**
	 * Converts an interval such as "500ms", "30s", "5m", "2h" or "1d" to milliseconds. The unit is
	 * required; its case is ignored. A leading minus sign is kept.
	 */
	public static long getRotationIntervalInMilliSeconds(String interval) throws AdapterException {
		if (interval == null)
			throw new AdapterException("Interval is not specified");
		String value = interval.trim().toLowerCase(Locale.ROOT);
		int unitStart = value.length();
		while (unitStart > 0 && Character.isLetter(value.charAt(unitStart - 1)))
			unitStart--;
		String number = value.substring(0, unitStart).trim();
		String unit = value.substring(unitStart);
		long multiplier;
		switch (unit) {
		case "ms":
			multiplier = 1L;
			break;
		case "s":
			multiplier = 1000L;
			break;
		case "m":
			multiplier = 60L * 1000L;
			break;
		case "h":
			multiplier = 60L * 60L * 1000L;
			break;
		case "d":
			multiplier = 24L * 60L * 60L * 1000L;
			break;
		default:
			throw new AdapterException("Invalid time unit in interval \"" + interval
					+ "\". Use ms, s, m, h or d, for example 30s or 5m");
		}
		try {
			return Long.parseLong(number) * multiplier;
		} catch (NumberFormatException e) {
			throw new AdapterException("Invalid interval \"" + interval + "\"", e);
		}
	}
}
