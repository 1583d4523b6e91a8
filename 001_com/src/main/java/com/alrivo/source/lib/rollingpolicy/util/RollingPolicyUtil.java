package com.alrivo.source.lib.rollingpolicy.util;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.AdapterIllegalArgumentException;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the policy values of file targets. A value is a comma-separated list of "name:value"
 * pairs, for example "eventcount:10000,interval:5m"; names are case-insensitive and spaces are
 * ignored.
 */
public class RollingPolicyUtil {

	/**
	 * Maps a rolling policy value to roll-over properties (keys of RollOverProperty):
	 * <ul>
	 * <li>eventcount:N (roll over after N events), filesize:N[K|M|G] (after N bytes),
	 * interval:T (after time T, see RollOverProperty.getRotationIntervalInMilliSeconds);</li>
	 * <li>filelimit, sequencestart, incrementsequenceby (numbers), adddefaultsequence and append
	 * (true/false) for the file names;</li>
	 * <li>a name without a value is a policy by itself, e.g. "SourceFilenameChange".</li>
	 * </ul>
	 * "rolloverpolicy" holds the policies found, in the order given, e.g. "eventcount,interval".
	 * eventcount, filesize and rotationinterval (milliseconds) are stored as Long.
	 */
	public static Map<String, Object> mapPolicyValueToRollOverPolicyName(String policyValue)
			throws AdapterHaltableException {
		Map<String, Object> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		StringBuilder policies = new StringBuilder();
		for (Map.Entry<String, String> pair : split(policyValue).entrySet()) {
			String name = pair.getKey();
			String value = pair.getValue();
			try {
				switch (name) {
				case RollOverProperty.EVENT_COUNT:
					result.put(RollOverProperty.EVENT_COUNT, Long.parseLong(value));
					break;
				case RollOverProperty.FILE_SIZE:
					result.put(RollOverProperty.FILE_SIZE, parseSize(value));
					break;
				case "interval":
					result.put(RollOverProperty.ROTATION_INTERVAL, RollOverProperty.getRotationIntervalInMilliSeconds(value));
					break;
				case RollOverProperty.FILE_LIMIT:
				case RollOverProperty.SEQUENCE_START:
				case RollOverProperty.INCREMENT_SEQUENCE_BY:
					result.put(name, Integer.parseInt(value));
					continue;
				case RollOverProperty.ADD_DEFAULT_SEQUENCE:
				case RollOverProperty.APPEND:
					result.put(name, Boolean.parseBoolean(value));
					continue;
				default:
					if (value != null)
						throw new AdapterIllegalArgumentException("Unknown rolling policy option \"" + name
								+ "\" in \"" + policyValue + "\"");
				}
			} catch (NumberFormatException | AdapterException e) {
				throw new AdapterIllegalArgumentException("Invalid value \"" + value + "\" for " + name
						+ " in rolling policy \"" + policyValue + "\"", e);
			}
			if (policies.length() > 0)
				policies.append(',');
			policies.append(name);
		}
		result.put(RollOverProperty.ROLLOVER_POLICY, policies.toString());
		return result;
	}

	/**
	 * Maps a flush policy such as "EventCount:100,Interval:30s" to "flushcount" (Integer) and
	 * "flushinterval" (the interval text). Other names are ignored.
	 */
	public static Map<String, Object> extractFlushProperties(String flushPolicy) {
		Map<String, Object> result = new HashMap<>();
		for (Map.Entry<String, String> pair : split(flushPolicy).entrySet()) {
			if (pair.getValue() == null)
				continue;
			if (pair.getKey().equals("eventcount"))
				result.put("flushcount", Integer.parseInt(pair.getValue()));
			else if (pair.getKey().equals("interval"))
				result.put("flushinterval", pair.getValue());
		}
		return result;
	}

	/**
	 * Lower-case names to their values (null for a name given alone), in the given order.
	 */
	private static Map<String, String> split(String policyValue) {
		Map<String, String> pairs = new java.util.LinkedHashMap<>();
		if (policyValue == null)
			return pairs;
		for (String part : policyValue.replaceAll("\\s", "").split(",")) {
			if (part.isEmpty())
				continue;
			int colon = part.indexOf(':');
			if (colon < 0)
				pairs.put(part.toLowerCase(Locale.ROOT), null);
			else
				pairs.put(part.substring(0, colon).toLowerCase(Locale.ROOT), part.substring(colon + 1));
		}
		return pairs;
	}

	private static long parseSize(String value) {
		String size = value.toUpperCase(Locale.ROOT);
		if (size.endsWith("B"))
			size = size.substring(0, size.length() - 1);
		long multiplier = 1L;
		if (size.endsWith("K"))
			multiplier = 1024L;
		else if (size.endsWith("M"))
			multiplier = 1024L * 1024L;
		else if (size.endsWith("G"))
			multiplier = 1024L * 1024L * 1024L;
		if (multiplier != 1L)
			size = size.substring(0, size.length() - 1);
		return Long.parseLong(size) * multiplier;
	}
}
