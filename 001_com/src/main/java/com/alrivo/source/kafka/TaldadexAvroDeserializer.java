package com.alrivo.source.kafka;

import com.taldadex.kafka.schemaregistry.SchemaRegistry;

import java.nio.ByteBuffer;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;

public class TaldadexAvroDeserializer extends AvroDeserializer{

  public TaldadexAvroDeserializer(final String schemaRegistryUrl) {
    super(schemaRegistryUrl);
  }
  
  public TaldadexAvroDeserializer(final SchemaRegistry schemaRegistryClient) {
    super(schemaRegistryClient);
  }
  
  public TaldadexAvroDeserializer(final String schemaRegistryUrl, 
      final Object schemaRegistryConfiguration) {
    super(schemaRegistryUrl, schemaRegistryConfiguration);
  }
  
  /**
   * De-serializes avro encoded to GenericRecord
   */
  @Override public GenericRecord deserialize(byte[] bytes) throws Exception {
    // ByteBuffer reads big-endian by default. Fewer than four bytes makes getInt throw
    // BufferUnderflowException.
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    GenericRecord deserialize;

    // the first four bytes hold the schema id
    int dataLength = bytes.length - 4;
    // Example: a 20-byte message carries a 16-byte payload at offsets 4 to 19.
    int id = buffer.getInt();
    // The reader is picked per message, so consecutive messages may use different schemas.
    DatumReader<GenericRecord> reader = getReader(id);
    
    /*
     * The record data follows the schema id, so the backing array is decoded
     * starting at offset 4.
     */
    deserialize = reader
        .read(null, decoderFactory
            .binaryDecoder(buffer.array(), 4, dataLength, null));
    return deserialize;
  }
}
