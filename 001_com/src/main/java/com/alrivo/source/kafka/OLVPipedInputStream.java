/*
 * Holds piped events whose first column is a long Kafka offset and caches message metadata by
 * offset in the inherited messageMetadataMap. Metadata is stored by offset, cleaned up through a
 * given offset, and finally dropped along with the whole cache.
 */
package com.alrivo.source.kafka;

import com.alrivo.kafka.KafkaLongOffset;
import com.alrivo.kafka.Offset;
import com.alrivo.source.kafka.metadata.KafkaMessageMetadata;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.io.common.EventPipedInputStream;
import com.alrivo.source.lib.meta.ByteColumn;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.IntegerColumn;
import com.alrivo.source.lib.meta.LongColumn;
import com.alrivo.source.lib.meta.StringColumn;

import java.util.Map;

public class OLVPipedInputStream extends EventPipedInputStream {
	public OLVPipedInputStream(int pipeLength) {
		super(pipeLength);
	}

	public OLVPipedInputStream() {

	}
	@Override
	public Offset getMessageOffset() {
		// Reads the first slot, which initColumns declares as a LongColumn, so initColumns must
		// have run first.
		return new KafkaLongOffset((Long) data[0]);
	}

	@Override
	public void initColumns() {
		columns = new Column[4];
		columns[0] = new LongColumn();
		columns[0].setSize(CDCConstant.LONG_SIZE);

		columns[1] = new ByteColumn();
		columns[1].setSize(CDCConstant.BYTE_SIZE);

		columns[2] = new IntegerColumn();
		columns[2].setSize(CDCConstant.INTEGER_SIZE);

		columns[3] = new StringColumn();

		data = new Object[4];
	}
	
	@Override
	public KafkaMessageMetadata getKafkaMessageMetadata(long offset) {
		// Returns null when no metadata was stored for this offset.
		return this.messageMetadataMap.getOrDefault(offset, null);
	}
	
	@Override
	public boolean setKafkaMessageMetadata(long offset, KafkaMessageMetadata metadata){
	  // A second call with the same offset replaces the earlier metadata, and the result is true
	  // in every case.
	  this.messageMetadataMap.put(offset, metadata);
	  return true;
	}
	
	/**
	 * Cleans up and removes the cached metadata for offsets up to the given offset.
	 * Nothing is removed when the offset is -1.
	 */
	@Override
	public void metadataCleanUp(Long offset){
	  for(Map.Entry<Long, KafkaMessageMetadata> metadataEntry: messageMetadataMap.entrySet()) { 
	    
	    Long key = metadataEntry.getKey();
	    // Stops at the first key above offset, and at once when offset is -1, so entries after
	    // that point in iteration order are left in place.
	    if(offset == -1L || key > offset) {
        break;
      }
      KafkaMessageMetadata metadata = this.messageMetadataMap.get(key);
      if (metadata != null) {
        metadata.cleanUp();
        metadata = null;
      }
      this.messageMetadataMap.remove(key);
	  
	  }
	}
	
	@Override
	public void metadataCacheCleanUp(){
		if (this.messageMetadataMap != null) {
			this.messageMetadataMap.clear();
			// Leaves the map null, so the lookup and store methods above cannot be used after this
			// call.
			this.messageMetadataMap = null;
		}
	}
}
