/*
 * Tests Property, which reads typed settings from a caller's map. Its getters trim and parse
 * string values and return the supplied default for an absent key, a null value or text they
 * cannot parse. The validators throw IllegalArgumentException where a getter would fall back. It
 * also parses retry-policy strings, semicolon-separated key=value lists with "AS type" casts, and
 * the Tables property into a table name plus named column groups. Property works on the caller's
 * map itself, so writes through it are visible to the caller.
 */
package com.alrivo.source.lib.prop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class PropertyTest {

	@Test
	public void gettersFallBackToTheDefaultForAbsentNullAndUnreadableValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		// " TRUE " is trimmed and read without regard to case, giving true.
		map.put("Compression", " TRUE ");
		// "yes" is not a boolean the getter accepts, so the default true comes back;
		// validateBoolean rejects the same value below.
		map.put("SendBeforeImage", "yes");
		map.put("FetchSize", " 500 ");
		// "many" does not parse as an int, so getInt returns the default 10.
		map.put("QueueSize", "many");
		// A Long value is accepted too: the static getInt returns 45, and getString returns its
		// text "45".
		map.put("QuiesceTimeout", 45L);
		map.put("_h_WaitBeforeThreadsTerminated", "900");
		map.put("Username", null);
		Property prop = new Property(map);

		assertTrue(prop.getBoolean("Compression", false));
		assertTrue(prop.getBoolean("SendBeforeImage", true));
		assertFalse(prop.getBoolean("Absent", false));
		assertEquals(500, prop.getInt("FetchSize", 10));
		assertEquals(10, prop.getInt("QueueSize", 10));
		assertEquals(45, Property.getInt(map, "QuiesceTimeout", 30));
		assertEquals(900L, prop.getLong("_h_WaitBeforeThreadsTerminated", 1L));
		assertEquals("dflt", prop.getString("Username", "dflt"));
		assertEquals("45", prop.getString("QuiesceTimeout", null));
		assertEquals("x", prop.getObject("Absent", "x"));
		// With no Password key, getPassword returns null.
		assertEquals(null, prop.getPassword("Password"));

		// writes through the Property reach the caller's map
		prop.getMap().put("Tables", "dbo.A;");
		prop.propMap.put("TablesWildcard", "dbo.%");
		assertEquals("dbo.A;", map.get("Tables"));
		// getMap returns the very map passed in, not a copy.
		assertSame(map, prop.getMap());
		assertEquals("dbo.%", map.get("TablesWildcard"));
	}

	@Test
	public void validatorsRejectWhatTheGettersWouldReplaceByTheDefault() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Case-insensitive "False" and a Boolean object both pass validateBoolean.
		map.put("Compression", "False");
		map.put("SupportPDB", Boolean.TRUE);
		map.put("SendBeforeImage", "yes");
		// validateInt bounds are inclusive: 100000 passes for range 1..100000, "0" is below it and
		// "ten" is not a number.
		map.put("FetchSize", "100000");
		map.put("QueueSize", "0");
		map.put("Threads", "ten");
		Property prop = new Property(map);

		prop.validateBoolean("Compression");
		prop.validateBoolean("SupportPDB");
		prop.validateInt("FetchSize", 1, 100000);
		assertThrows(IllegalArgumentException.class, () -> prop.validateBoolean("SendBeforeImage"));
		assertThrows(IllegalArgumentException.class, () -> prop.validateInt("QueueSize", 1, 100000));
		assertThrows(IllegalArgumentException.class, () -> prop.validateInt("Threads", 1, 100000));
	}

	@Test
	public void retryPolicyAndKeyValuePairsAreParsedWithDefaultsForMissingParts() {
		Map<String, Object> map = new HashMap<String, Object>();
		// RetryInterval=5 gives a retry wait of 5000 ms. maxRetries=bad falls back to 3, and key
		// case does not matter.
		map.put("connectionRetryPolicy", "timeOut=10, RetryInterval=5, maxRetries=bad");
		RetryPolicy policy = new Property(map).parseRetryPolicy("connectionRetryPolicy");
		assertEquals(5000L, policy.getRetryWait());
		assertEquals(3, policy.getMaxRetries());

		// With no policy string, the defaults are a 30000 ms wait and 3 retries.
		RetryPolicy absent = new Property(new HashMap<String, Object>()).parseRetryPolicy("connectionRetryPolicy");
		assertEquals(30000L, absent.getRetryWait());
		assertEquals(3, absent.getMaxRetries());

		// Entries split on ';' and then at the first '=', so "a=b=c" gives "b=c". Spaces around
		// '=' and "AS" are trimmed, and "AS INTEGER" or "as boolean" turn the value into an
		// Integer or a Boolean. The first entry is asserted under the lower-case key "keytype".
		Map<String, Object> pairs = new Property(map).keyValuePairsAsMap("KeyType=aes|rsa; KeySize = 256 AS INTEGER;Prepend=true as boolean;a=b=c");
		assertEquals("aes|rsa", pairs.get("keytype"));
		assertEquals(256, pairs.get("KeySize"));
		assertEquals(Boolean.TRUE, pairs.get("Prepend"));
		assertEquals("b=c", pairs.get("a"));
		// An empty entry between two semicolons throws.
		assertThrows(IllegalArgumentException.class, () -> new Property(map).keyValuePairsAsMap("a=1;;b=2"));
	}

	@Test
	public void tablesEntriesSplitIntoTableAndNamedGroups() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Entries split on ';' outside quotes, and the blank entry is skipped. Each key is the
		// table name with its column-exclusion parentheses, and each group such as KEYCOLUMNS(...)
		// becomes an array split on commas outside quotes. Keys come back in input order.
		map.put("Tables", "HR.EMP(-SAL) KEYCOLUMNS(ID, DEPT); ;HR.\"My;Dept\" COLUMNMAP(a=\"x,y\",b=2) KEYCOLUMNS ( ID );HR.JOB");
		Map<String, Map<String, String[]>> tables = new Property(map).parseTableProperty();

		Iterator<String> names = tables.keySet().iterator();
		assertEquals("HR.EMP(-SAL)", names.next());
		assertEquals("HR.\"My;Dept\"", names.next());
		assertEquals("HR.JOB", names.next());
		assertFalse(names.hasNext());
		assertArrayEquals(new String[] { "ID", "DEPT" }, tables.get("HR.EMP(-SAL)").get("KEYCOLUMNS"));
		assertArrayEquals(new String[] { "a=\"x,y\"", "b=2" }, tables.get("HR.\"My;Dept\"").get("COLUMNMAP"));
		assertArrayEquals(new String[] { "ID" }, tables.get("HR.\"My;Dept\"").get("KEYCOLUMNS"));
		assertTrue(tables.get("HR.JOB").isEmpty());

		// Text after a table that is not a NAME(...) group makes parsing throw.
		map.put("Tables", "HR.EMP KEYCOLUMNS(ID) junk");
		assertThrows(IllegalArgumentException.class, () -> new Property(map).parseTableProperty());
	}
}
