/*
 * Tests Avro binary formatting of events. A container event holding a Row is given a schema built
 * from Row's public fields, written to bytes and read back with a GenericDatumReader. Null fields,
 * float arrays and maps holding null values survive the round trip. The event's position is
 * Java-serialized, Base64-encoded and stored in a metadata record that forms the schema's last
 * field. A second test formats a table event whose chosen metadata member is null.
 */
package com.taldadex.formatter.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.lib.utils.lookup.EventLookupFactory;

public class ContainerEventBinaryFormatterTest {

	/**
	 * Fields are public because the schema is built from getFields(), which returns public fields
	 * only.
	 */
	public static class Row {
		public String name;
		public Integer id;
		public Float[] scores;
		public Map<String, Object> tags;
	}

	@Test
	public void containerEventRoundTripsThroughAvroBinaryWithItsPosition() throws Exception {
		BinaryFormatModeImpl formatter = new ContainerEventBinaryFormatter(true);
		// The flag given to the constructor is the one the base class and callers read.
		assertTrue(formatter.e1p);
		Field[] fields = Row.class.getFields();
		Schema schema = new Schema.Parser().parse(formatter.createSchemaFromFieldArray(fields, "Row", "Row"));

		Row row = new Row();
		row.name = "ann";
		row.scores = new Float[] { 1.5f, 2.0f };
		row.tags = new LinkedHashMap<String, Object>();
		row.tags.put("n", 3);
		// A null map value must still be writable; containsKey below checks it was kept.
		row.tags.put("none", null);
		WAEvent container = new WAEvent();
		container.data = row;
		container.position = ImmutableStemma.from(null, "d1", null, null, "@");

		byte[] bytes = formatter.getByteArrayFromRecord(formatter.generateRecordFromEvent(container, fields, schema));
		// The bytes are decoded with the same schema that wrote them.
		GenericRecord back = new GenericDatumReader<GenericRecord>(schema).read(null, DecoderFactory.get().binaryDecoder(bytes, null));
		assertEquals("ann", back.get("name").toString());
		// id was never set, so its schema field must accept null.
		assertNull(back.get("id"));
		assertArrayEquals(new Object[] { 1.5f, 2.0f }, ((java.util.List<?>) back.get("scores")).toArray());
		Map<?, ?> tags = (Map<?, ?>) back.get("tags");
		// Avro reads strings back as Utf8, so map keys are looked up as Utf8 and values compared
		// through toString.
		assertEquals("3", tags.get(new org.apache.avro.util.Utf8("n")).toString());
		assertTrue(tags.containsKey(new org.apache.avro.util.Utf8("none")));
		// The formatter appends its metadata field after the event's fields.
		String position = ((GenericRecord) back.get(schema.getFields().size() - 1)).get("position").toString();
		// Reverses the encoding: Base64 to bytes, then Java deserialization, giving a position
		// equal to the original.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(position)))) {
			assertEquals(container.position, in.readObject());
		}

		// The base class has no control record schema of its own.
		assertNull(new BinaryFormatModeImpl().createSchemaForControlRecord("ControlRecord"));
	}

	@Test
	public void tableMemberWithANullValueIsWrittenAsNull() throws Exception {
		MetaInfo.Type type = new MetaInfo.Type("app", "Row");
		// The type is registered with Row as its class and the event is built with that type's
		// uuid; the table schema then carries Row's name field.
		type.className = Row.class.getName();
		MetadataRepository.getINSTANCE().putMetaObject(type);
		com.alrivo.proc.events.WAEvent event = new com.alrivo.proc.events.WAEvent(4, type.uuid);
		event.metadata.put("TableName", "dbo.ROW");
		// TxnUserID is present in the metadata but holds null.
		event.metadata.put("TxnUserID", null);
		event.setData(0, "ann");
		Field[] eventFields = com.alrivo.proc.events.WAEvent.class.getFields();

		TableWAEventBinaryFormatter formatter = new TableWAEventBinaryFormatter();
		// The member is read through the lookup "@metadata(TxnUserID)", which adds a TxnUserID
		// field to the schema.
		formatter.setMembers(List.of("TxnUserID"), EventLookupFactory.getEventLookup(eventFields, new String[] { "@metadata(TxnUserID)" }));
		Schema schema = formatter.createSchemaForTable(event);
		byte[] bytes = formatter.getByteArrayFromRecord(formatter.generateRecordFromEvent(event, eventFields, schema));
		GenericRecord back = new GenericDatumReader<GenericRecord>(schema).read(null, DecoderFactory.get().binaryDecoder(bytes, null));
		assertEquals("ann", back.get("name").toString());
		assertNull(back.get("TxnUserID"));
	}
}
