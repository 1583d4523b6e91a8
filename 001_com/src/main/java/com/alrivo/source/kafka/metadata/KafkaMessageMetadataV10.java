package com.alrivo.source.kafka.metadata;

import java.util.HashMap;

/**
 * Represents Kafka message metadata information holding only the record timestamp.
 */
public class KafkaMessageMetadataV10 extends KafkaMessageMetadata {
  public KafkaMessageMetadataV10(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public HashMap<String,Object> getAll(){
    // Builds a new map on every call and keeps no reference to it, so the base no-op cleanUp is
    // enough.
    return new HashMap<String, Object>() {
      {
        put("KafkaRecordTimestamp", KafkaMessageMetadataV10.this.timestamp);
      }
    };
  }
}
