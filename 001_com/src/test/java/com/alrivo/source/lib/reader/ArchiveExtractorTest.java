package com.alrivo.source.lib.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrivo.source.lib.prop.Property;

class ArchiveExtractorTest {

	@TempDir
	Path dir;

	/** Every entry of an archive is read whole, one after the other, also when it spans more than one block. */
	@Test
	void readsEachEntryOfAZipArchive() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("data.zip")))) {
			for (String name : new String[] { "a.csv", "b.csv" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write((name + " rows\n").repeat(10000).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		try (Reader reader = Reader.createInstance(null,
				new Property(Map.of("directory", dir.toString(), "wildcard", "*.zip", Property.ARCHIVE_TYPE, "zip")), false)) {
			assertEquals("a.csv rows\n".repeat(10000) + "b.csv rows\n".repeat(10000), new String(reader.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
