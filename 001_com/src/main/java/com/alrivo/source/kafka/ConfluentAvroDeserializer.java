package com.alrivo.source.kafka;

import com.taldadex.kafka.schemaregistry.SchemaRegistry;

import java.nio.ByteBuffer;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;

public class ConfluentAvroDeserializer extends AvroDeserializer {

	public ConfluentAvroDeserializer(String schemaRegistryUrl) {
		super(schemaRegistryUrl);
	}
	
	public ConfluentAvroDeserializer(String schemaRegistryUrl, Object schemaRegistryConfiguration) {
		super(schemaRegistryUrl, schemaRegistryConfiguration);
	}
	
	public ConfluentAvroDeserializer(SchemaRegistry schemaRegistryClient) {
		super(schemaRegistryClient);
	}

	/**
	 * Arrays shorter than five bytes throw BufferUnderflowException while the header is read,
	 * before any schema lookup.
	 */
	@Override
	public GenericRecord deserialize(byte[] array) throws Exception {
		//Confluent Format = Magic byte + 4 byte Schema Registry Id + Avro Content
		ByteBuffer buffer = ByteBuffer.wrap(array);
		
		//Content length - magic byte - schemaId bytes
		int length = array.length - 1 - 4; 
		
		//Read Magic Byte and ignore
		buffer.get(); 
		
		//read 4 byte SchemaId
		int id = buffer.getInt();

		//offset of the Avro content in the backing array
		int start = buffer.position() + buffer.arrayOffset();
		
		DatumReader<GenericRecord> reader = this.getReader(id);			
		// Only the bytes after the header are decoded, e.g. a 105-byte array gives 100 Avro bytes.
		// The null reuse record means a new record is built on every call.
		GenericRecord message = reader.read(null, decoderFactory.binaryDecoder(buffer.array(), start, length, null));
		return message;
	}

}
