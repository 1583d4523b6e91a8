/*
 * Converts a nested object into an Avro record by reading each listed field reflectively from it.
 * A field's converter, taken from the modifier array at the same index, is used when present;
 * otherwise the raw field value is stored. Field names pass through
 * SpecialCharacterUtility.replaceDollar so they match the names used in the parsed schema.
 */
package com.taldadex.formatter.schema;

import com.alrivo.utils.writers.common.SpecialCharacterUtility;

import java.lang.reflect.Field;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

/**
 * Modifies the nested objects to AVRO record
 */
class NestedTypeToAvroRecord extends AvroFieldModifier {
    private Schema recordSchema;
    private AvroFieldModifier[] fieldModifiers;
    private Field[] fields;


    public NestedTypeToAvroRecord(String schemaStr, AvroFieldModifier[] fieldModifiers, Field[] fieldsArr) {
        this.recordSchema = new Schema.Parser().parse(schemaStr);
        this.fieldModifiers = new AvroFieldModifier[fieldModifiers.length];
        // The modifier array is copied, so later changes to the caller's array do not reach this
        // instance; the fields array is kept by reference.
        System.arraycopy(fieldModifiers, 0, this.fieldModifiers, 0, fieldModifiers.length);
        this.fields = fieldsArr;
    }

    @Override
    public GenericRecord getModifiedValue(Object event, Object fieldValue) throws Exception {
        int i = 0;
        GenericRecord record = new GenericData.Record(recordSchema);
        for (Field field : fields) {
            String fieldName = field.getName();
            fieldName = SpecialCharacterUtility.replaceDollar(fieldName);
            // A null converter at index i means the value is stored as read from the object.
            if (fieldModifiers[i] != null) {
                Object val = field.get(fieldValue);
                record.put(fieldName, fieldModifiers[i].getModifiedValue(event, val));
            } else
                record.put(fieldName, field.get(fieldValue));
            i++;
        }
        return record;
    }
}
