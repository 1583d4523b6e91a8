package com.taldadex.formatter.schema;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

/**
 * Turns a byte bitmap into a record with one boolean per field, set in schema field order.
 */
class BitMapToNativeAvroRecordModifier extends AvroFieldModifier {
	private Schema bitMapSchema;
	private Field [] fields;
	public BitMapToNativeAvroRecordModifier(String schemaStr,Field [] fieldsArr){
		this.bitMapSchema = new Schema.Parser().parse(schemaStr);	
		this.fields = fieldsArr;

	}
	
	@Override
	public GenericRecord getModifiedValue(Object event,Object fieldValue) {
		
		
		GenericRecord dataOrBeforePresenceInfo = new GenericData.Record(bitMapSchema);

		List<Schema.Field> schemaFields = bitMapSchema.getFields();

		byte [] bitMap = (byte[])fieldValue;
		
		for(int i = 0 ; i < fields.length ; i++) {
			boolean isPresent = isPresent(bitMap, i);
			
			dataOrBeforePresenceInfo.put(schemaFields.get(i).name(), isPresent);
		}
		
		return dataOrBeforePresenceInfo;
	}
	private boolean isPresent(byte [] bitMap, int index) {
		// Index 9 gives byte 1, bit 2 (mask 0x04). The bitmap needs enough bytes to reach bit
		// fields.length - 1.
		int pos = index / 7; //In each byte only 7 are used. MSB is not used (sign bit). This is similar to order of bytes. Bytes are processed left to right.
		int offset = index % 7;
		int val = 0;
		byte mask = (byte)(1 << offset);
		val = (bitMap[pos] & mask) >> offset;
		return val == 1;
	}
}
