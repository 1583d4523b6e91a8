package com.alrivo.source.lib.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GGFileSequencerTest {

	@Test
	void handsOutTrailFilesInSequenceNumberOrder(@TempDir Path dir) throws Exception {
		for (String name : new String[] { "aa000000002", "aa000000010", "aa000000000", "aa000000001", "bb000000003" })
			Files.createFile(dir.resolve(name));
		GGFileSequencer sequencer = new GGFileSequencer(Map.of("directory", dir.toString(), "wildcard", "aa*"));
		try {
			File file = sequencer.getNextFile(null, 0);
			assertEquals("aa000000000", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000001", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000002", file.getName());
			assertEquals(2, sequencer.getPreviousFileWithNumericPart().getNumericPart());
		} finally {
			sequencer.stopThread();
		}
	}
}
