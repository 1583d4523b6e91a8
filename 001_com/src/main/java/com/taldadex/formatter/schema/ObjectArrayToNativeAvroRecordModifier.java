/*
 * Converts a data or before array into a native Avro record. Element i is stored under the name of
 * schema field i, so the parsed schema's field order must follow the array. Elements that
 * IS_PRESENT reports as absent are not set at all, present nulls are set to null, and other values
 * go through the converter at the same index when one exists.
 */
package com.taldadex.formatter.schema;

import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

/**
 * Child class to modify the object array to native AVRO record
 */
class ObjectArrayToNativeAvroRecordModifier extends AvroFieldModifier {
    private Schema recordSchema;
    private AvroFieldModifier[] fieldModifiers;
    private Field[] fields;

    public ObjectArrayToNativeAvroRecordModifier(String dataOrObjectSchmeaString, AvroFieldModifier[] fieldModifiers, Field[] fieldsArr) {
        this.recordSchema = new Schema.Parser().parse(dataOrObjectSchmeaString);
        this.fieldModifiers = new AvroFieldModifier[fieldModifiers.length];
        // The array is copied here, which is what lets the formatter reset its shared
        // avroFieldModifiers right after creating this instance.
        System.arraycopy(fieldModifiers, 0, this.fieldModifiers, 0, fieldModifiers.length);
        this.fields = fieldsArr;
    }

    @Override
    public Object getModifiedValue(Object event, Object fieldValue) throws Exception {
        GenericRecord record = new GenericData.Record(recordSchema);
        Object[] dataOrBeforeArray = (Object[]) fieldValue;
        List<Schema.Field> schemaFields = recordSchema.getFields();
        Integer i = 0;
        while (i < dataOrBeforeArray.length) {
            // The event is cast to WAEvent here, so callers must pass the WAEvent itself rather
            // than a container.
            boolean isPresent = BuiltInFunc.IS_PRESENT((WAEvent) event, dataOrBeforeArray, i);
            if (isPresent) {
                // A non-null value with a null converter is stored unchanged.
                record.put(schemaFields.get(i).name(), dataOrBeforeArray[i] != null ? (fieldModifiers[i] != null ? fieldModifiers[i].getModifiedValue(event, dataOrBeforeArray[i]) : dataOrBeforeArray[i]) : null);
            }
            i++;
        }
        return record;
    }

}
