/*
 * Tests an identifier cache built for the "oracle" dialect. For one name it returns a list of
 * forms (plain, normal, raw and query), read by the index constants, and repeat requests return
 * the same list. Names given as separate parts are taken as exact, so the plain and raw forms
 * enclose each part in quotes. A dotted string is parsed like user input instead, and the normal
 * form folds its unquoted parts to upper case.
 */
package com.taldadex.cdc.IdentifierCache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.NullIdentifier;

public class IdentifierCacheTest {

	@Test
	public void eachFormIsBuiltOnceAndFollowsWhereTheNameCameFrom() {
		IdentifierCache cache = new IdentifierCache("oracle");
		// Names from the log are exact, so each part is enclosed.
		ArrayList<Identifier> forms = cache.getAll(null, "hr", "Emp Hist");
		assertEquals("\"hr\".\"Emp Hist\"", forms.get(IdentifierCache.IDENTIFIER_INDEX).getName());
		assertEquals("hr.Emp Hist", forms.get(IdentifierCache.NORMAL_IDENTIFIER_INDEX).getName());
		assertEquals("\"hr\".\"Emp Hist\"", forms.get(IdentifierCache.RAW_IDENTIFIER_INDEX).getName());
		// The cache keys on the parts, so equal parts return the very list built on the first
		// call, not a rebuilt one.
		assertSame(forms, cache.getAll(null, "hr", "Emp Hist"));
		assertSame(forms.get(IdentifierCache.NORMAL_IDENTIFIER_INDEX), cache.getNormalIdentifier(null, "hr", "Emp Hist"));
		// A container part such as "PDB" becomes a third enclosed part in front of schema and
		// table.
		assertEquals("\"PDB\".\"hr\".\"emp\"", cache.getRawIdentifier("PDB", "hr", "emp").getName());

		// Names as a user writes them fold to the database case unless quoted.
		assertEquals("HR.EMP", cache.getNormalIdentifier("hr.emp").getName());
		assertEquals("hr.emp", cache.getIdentifier("hr.emp").getName());
		assertEquals("\"hr\".\"emp\"", cache.getRawIdentifier("hr.emp").getName());
		// In the query form only the quoted part keeps its quotes and case; the unquoted "hr"
		// stays as written.
		assertEquals("hr.\"Emp\"", cache.getQueryIdentifier("hr.\"Emp\"").getName());
		assertEquals("PDB.HR.EMP", cache.getAll("PDB.hr.emp").get(IdentifierCache.NORMAL_IDENTIFIER_INDEX).getName());

		// Without a table every form is the null identifier.
		assertTrue(cache.getNormalIdentifier("PDB", "hr", null) instanceof NullIdentifier);
		// An empty table string is treated like a missing one: the null identifier's name is null.
		assertNull(cache.getQueryIdentifier("PDB", "hr", "").getName());
	}
}
