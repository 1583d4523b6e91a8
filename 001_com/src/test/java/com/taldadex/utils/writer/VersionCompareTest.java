/*
 * Checks that VersionCompare.isLower compares dotted versions segment by segment as numbers, from
 * the left.
 */
package com.taldadex.utils.writer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionCompareTest {

	@Test
	void segmentsCompareNumericallyFromTheLeft() {
		// 9 is less than 10 as numbers, although "9" sorts after "10" as text.
		assertTrue(VersionCompare.isLower("4.9.2", "4.10"));
		assertFalse(VersionCompare.isLower("4.10", "4.9.2"));
		// With an equal prefix, the version with fewer segments is lower; a version is never lower
		// than itself.
		assertTrue(VersionCompare.isLower("1.2", "1.2.0"));
		assertFalse(VersionCompare.isLower("1.2.0", "1.2.0"));
		assertFalse(VersionCompare.isLower("1.2.1", "1.2"));
	}
}
