package com.alrivo.source.kafka.metadata;

import java.util.HashMap;

/**
 * Base class which represents Kafka message metadata information.
 */
public abstract class KafkaMessageMetadata {
  protected long timestamp;
  /**
   * Stays null in subclasses that set only the timestamp, as does messageKey.
   */
  protected HashMap<String,Object> header;
  protected String messageKey;
  /**
   * Set by subclasses whose getAll keeps its result here, so that cleanUp can clear it.
   */
  protected HashMap<String,Object> metadataMap = null;
  
  protected long getTimestamp() {
    return timestamp;
  }
  
  protected HashMap<String,Object> getHeader(){
    return header;
  }
  
  protected String getMessageKey() {
    return messageKey;
  }

  /**
   * get all associated metadata into hashmap
   */
  public abstract HashMap<String,Object> getAll();
  
  /**
   * Cleanup
   */
  public void cleanUp() {}
 }
