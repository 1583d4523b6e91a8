/*
 * Checks the names RolloverFilenameFormat produces for ("out.csv", 3, 1, 2, true). The sequence
 * number goes before the extension, starting at 1 and rising by 2: out.1.csv, out.3.csv,
 * out.5.csv. After three names the cycle starts again at out.1.csv. The current-name getters
 * report the last name and number, and getRollOverFilename returns the base name.
 */
package com.alrivo.source.lib.rollingpolicy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class RolloverFilenameFormatTest {

	@Test
	public void sequenceGoesBeforeExtensionAndStartsOverAtFileLimit() {
		RolloverFilenameFormat format = new RolloverFilenameFormat("out.csv", 3, 1, 2, true);

		assertEquals("out.1.csv", format.getNextSequence());
		assertEquals("out.3.csv", format.getNextSequence());
		assertEquals("out.5.csv", format.getNextSequence());
		// The fourth file reuses the first name.
		assertEquals("out.1.csv", format.getNextSequence());
		assertEquals("out.1.csv", format.getCurrentFileName());
		assertEquals(1, format.getCurrentSequenceNo());
		assertEquals("out.csv", format.getRollOverFilename());
	}
}
