/*
 * Formats container events whose data object holds the fields: records are built from that data
 * object, and each schema gains a __striimmetadata record whose one field holds the event position
 * as a nullable Base64 string.
 */
package com.taldadex.formatter.schema;

import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.ser.KryoSingleton;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

public class ContainerEventBinaryFormatter extends BinaryFormatModeImpl {

	
	public ContainerEventBinaryFormatter(boolean e1p)
	{
		super();
		this.e1p = e1p;
	}
	
	public ContainerEventBinaryFormatter()
	{
		super();
	}

	
	public GenericRecord generateRecordFromEvent(Object event,Field[] fieldArray,Schema recordSchema) throws Exception{
		
		Object waevent = ((WAEvent)event).data;
		GenericRecord record = super.generateRecordFromEvent(waevent,fieldArray,recordSchema);
		
		//Let us add the metadata. For now, it is just the position information		
		GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
		
		String posstring = null;
		if (((WAEvent)event).position != null) {
			// The position is Kryo-serialized, then Base64-encoded; a null position leaves the
			// metadata position null.
			byte[] position = KryoSingleton.writeImmutableStemma(((WAEvent)event).position);
			posstring = new String(Base64.encodeBase64(position));
		}	
		
		metaRecord.put("position", posstring);
		record.put("__striimmetadata", metaRecord);
		
		return record;
		
	}

	
	public String createSchemaFromFieldArray(Field[] fieldArray, String recordName,
	String nameSpace) {
		return createSchemaFromFieldArray(fieldArray,recordName,nameSpace,null,null);
	}
	
	public String createSchemaFromFieldArray(Field[] fieldArray, String recordName,
	String nameSpace, Map<String,String> fieldAlias, Schema appendSchema) {
		
		String schemaStr = super.createSchemaFromFieldArray(fieldArray,recordName,nameSpace,fieldAlias, appendSchema);
		// Cuts at the last ']', which closes the fields array, so the metadata field can be
		// appended before the array and record are closed again.
		schemaStr = schemaStr.substring(0,schemaStr.lastIndexOf(']'));

		schemaStr =  schemaStr + ", {\n" + "\"name\" : \"__striimmetadata\",\n" 
		+ "\"type\" : {\n"
		+ "\"type\" : \"record\",\n" + "\"name\" : \"TaldadexMeta_Record\",\n"
		+ "\"fields\" : [ {\n" + "\"name\" : \"position\",\n"
		+ "\"type\" : [ \"null\", \"string\" ]\n" + " } ]\n" + " }\n"
		+ "} ]\n" + "}";

		
		
		return schemaStr;
	}
}
