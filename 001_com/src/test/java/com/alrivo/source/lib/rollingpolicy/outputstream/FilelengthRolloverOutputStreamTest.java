/*
 * Tests that FilelengthRolloverOutputStream starts a new stream from its factory once the current
 * one holds the length limit, 4 bytes here. Single bytes, whole arrays and array slices are all
 * counted the same way. Each factory lambda advances the filename sequence and records the stream
 * it returns, so the test can read back what each file got. The second test shows what happens
 * when closing a full file fails during rollover.
 */
package com.alrivo.source.lib.rollingpolicy.outputstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;

class FilelengthRolloverOutputStreamTest {

	@Test
	void rollsOverOnceTheFileReachesItsLengthWhateverTheWriteSize() throws Exception {
		List<ByteArrayOutputStream> files = new ArrayList<>();
		// Called for every new file; after three single-byte writes only one stream exists.
		FilelengthRolloverOutputStream out = new FilelengthRolloverOutputStream((format, formatter) -> {
			format.getNextSequence();
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			files.add(file);
			return file;
		}, new RolloverFilenameFormat("data.csv", -1, 0, 1, true), 4, false, "", null, null);

		for (byte b : "abc".getBytes())
			out.write(b);
		assertEquals(1, files.size());
		// The fourth byte fills the first stream to 4. "efgh" and "ij" then go into new streams,
		// giving "abcd", "efgh", "ij".
		out.write('d');
		out.write("efgh".getBytes());
		out.write("ij".getBytes(), 0, 2);
		assertEquals(List.of("abcd", "efgh", "ij"), files.stream().map(ByteArrayOutputStream::toString).toList());
	}

	@Test
	void rolloverAfterAFailedRolloverStillOpensTheNextFile() throws Exception {
		List<ByteArrayOutputStream> files = new ArrayList<>();
		FilelengthRolloverOutputStream out = new FilelengthRolloverOutputStream((format, formatter) -> {
			format.getNextSequence();
			ByteArrayOutputStream file = new ByteArrayOutputStream() {
				// Only the first stream fails, and only on its first close.
				private boolean failNextClose = files.isEmpty();

				@Override
				public void close() throws IOException {
					if (failNextClose) {
						failNextClose = false;
						throw new IOException("disk full");
					}
				}
			};
			files.add(file);
			return file;
		}, new RolloverFilenameFormat("data.csv", -1, 0, 1, true), 4, false, "", null, null);

		// "abcd" fills the first stream. Its close during rollover throws IOException, which
		// reaches the caller as FileIORuntimeException.
		assertThrows(FileIORuntimeException.class, () -> out.write("abcd".getBytes()));
		out.write("efgh".getBytes());
		// After the failure, "efgh" still goes into the first stream. The next rollover closes it
		// and opens a second, empty stream.
		assertEquals(List.of("abcdefgh", ""), files.stream().map(ByteArrayOutputStream::toString).toList());
	}
}
