/*
 * Runs BaseReaderCDC over a temporary directory. It picks plain files by wildcard, or the entries
 * of zip archives, feeds each to the parser class named by the handler property, and sends the
 * resulting events to its sinks. LineParser turns every line into an INSERT event whose first data
 * field is the line, so the collected data shows which lines were read and in what order.
 */
package com.alrivo.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrivo.event.Event;
import com.alrivo.intf.Parser;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.uuid.UUID;

class BaseReaderCDCTest {

	@TempDir
	Path dir;

	/** One INSERT per line of the files the reader supplies. */
	public static class LineParser implements Parser {
		/**
		 * Takes the property map and source id, though neither is used.
		 */
		public LineParser(Map<String, Object> properties, UUID sourceUUID) {
		}

		public Iterator<Event> parse(InputStream in) {
			BufferedReader lines = new BufferedReader(new InputStreamReader(in));
			// The iterator is lazy and reads the stream line by line as events are pulled.
			return lines.lines().map(line -> {
				WAEvent event = new WAEvent(1, null);
				event.setData(0, line);
				event.metadata.put("OperationName", "INSERT");
				event.metadata.put("TableName", "LINES");
				return (Event) event;
			}).iterator();
		}

		public Iterator<Event> parse(InputStream in, CheckpointDetail checkpoint) {
			return parse(in);
		}

		public void close() {
		}
	}

	/** The events the source sends in five calls: one to start, three events, and one poll past the end. */
	private List<Object> read(Map<String, Object> properties) throws Exception {
		BaseReaderCDC source = new BaseReaderCDC();
		List<Object> sent = new ArrayList<>();
		source.addEventSink(new AbstractEventSink() {
			public void receive(int channel, Event event) {
				sent.add(((WAEvent) event).data[0]);
			}
		});
		// Map.of gives an immutable map, so a copy is made before directory and handler are added.
		Map<String, Object> props = new HashMap<>(properties);
		props.put("directory", dir.toString());
		props.put("handler", LineParser.class.getName());
		// init must come before receiveImpl, since it supplies the directory, wildcard and parser
		// class.
		source.init(props, new HashMap<>(), null, "1", null, false, null);
		for (int i = 0; i < 5; i++)
			source.receiveImpl(0, null);
		return sent;
	}

	@Test
	void sendsTheParsedEventsOfTheDirectoryFilesAndArchiveEntries() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
		// Files are read oldest first.
		Thread.sleep(50);
		Files.writeString(dir.resolve("b.txt"), "three\n");
		// The archive holds the same lines split across two entries, so both runs must give the
		// same list.
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("c.zip")))) {
			zip.putNextEntry(new ZipEntry("x.txt"));
			zip.write("one\ntwo\n".getBytes());
			zip.putNextEntry(new ZipEntry("y.txt"));
			zip.write("three\n".getBytes());
		}
		// The *.txt wildcard leaves c.zip out.
		assertEquals(List.of("one", "two", "three"), read(Map.of("wildcard", "*.txt")));
		// With archivetype zip, the lines come from the archive's entries in order.
		assertEquals(List.of("one", "two", "three"), read(Map.of("wildcard", "*.zip", "archivetype", "zip")));
	}
}
