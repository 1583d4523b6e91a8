/*
 * Passes an Avro GenericRecord field value through unchanged; the cast rejects any other non-null
 * type.
 */
package com.taldadex.formatter.schema;

import org.apache.avro.generic.GenericRecord;

class RecordToRecordModifier extends AvroFieldModifier {

    public RecordToRecordModifier() {
    }

    @Override
    public Object getModifiedValue(Object event, Object fieldValue) throws Exception {

        GenericRecord record = (GenericRecord) fieldValue;

        return record;
    }
}
