/*
 * Checks that the dynamic directory generator turns a directory or file-name template holding a
 * metadata token into one cached output stream per resolved path. The Writer stub shares one
 * DirectoryCreationContext with the tests. streamFor puts an event on that context and asks the
 * generator for a stream. The generator resolves the path into the context, and the stub records
 * that directory each time a new stream is opened. The stream builder hands out a new in-memory
 * stream on each call, so assertSame and assertNotSame tell a cached stream from a new one.
 */
package com.taldadex.io.dynamicdirectory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldadex.io.file.persistence.util.FileMetadataPersistenceManager;
import com.taldadex.io.target.commons.LocalFileWriter;
import com.alrivo.intf.Formatter;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.rollingpolicy.util.RolloverFilenameFormat;
import com.alrivo.source.lib.rollingpolicy.util.RollingPolicyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

public class DynamicDirectoryOutputStreamGeneratorTest {

	/** Writes nowhere; records the files the generator opens through it. */
	private static class Writer extends LocalFileWriter {
		/**
		 * Shared state: streamFor sets the event here, the generator writes the resolved directory
		 * here, and notifyOnInitialOpen and getDirectoryOrFolderName read it back.
		 */
		final DirectoryCreationContext context = new DirectoryCreationContext();
		/**
		 * Gets one entry per initial open, so repeated requests for a cached path add nothing, and
		 * its length counts the streams created.
		 */
		final List<String> opened = new ArrayList<String>();

		@Override
		protected OutputStream getOutputStream(String directoryName, String fileName) {
			// A new object on every call, so two different streams are never the same instance and
			// identity checks show whether the cache was used.
			return new ByteArrayOutputStream();
		}

		@Override
		public void notifyOnInitialOpen(RolloverFilenameFormat filenameFormat) {
			// Records the directory resolved for the event that caused this open.
			opened.add(context.getDirectoryString());
		}

		@Override
		public String getLocalFilenameKey() {
			return "filename";
		}

		@Override
		public String getLocalDirectoryNameKey() {
			return "directory";
		}

		@Override
		public String getDirectoryOrFolderName() {
			return context.getDirectoryString();
		}

		@Override
		public void operateOnRolledOverFile(File pendingFile, String directoryName) {
		}

		@Override
		public String getLocalFileRolloverPolicyValue(Property prop) {
			return null;
		}

		@Override
		public String getLocalCacheDirectoryName() {
			return "";
		}

		@Override
		public String getFileName() {
			return "";
		}
	}

	private static class Lines implements Formatter {
		@Override
		public byte[] format(Object event) {
			// The bytes are the metadata map's string form, so what is written follows the event's
			// table name.
			return ((WAEvent) event).metadata.toString().getBytes();
		}

		@Override
		public byte[] addHeader() {
			return null;
		}

		@Override
		public byte[] addFooter() {
			return null;
		}
	}

	/**
	 * The TableName metadata entry is the only value the templates read; the event has zero data
	 * columns.
	 */
	private static WAEvent event(String table) {
		WAEvent event = new WAEvent(0, null);
		event.metadata.put("TableName", table);
		return event;
	}

	private static DynamicDirectoryOutputStreamGenerator generator(Writer writer, String directory, String fileName) throws Exception {
		// Case-insensitive keys, so property lookups match whatever case the policy helper uses.
		Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		// A limit of 100 events is never reached by these few events, so each resolved file stays
		// at sequence 0, for example data.0.csv.
		properties.putAll(RollingPolicyUtil.mapPolicyValueToRollOverPolicyName("eventcount:100"));
		DynamicDirectoryOutputStreamGenerator generator = new DynamicDirectoryOutputStreamGenerator(writer, properties);
		generator.setFileMetadataPersistenceManager(new FileMetadataPersistenceManager("app.writer", null, "1", properties));
		// Finds the %...% tokens in both templates against WAEvent's public fields; the enabled
		// flags asserted afterwards depend on which template held a token.
		generator.identifyTokens(WAEvent.class.getFields(), directory, fileName);
		// Opens one stream per new file, named by the format's next sequence; the directory
		// argument is ignored by the stub.
		generator.setOutputStreamBuilder((format, formatter) -> writer.getOutputStream("", format.getNextSequence()));
		generator.setFormatter(new Lines());
		return generator;
	}

	private static OutputStream streamFor(DynamicDirectoryOutputStreamGenerator generator, Writer writer, String table) throws Exception {
		// The event must be on the context before the request, because the path is resolved from
		// the context's event.
		writer.context.setEvent(event(table));
		return generator.getDynamicOutputStream(writer.context);
	}

	@Test
	public void oneStreamPerResolvedDirectory() throws Exception {
		Writer writer = new Writer();
		DynamicDirectoryOutputStreamGenerator generator = generator(writer, "out/%@metadata(TableName)%/", "data.csv");
		assertTrue(generator.enabled());
		assertFalse(generator.isStaticDirEnabled());
		// Only the directory template has a token here, so the directory is dynamic and the file
		// name is static.
		assertFalse(generator.isDynamicFileEnabled());

		OutputStream first = streamFor(generator, writer, "A");
		// The context now holds the directory resolved from the template, with the token replaced
		// by the table value.
		assertEquals("out/A/", writer.context.getDirectoryString());
		OutputStream second = streamFor(generator, writer, "B");
		// A second request for table A returns the cached stream instead of opening a new one.
		assertSame(first, streamFor(generator, writer, "A"));
		assertNotSame(first, second);

		assertEquals(List.of("out/A/", "out/B/"), writer.opened);
		assertEquals(2, generator.getOutputStreamCache().size());
		assertSame(first, generator.getCachedOutputStream("out/A/"));
		assertEquals("data.0.csv", generator.getCachedFilenameFormat("out/A/").getCurrentFileName());
		// The counters are keyed by the full path. A was requested twice (the first and third
		// calls) and B once, so each request counts one event.
		assertEquals(2L, generator.getEvenCounter("out/A/data.0.csv"));
		assertEquals(1L, generator.getEvenCounter("out/B/data.0.csv"));
	}

	@Test
	public void oneStreamPerResolvedFileName() throws Exception {
		Writer writer = new Writer();
		DynamicDirectoryOutputStreamGenerator generator = generator(writer, "out/", "log_%@metadata(TableName)%.csv");
		assertTrue(generator.isStaticDirEnabled());
		// The directory is fixed and the file name holds the token, so the cache key varies with
		// the file name instead.
		assertTrue(generator.isDynamicFileEnabled());

		OutputStream first = streamFor(generator, writer, "A");
		assertNotSame(first, streamFor(generator, writer, "B"));
		assertSame(first, streamFor(generator, writer, "A"));
		assertEquals("out/", writer.context.getDirectoryString());
		// The cache key is the directory plus the resolved name without a sequence,
		// "out/log_A.csv". The current file name carries the sequence, as in "log_B.0.csv".
		assertSame(first, generator.getCachedOutputStream("out/log_A.csv"));
		assertEquals("log_B.0.csv", generator.getCachedFilenameFormat("out/log_B.csv").getCurrentFileName());
	}
}
