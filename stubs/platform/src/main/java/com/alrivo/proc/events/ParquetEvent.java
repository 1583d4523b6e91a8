/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.events;

import java.util.Map;

import org.apache.avro.generic.GenericRecord;

import com.alrivo.event.SimpleEvent;

/**
 * Event carrying an Avro record, with metadata and userdata maps.
 */
public class ParquetEvent extends SimpleEvent {
	private static final long serialVersionUID = 1L;

	public GenericRecord data;
	public Map<String, Object> metadata;
	public Map<String, Object> userdata;

	@Override
	public Object[] getPayload() {
		return new Object[] { data, metadata, userdata };
	}
}
