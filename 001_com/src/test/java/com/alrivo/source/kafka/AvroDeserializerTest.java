/*
 * Checks that ConfluentAvroDeserializer and TaldadexAvroDeserializer decode one Avro record by
 * taking the schema id from the frame, fetching that schema over HTTP and decoding the remaining
 * bytes. A local HTTP server answers on /schemas/ids/, serves the record schema for id 7 and a 404
 * JSON body for any other id, and counts its requests. The test encodes one record and wraps the
 * same Avro bytes in two frames. It then checks decoding, a single registry lookup across repeated
 * decodes, and an IOException for an id the server does not know.
 */
package com.alrivo.source.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.taldadex.kafka.schemaregistry.SchemaRegistry;

class AvroDeserializerTest {

	private static final String SCHEMA = "{\"type\":\"record\",\"name\":\"Emp\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"name\",\"type\":\"string\"}]}";

	/** Both wire formats read the schema id, fetch that schema from the registry once, and decode the rest. */
	@Test
	void decodesConfluentAndTaldadexFramesWithTheRegistrySchema() throws Exception {
		// Counts every request the server gets, so the test can show that the second
		// ConfluentAvroDeserializer decode does not reach the registry again.
		AtomicInteger lookups = new AtomicInteger();
		// Port 0 makes the operating system choose a free port; the test reads it back when it
		// builds the registry URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/schemas/ids/", exchange -> {
			lookups.incrementAndGet();
			// Only a path ending in "/7" is answered with the schema; id 8, used at the end of the
			// test, gets status 404 and an error message body.
			boolean known = exchange.getRequestURI().getPath().endsWith("/7");
			byte[] body = (known ? new JSONObject().put("schema", SCHEMA).toString() : "{\"message\":\"Schema not found\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Schema schema = new Schema.Parser().parse(SCHEMA);
			GenericRecord rec = new GenericData.Record(schema);
			rec.put("id", 42);
			rec.put("name", "Ann");
			ByteArrayOutputStream avro = new ByteArrayOutputStream();
			BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(avro, null);
			new GenericDatumWriter<GenericRecord>(schema).write(rec, encoder);
			encoder.flush();
			byte[] payload = avro.toByteArray();

			// ConfluentAvroDeserializer frame: one zero byte, the schema id as four big-endian
			// bytes (the ByteBuffer default), then the Avro body, so an n-byte payload gives 5 + n
			// bytes.
			byte[] confluent = ByteBuffer.allocate(5 + payload.length).put((byte) 0).putInt(7).put(payload).array();
			ConfluentAvroDeserializer confluentReader = new ConfluentAvroDeserializer(new SchemaRegistry(url));
			assertEquals(rec, confluentReader.deserialize(confluent));
			assertEquals(rec, confluentReader.deserialize(confluent));
			// Two decodes but one request: the schema fetched for id 7 is kept and reused.
			assertEquals(1, lookups.get());

			// TaldadexAvroDeserializer frame has no leading byte: four id bytes, then the body, so
			// 4 + n bytes.
			byte[] taldadex = ByteBuffer.allocate(4 + payload.length).putInt(7).put(payload).array();
			TaldadexAvroDeserializer taldadexReader = new TaldadexAvroDeserializer(url);
			assertEquals(rec, taldadexReader.deserialize(taldadex));
			// Same body under id 8: the server answers 404 and the deserializer is expected to
			// throw IOException.
			assertThrows(IOException.class, () -> taldadexReader.deserialize(ByteBuffer.allocate(4 + payload.length).putInt(8).put(payload).array()));
			confluentReader.close();
			taldadexReader.close();
		} finally {
			server.stop(0);
		}
	}
}
