/*
 * Tests the identifier mapping tables. A SourceToTargetMap lookup gathers the targets of every key
 * that equals the source or matches its leading parts, and keeps the result for the next lookup
 * with the same source. PatternMap matches sources against wildcard keys. ColumnMapValues compares
 * column names by the case rule of the stored key, and SourceToTargetColmap finds a target whose
 * name lines up with the full one from the right. Every lookup of a source to targets takes the
 * IdentifierCache built for the same database.
 */
package com.taldadex.IdentifierMappings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.cdc.IdentifierCache.IdentifierCache;

public class SourceToTargetMapTest {

	private static final IdentifierMetadata ORACLE = MetadataBuilder.build("oracle");
	private static final IdentifierMetadata SQLSERVER = MetadataBuilder.build("sqlserver");

	@Test
	public void sourcesCollectTheTargetsOfEveryMatchingKeyAndTheScanIsCached() {
		IdentifierCache cache = new IdentifierCache("oracle");
		SourceToTargetMap map = new SourceToTargetMap();
		map.put(new Identifier("HR.EMPLOYEE", ORACLE), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.EMPLOYEES", ORACLE))));
		// A shorter key matches every longer name with the same leading parts.
		map.put(new Identifier("HR", ORACLE), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ALL", ORACLE))));
		map.put(new Identifier("SALES.ORDERS", ORACLE), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ORDERS", ORACLE))));

		// A caller's identifier whose text form is not its name: the scan is kept under the name.
		Identifier source = new Identifier("hr.employee", ORACLE) {
			@Override
			public String toString() {
				return "Identifier(hr.employee)";
			}
		};
		// The lower-case source folds to HR.EMPLOYEE for Oracle. It collects the exact key's
		// target first and then the HR key's target; SALES.ORDERS does not match.
		ArrayList<Identifier> targets = map.get(source, cache);
		assertEquals("[TGT.EMPLOYEES, TGT.ALL]", targets.toString());
		// The second lookup returns the same list instance, so the first result was kept.
		assertSame(targets, map.get(source, cache));
		// SALES.ORDERS does not match SALES.ORDERS_OLD: a key matches whole name parts, not a text
		// prefix.
		assertNull(map.get(new Identifier("SALES.ORDERS_OLD", ORACLE), cache));
		assertEquals("[TGT.ORDERS]", map.get(new Identifier("SALES.ORDERS", ORACLE), cache).toString());

		PatternMap patterns = new PatternMap(cache);
		patterns.put(new Identifier("HR.%", ORACLE), new Identifier("TGT.%", ORACLE));
		// hr.jobs matches HR.%. The target comes back as the stored pattern "TGT.%", without the
		// matched part filled in.
		assertEquals("TGT.%", patterns.get(new Identifier("hr.jobs", ORACLE)).getName());
		assertNull(patterns.get(new Identifier("FIN.JOBS", ORACLE)));
	}

	@Test
	public void aMappingPutAfterAMissedLookupIsFoundAndTheCallersListIsLeftAlone() {
		IdentifierCache cache = new IdentifierCache("oracle");
		SourceToTargetMap map = new SourceToTargetMap();
		// A lookup that finds nothing does not stop a mapping put later from being found.
		assertNull(map.get(new Identifier("HR.EMPLOYEE", ORACLE), cache));
		map.put(new Identifier("HR", ORACLE), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ALL", ORACLE))));
		assertEquals("[TGT.ALL]", map.get(new Identifier("HR.EMPLOYEE", ORACLE), cache).toString());

		ArrayList<Identifier> first = new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ORDERS", ORACLE)));
		map.put(new Identifier("SALES.ORDERS", ORACLE), first);
		// A second put for the same key adds to the stored targets. The caller's first list stays
		// ["TGT.ORDERS"], so the map keeps its own list.
		map.put(new Identifier("SALES.ORDERS", ORACLE), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ORDER_LOG", ORACLE))));
		assertEquals("[TGT.ORDERS]", first.toString());
		assertEquals("[TGT.ORDERS, TGT.ORDER_LOG]", map.get(new Identifier("SALES.ORDERS", ORACLE), cache).toString());
	}

	@Test
	public void columnMapsFollowTheStoredKeysCaseRule() {
		ColumnMapValues columns = new ColumnMapValues();
		columns.put(new Identifier("Emp_Id", SQLSERVER), new Identifier("EMPLOYEE_ID", SQLSERVER));
		columns.put(new Identifier("\"Name\"", ORACLE), new Identifier("FULL_NAME", ORACLE));
		// The key stored for SQL Server matches EMP_ID without regard to case.
		assertEquals("EMPLOYEE_ID", columns.get(new Identifier("EMP_ID", SQLSERVER)).getName());
		assertTrue(columns.containsKey(new Identifier("EMP_ID", SQLSERVER)));
		assertTrue(columns.containsKey(new Identifier("\"Name\"", ORACLE)));
		// The key stored quoted for Oracle matches only the quoted "Name", so NAME gives neither a
		// key nor a value.
		assertFalse(columns.containsKey(new Identifier("NAME", ORACLE)));
		assertNull(columns.get(new Identifier("NAME", ORACLE)));

		// Targets line up from the right, so a shorter target name finds the full one.
		SourceToTargetColmap colmaps = new SourceToTargetColmap();
		colmaps.put(new Identifier("HR.EMP", ORACLE), new Identifier("DB.TGT.EMP", ORACLE), columns);
		// TGT.EMP lines up with the last two parts of DB.TGT.EMP, so the stored columns come back;
		// TGT.DEPT does not line up, so the result is null.
		assertSame(columns, colmaps.get(new Identifier("HR.EMP", ORACLE), new Identifier("TGT.EMP", ORACLE)));
		assertNull(colmaps.get(new Identifier("HR.EMP", ORACLE), new Identifier("TGT.DEPT", ORACLE)));
	}
}
