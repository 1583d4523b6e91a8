/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives.
 */
public class UnZipUtil {

	/** Extracts every entry of the archive under the directory; an entry that would land outside it is refused. */
	public static void unzip(String zipFile, String destDir) throws IOException {
		Path dest = new File(destDir).toPath().toAbsolutePath().normalize();
		Files.createDirectories(dest);
		try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				Path target = dest.resolve(entry.getName()).normalize();
				if (!target.startsWith(dest))
					throw new IOException("Zip entry " + entry.getName() + " is outside " + destDir);
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
				}
				zip.closeEntry();
			}
		}
	}
}
