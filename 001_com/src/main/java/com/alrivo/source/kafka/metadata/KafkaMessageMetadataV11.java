/*
 * Holds a record's timestamp, header and key as given to the constructor; getAll builds a new map
 * of all three under fixed names and keeps it in metadataMap.
 */
package com.alrivo.source.kafka.metadata;

import java.util.HashMap;

/**
 * Represents Kafka message metadata information with record header, key and timestamp.
 */
public class KafkaMessageMetadataV11 extends KafkaMessageMetadata {
  public KafkaMessageMetadataV11(long timestamp, HashMap<String, Object> header, String messageKey) {
    this.timestamp = timestamp;
    this.header = header;
    this.messageKey = messageKey;
  }

  @Override
  public HashMap<String,Object> getAll(){
    metadataMap = new HashMap<String, Object>() {
      {
        put("KafkaRecordHeader", getHeader());
        put("KafkaRecordKey", getMessageKey());
        put("KafkaRecordTimestamp", getTimestamp());
      }
    };
    return metadataMap;
  }
  
  @Override
  public void cleanUp() {
    // metadataMap stays null until getAll runs, so before that this does nothing.
    if (metadataMap != null) {
      metadataMap.clear();
      metadataMap = null;
    }
  }
}
