/*
 * Tests that GGFileSequencer hands out files matching its wildcard in the order of their numeric
 * suffix, not their creation order. This holds both for files present when it is built and for
 * files created afterwards, which it is expected to pick up while running. position() is expected
 * to move the sequence to a named queued file. Each test calls stopThread in a finally block, so
 * the sequencer does not keep running after a failed assertion.
 */
package com.alrivo.source.lib.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GGFileSequencerTest {

	@Test
	void handsOutTrailFilesInSequenceNumberOrder(@TempDir Path dir) throws Exception {
		// Names are created out of order. "bb000000003" does not match "aa*", and "aa000000010"
		// has numeric part 10, so it comes after 2; the test reads only 0, 1 and 2.
		for (String name : new String[] { "aa000000002", "aa000000010", "aa000000000", "aa000000001", "bb000000003" })
			Files.createFile(dir.resolve(name));
		GGFileSequencer sequencer = new GGFileSequencer(Map.of("directory", dir.toString(), "wildcard", "aa*"));
		try {
			// A null previous file asks for the first file; each later call passes the file just
			// returned.
			File file = sequencer.getNextFile(null, 0);
			assertEquals("aa000000000", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000001", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000002", file.getName());
			// The previous file is the one handed out last, aa000000002, so its numeric part is 2.
			assertEquals(2, sequencer.getPreviousFileWithNumericPart().getNumericPart());
		} finally {
			sequencer.stopThread();
		}
	}

	@Test
	void positioningOnAQueuedTrailFileKeepsTheLaterFilesInOrder(@TempDir Path dir) throws Exception {
		GGFileSequencer sequencer = new GGFileSequencer(Map.of("directory", dir.toString(), "wildcard", "aa*"));
		try {
			// With an empty directory the call returns null instead of waiting.
			assertNull(sequencer.getNextFile(null, 0));
			for (int seq = 0; seq <= 4; seq++) {
				Files.createFile(dir.resolve("aa00000000" + seq));
				Thread.sleep(20);
			}
			// Polls every 50 ms, for at most 100 rounds (about 5 seconds), until all five new
			// files are queued.
			for (int wait = 0; wait < 100 && sequencer.getFileListSize() < 5; wait++)
				Thread.sleep(50);
			File file = sequencer.getNextFile(null, 0);
			assertEquals("aa000000000", file.getName());

			// position returns true for a queued name. The next request with a null previous file
			// then starts at that file, and the later files follow in order until null after
			// aa000000004.
			assertTrue(sequencer.position("aa000000002"));
			file = sequencer.getNextFile(null, 0);
			assertEquals("aa000000002", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000003", file.getName());
			file = sequencer.getNextFile(file, 0);
			assertEquals("aa000000004", file.getName());
			assertNull(sequencer.getNextFile(file, 0));
		} finally {
			sequencer.stopThread();
		}
	}
}
