/*
 * Turns a Jackson JsonNode field value into an Avro GenericRecord by passing its JSON text and the
 * stored record schema to the shared JSONToAvro converter.
 */
package com.taldadex.formatter.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.alrivo.runtime.utils.JSONToAvro;

import java.lang.reflect.Field;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

class JSONNodeToAvroRecordModifier extends AvroFieldModifier {
  private Schema recordSchema;
  private Field[] fields;
  JSONToAvro jsonToAvro;

  public JSONNodeToAvroRecordModifier(final Schema recordSchema, final Field[] fields, final JSONToAvro jsonToAvro) {
    this.recordSchema = recordSchema;
    this.fields = fields;
    this.jsonToAvro = jsonToAvro;
  }

  @Override
  public GenericRecord getModifiedValue(final Object event, final Object fieldValue) throws Exception {
    // A value that is not a JsonNode fails this cast with ClassCastException; the event argument
    // plays no part.
    return jsonToAvro.jsonToGenericRecord(recordSchema, ((JsonNode) fieldValue).toString());
  }
}
