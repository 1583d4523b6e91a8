package com.taldadex.io.target.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrivo.proc.BaseFormatter;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.Position;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException;

class LocalFileWriterTest {

	@TempDir
	Path dir;

	/** Writes into the resolved directory and records each rolled-over file. */
	static class FileWriter extends LocalFileWriter {
		final List<String> rolledOver = new ArrayList<>();

		FileWriter() {
			// The fields of a WAEvent input stream, which the platform reads from the stream's type.
			fields = WAEvent.class.getFields();
		}

		private String resolvedDirectory() {
			return dynamicDirectoryOutputStreamGenerator.enabled() ? directoryCreationContext.getDirectoryString() : directory;
		}

		protected OutputStream getOutputStream(String directoryName, String fileName) throws IOException {
			File folder = new File(resolvedDirectory());
			folder.mkdirs();
			return new FileOutputStream(new File(folder, fileName));
		}

		public String getLocalFilenameKey() {
			return "filename";
		}

		public String getLocalDirectoryNameKey() {
			return "directory";
		}

		public String getDirectoryOrFolderName() {
			return resolvedDirectory();
		}

		public void operateOnRolledOverFile(File pendingFile, String directoryName) {
			rolledOver.add(pendingFile.getName());
		}

		public String getLocalFileRolloverPolicyValue(Property prop) {
			return prop.getString("rolloverpolicy", null);
		}

		public String getLocalCacheDirectoryName() {
			return directory;
		}

		public String getFileName() {
			// Dynamic file names in these tests are the event's table name with ".csv".
			return dynamicDirectoryOutputStreamGenerator.isDynamicFileEnabled()
					? ((WAEvent) directoryCreationContext.getEvent()).metadata.get("TableName") + ".csv" : fileName;
		}
	}

	/** One line per event: its first column. */
	public static class Lines extends BaseFormatter {
		public Lines(Map<String, Object> properties, Field[] fields) {
			super(properties, fields);
		}

		public byte[] format(Object event) {
			return (((WAEvent) event).data[0] + "\n").getBytes();
		}

		public byte[] addHeader() {
			return null;
		}

		public byte[] addFooter() {
			return null;
		}
	}

	/** Counts acknowledged events and the event ids acknowledged for data validation. */
	static class Acks extends Target {
		int events;
		final List<UUID> ids = new ArrayList<>();

		Acks() {
			super(new MetaInfo.MetaObject(EntityType.SOURCE, "app", "fileTarget"), new Flow(null, null, "node1"));
			dataValidationEnabled = true;
		}

		public void ack(int eventCount, Position position) {
			events += eventCount;
		}

		public void ack(UUID eventID) {
			ids.add(eventID);
		}
	}

	private FileWriter start(Acks acks, String directory, String policy) throws Exception {
		FileWriter writer = init(acks, new HashMap<>(Map.of("filename", "data.csv", "directory", directory, "rolloverpolicy", policy)));
		writer.open();
		return writer;
	}

	private FileWriter init(Acks acks, Map<String, Object> props) throws Exception {
		FileWriter writer = new FileWriter();
		writer.setReceiptCallback(acks);
		writer.init(props, new HashMap<>(Map.of("formatterName", "Lines", "handler", Lines.class.getName())), null, null);
		return writer;
	}

	private static WAEvent event(String table, Object value) {
		WAEvent e = new WAEvent(1, null);
		e.setData(0, value);
		e.metadata.put("TableName", table);
		return e;
	}

	private String read(String file) throws IOException {
		return Files.readString(dir.resolve(file));
	}

	@Test
	void rollsOverByEventCountAndAcksEachFileAtRollover() throws Exception {
		Acks acks = new Acks();
		FileWriter writer = start(acks, dir.toString(), "eventcount:2");
		for (int i = 1; i <= 5; i++)
			writer.receive(0, event("T", i), null);

		assertEquals(List.of("data.0.csv", "data.1.csv"), writer.rolledOver);
		assertEquals(4, acks.events);
		assertEquals(4, acks.ids.size());
		writer.close();
		assertEquals("1\n2\n", read("data.0.csv"));
		assertEquals("3\n4\n", read("data.1.csv"));
		assertEquals("5\n", read("data.2.csv"));
	}

	@Test
	void closeAcksEachDynamicDirectoryUnderItsOwnName() throws Exception {
		Acks acks = new Acks();
		FileWriter writer = start(acks, dir + "/%@metadata(TableName)%/", "eventcount:100");
		writer.receive(0, event("A", 1), null);
		writer.receive(0, event("A", 2), null);
		writer.receive(0, event("B", 3), null);
		writer.close();

		assertEquals(3, acks.ids.size());
		assertEquals("1\n2\n", read("A/data.0.csv"));
		assertEquals("3\n", read("B/data.0.csv"));
	}

	@Test
	void closeAcksEachDynamicFileUnderItsOwnDirectory() throws Exception {
		Acks acks = new Acks();
		FileWriter writer = init(acks, new HashMap<>(Map.of("filename", "%@metadata(TableName)%.csv", "directory", dir + "/%@metadata(TableName)%/",
				"rolloverpolicy", "eventcount:100")));
		writer.open();
		writer.receive(0, event("A", 1), null);
		writer.receive(0, event("B", 2), null);
		writer.close();

		assertEquals(2, acks.ids.size());
		assertEquals("1\n", read("A/A.0.csv"));
	}

	/** A key that cannot be loaded stops the file from opening, so nothing is written unencrypted. */
	@Test
	void encryptionThatFailsStopsTheFileFromOpening() throws Exception {
		Files.writeString(dir.resolve("bad.aes"), "x");
		FileWriter writer = init(new Acks(), new HashMap<>(Map.of("filename", "data.csv", "directory", dir.toString(), "rolloverpolicy", "eventcount:2",
				"encryptionpolicy", "KeyType=AES;KeyFileName=bad.aes;KeyLocation=" + dir + ";Algorithm=AES/ECB/PKCS5Padding;KeyLocationType=FILE")));
		assertThrows(FileIORuntimeException.class, writer::open);
	}

	/** Only DataBlockEvent input needs the SourceFilenameChange policy; without any policy it is refused. */
	@Test
	void eventTypeWithoutRolloverPolicy() throws Exception {
		Map<String, Object> props = new HashMap<>(Map.of("filename", "data.csv", "directory", dir.toString(), "EventType", "DataBlockEvent"));
		assertThrows(IllegalArgumentException.class, () -> init(new Acks(), props));
		props.put("EventType", "WAEvent");
		init(new Acks(), props).open();
	}
}
