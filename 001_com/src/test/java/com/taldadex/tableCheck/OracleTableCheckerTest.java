/*
 * Checks that OracleTableChecker.check connects with the ConnectionURL, Username and Password in
 * the map and probes each named marker table in turn. It expects the first missing table to raise
 * MarkerTableNotFoundException, with a message and suggested actions that name it. It expects a
 * login failure to raise ConnectionException instead. The database is loaded through Loader into a
 * directory that is wiped first.
 */
package com.taldadex.tableCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.alrivo.common.exc.ConnectionException;
import com.alrivo.common.exc.MarkerTableNotFoundException;

import stubs.oracle.Loader;

class OracleTableCheckerTest {

	@Test
	void eachMarkerTableIsProbedUntilOneIsMissing() throws Exception {
		FileUtils.deleteDirectory(new File("target/oracle-marker-test"));
		System.setProperty("oracle.standin.dir", "target/oracle-marker-test");
		// The marker table is created under user cdc, so CDC.MARKER exists and nothing else does.
		Loader.main(new String[] { "localhost:1521:orcl", "cdc", "pw", "-e", "CREATE TABLE cdc.marker (componentId varchar2(100) PRIMARY KEY, lastupdatedtime timestamp(6))" });
		// The map is copied into a HashMap because Map.of is immutable and the test changes
		// Username later.
		Map<String, Object> props = new HashMap<>(Map.of("ConnectionURL", "jdbc:oracle:thin:@localhost:1521:orcl", "Username", "cdc", "Password", "pw"));
		// All tables exist here, so check returns without throwing.
		OracleTableChecker.check(props, Set.of("CDC.MARKER"));

		// A LinkedHashSet keeps the probe order, so CDC.GONE is met before CDC.LATER and is the
		// one named.
		MarkerTableNotFoundException missing = assertThrows(MarkerTableNotFoundException.class, () -> OracleTableChecker.check(props, new LinkedHashSet<>(List.of("CDC.MARKER", "CDC.GONE", "CDC.LATER"))));
		assertEquals("The CDC Reader cannot find the Marker table - {CDC.GONE}.", missing.getMessage());
		assertTrue(Arrays.toString(missing.getSuggestedActions()).contains("Ensure the Marker table - {CDC.GONE} exist"), Arrays.toString(missing.getSuggestedActions()));
		// The suggested actions include the CREATE TABLE text for the missing name, with the same
		// columns as cdc.marker.
		assertTrue(Arrays.toString(missing.getSuggestedActions()).contains("CREATE TABLE CDC.GONE (componentId varchar2(100) PRIMARY KEY"));

		// User scott was never created in this database, so the login itself fails.
		props.put("Username", "scott");
		assertThrows(ConnectionException.class, () -> OracleTableChecker.check(props, Set.of("CDC.MARKER")));
	}
}
