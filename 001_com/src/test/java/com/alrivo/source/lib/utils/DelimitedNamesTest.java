/*
 * Checks that DelimitedNames quotes only the name parts that need it, such as "my-t" but not "s",
 * and doubles an inner quote, so "1a\"b" becomes "\"1a\"\"b\"". undelimitName reverses this.
 */
package com.alrivo.source.lib.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class DelimitedNamesTest {

	@Test
	public void quotesOnlyThePartsThatNeedItAndUndelimitsBack() {
		assertEquals("s.\"my-t\"", DelimitedNames.normalizeFullyQualifiedName("s.my-t"));
		assertEquals("\"1a\"\"b\"", DelimitedNames.makeDelimitedIfNeeded("1a\"b"));
		assertEquals("1a\"b", DelimitedNames.undelimitName("\"1a\"\"b\""));
	}
}
