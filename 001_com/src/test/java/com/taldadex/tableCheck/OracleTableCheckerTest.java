package com.taldadex.tableCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alrivo.common.exc.ConnectionException;
import com.alrivo.common.exc.MarkerTableNotFoundException;

import oracle.jdbc.driver.OracleDriver;

class OracleTableCheckerTest {

	@Test
	void eachMarkerTableIsProbedOnOneConnectionUntilOneIsMissing() throws Exception {
		Map<String, Object> props = new HashMap<>(Map.of("ConnectionURL", "jdbc:oracle:thin:@db:1521:orcl", "Username", "cdc", "Password", "pw"));
		OracleDriver.tables = Set.of("CDC.MARKER");
		OracleDriver.log.clear();
		OracleTableChecker.check(props, Set.of("CDC.MARKER"));
		assertEquals(List.of("SELECT * FROM CDC.MARKER WHERE ROWNUM=1", "close"), OracleDriver.log);

		OracleDriver.log.clear();
		MarkerTableNotFoundException missing = assertThrows(MarkerTableNotFoundException.class, () -> OracleTableChecker.check(props, new LinkedHashSet<>(List.of("CDC.MARKER", "CDC.GONE", "CDC.LATER"))));
		assertEquals("The CDC Reader cannot find the Marker table - {CDC.GONE}.", missing.getMessage());
		assertTrue(Arrays.toString(missing.getSuggestedActions()).contains("Ensure the Marker table - {CDC.GONE} exist"), Arrays.toString(missing.getSuggestedActions()));
		assertTrue(Arrays.toString(missing.getSuggestedActions()).contains("CREATE TABLE CDC.GONE (componentId varchar2(100) PRIMARY KEY"));
		assertEquals(List.of("SELECT * FROM CDC.MARKER WHERE ROWNUM=1", "SELECT * FROM CDC.GONE WHERE ROWNUM=1", "close"), OracleDriver.log);

		props.put("Username", "scott");
		assertThrows(ConnectionException.class, () -> OracleTableChecker.check(props, Set.of("CDC.MARKER")));
	}
}
