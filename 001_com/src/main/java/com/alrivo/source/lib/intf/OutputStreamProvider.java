package com.alrivo.source.lib.intf;

import com.alrivo.event.Event;

import java.io.OutputStream;

/**
 * A formatter that writes through its own stream wrapped around the file stream, and may write a
 * schema file next to the data.
 */
public interface OutputStreamProvider {
	/**
	 * Path of the schema file to upload with the data files, or null when there is none.
	 */
	String getSchemaToUpload();

	OutputStream provideOutputStream(OutputStream outputStream, String fileName, boolean append) throws Exception;

	/**
	 * Writes the schema for the event's type under the directory and returns its path.
	 */
	String createSchema(Event event, String directoryName) throws Exception;
}
