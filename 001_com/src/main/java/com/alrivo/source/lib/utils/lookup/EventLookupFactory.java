package com.alrivo.source.lib.utils.lookup;

import com.alrivo.event.Event;
import com.alrivo.proc.events.AvroEvent;
import com.alrivo.proc.events.JsonNodeEvent;
import com.alrivo.proc.events.ParquetEvent;
import com.alrivo.proc.events.WAEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the EventLookup for a list of tokens, chosen by the event type the fields belong to.
 * Tokens:
 * <ul>
 * <li>"@metadata(key)" and "@userdata(key)" read that key of the event's metadata or userdata map
 * (WAEvent, AvroEvent, ParquetEvent, JsonNodeEvent);</li>
 * <li>any other token is a data column name for a WAEvent, a slash-separated path for a
 * JsonNodeEvent, a field name for a typed event, and a constant for an AvroEvent or ParquetEvent
 * (or for a typed event without a field of that name).</li>
 * </ul>
 */
public class EventLookupFactory {
	private static final Logger logger = LogManager.getLogger(EventLookupFactory.class);
	private static final String METADATA = "@metadata(";
	private static final String USERDATA = "@userdata(";

	/**
	 * Returns null when there are no tokens.
	 */
	public static EventLookup getEventLookup(Field[] fields, String[] tokens) {
		if (tokens == null || tokens.length == 0)
			return null;
		Class<?> eventType = eventType(fields);
		if (eventType == null)
			return typedEventLookup(fields, tokens);

		List<TypeLookup> lookups = new ArrayList<>();
		for (String token : tokens) {
			String trimmed = token.trim();
			String key;
			if ((key = argument(trimmed, METADATA)) != null) {
				lookups.add(new MetadataTypeLookup(key));
			} else if ((key = argument(trimmed, USERDATA)) != null) {
				lookups.add(new UserdataTypeLookup(key));
			} else if (eventType == WAEvent.class) {
				lookups.add(new WAEventDataLookup(trimmed));
			} else if (eventType == JsonNodeEvent.class) {
				lookups.add(new JsonNodeEventDataLookup(trimmed));
			} else {
				lookups.add(new StaticValueLookup(trimmed));
			}
		}
		if (eventType == WAEvent.class)
			return new WAEventLookup(lookups);
		if (eventType == JsonNodeEvent.class)
			return new JsonNodeEventLookup(lookups);
		if (eventType == AvroEvent.class)
			return new AvroEventLookup(lookups);
		return new ParquetEventLookup(lookups);
	}

	/**
	 * Lookup of the key fields of a stream (its key factory), by the rules above for the type of
	 * the first event seen. Null when the stream has no key fields, so its events are not split by
	 * key.
	 */
	public static EventLookup getEventLookup(String streamName, List<String> keyFields) {
		if (keyFields == null || keyFields.isEmpty()) {
			if (logger.isDebugEnabled())
				logger.debug("Stream " + streamName + " has no key fields; no key lookup is used");
			return null;
		}
		String[] tokens = keyFields.toArray(new String[0]);
		return new EventLookup() {
			private EventLookup lookup;

			@Override
			public List<Object> get(Event event) throws Exception {
				if (lookup == null)
					lookup = getEventLookup(event.getClass().getFields(), tokens);
				return lookup.get(event);
			}
		};
	}

	/**
	 * WAEvent, AvroEvent, ParquetEvent or JsonNodeEvent when a field is declared by one of them,
	 * else null (a typed event).
	 */
	private static Class<?> eventType(Field[] fields) {
		if (fields == null)
			return null;
		Class<?>[] known = { WAEvent.class, AvroEvent.class, ParquetEvent.class, JsonNodeEvent.class };
		for (Field field : fields) {
			for (Class<?> type : known) {
				if (type.isAssignableFrom(field.getDeclaringClass()))
					return type;
			}
		}
		return null;
	}

	private static EventLookup typedEventLookup(Field[] fields, String[] tokens) {
		Map<String, Field> fieldsByToken = new LinkedHashMap<>();
		Map<String, StaticValue> staticValues = new LinkedHashMap<>();
		for (String token : tokens) {
			String trimmed = token.trim();
			Field match = null;
			if (fields != null) {
				for (Field field : fields) {
					if (field.getName().equals(trimmed)) {
						match = field;
						break;
					}
				}
			}
			if (match == null) {
				staticValues.put(trimmed, new StaticValue(trimmed));
				try {
					match = StaticValue.class.getField("value");
				} catch (NoSuchFieldException e) {
					throw new IllegalStateException(e);
				}
			}
			fieldsByToken.put(trimmed, match);
		}
		return new TypedEventLookup(fieldsByToken, staticValues);
	}

	/**
	 * The text between the prefix and a closing ')' ending the token, or null if the token has
	 * another form. The prefix is matched ignoring case.
	 */
	private static String argument(String token, String prefix) {
		if (token.length() > prefix.length() && token.regionMatches(true, 0, prefix, 0, prefix.length())
				&& token.endsWith(")"))
			return token.substring(prefix.length(), token.length() - 1).trim();
		return null;
	}
}
