/*
 * Stores the timestamp, header and key from the constructor; each getAll call rebuilds metadataMap
 * with those three values under fixed names, replacing the previous map, and cleanUp clears it and
 * sets it to null.
 */
package com.alrivo.source.kafka.metadata;

import java.util.HashMap;

public class KafkaMessageMetadataV21 extends KafkaMessageMetadata{
  public KafkaMessageMetadataV21(long timestamp, HashMap<String,Object> header, String MessageKey) {
    this.timestamp = timestamp;
    this.header = header;
    this.messageKey = MessageKey;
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
    if (metadataMap != null) {
      metadataMap.clear();
      metadataMap = null;
    }
  }
}
