/*
 * Builds Avro records from JSON node events in two phases. createSrcSchema derives a source schema
 * from the event's JSON text. createTgtSchema wraps that schema in a generated target record
 * schema and caches both the target schema and one field modifier per inherited field, keyed by
 * the source schema. generateRecordFromEvent then looks both up by that key, so createTgtSchema
 * must already have run for an equal source schema. The inherited avroFieldModifiers field is
 * reloaded from the cache for each record.
 */
package com.taldadex.formatter.schema;

import com.alrivo.proc.events.JsonNodeEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.runtime.utils.JSONToAvro;
import com.alrivo.ser.KryoSingleton;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

public class JSONNodeEventBinaryFormatter extends BinaryFormatModeImpl {
  Map<Schema, AvroFieldModifier[]> avroFieldModifiersMap = new HashMap<>();
  Map<Schema, Schema> srcTgtSchemaMap = new HashMap<>();
  JSONToAvro jsonToAvro = new JSONToAvro();

  @Override
  public GenericRecord generateRecordFromEvent(
      final Object event, final Field[] fields, final Schema s) throws Exception {
    GenericRecord genericRecord = null;
    Object event11 = event;
    // Field values are read from the wrapped payload, while the position below still comes from
    // the outer WAEvent.
    if (event instanceof WAEvent) {
      event11 = ((WAEvent) event).data;
    }
    Schema tgt_s = srcTgtSchemaMap.get(s);
    avroFieldModifiers = avroFieldModifiersMap.get(s);
    genericRecord = new GenericData.Record(tgt_s);
    // The index advances even for null values, so modifier i always stays paired with fields[i].
    // The fields passed in must therefore be in the same order as the inherited fields used in
    // createTgtSchema.
    int i = 0;
    for (Field f : fields) {
      if (f.get(event11) != null) {
        genericRecord.put(f.getName(), avroFieldModifiers[i].getModifiedValue(event11, f.get(event11)));
      }
      i++;
    }
    // Attach the event's serialized position as Taldadex metadata
    if (e1p)
	{
		String posstring = null;

		// With e1p set, the event must be a WAEvent, or this cast throws ClassCastException.
		ImmutableStemma position  = ((WAEvent) event).position;
		// A null position leaves posstring null, which the nullable string type of the position
		// field accepts.
		if(position != null)
		{
			byte[] posbytes = KryoSingleton.writeImmutableStemma(position);
			posstring = new String(Base64.encodeBase64(posbytes));
		}
		GenericRecord strimrec = new GenericData.Record(tgt_s.getField("__striimmetadata").schema());
		strimrec.put("position", posstring);
		genericRecord.put("__striimmetadata", strimrec);
	}
  return genericRecord;
  }

  @Override
  public Schema createSrcSchema(final Object event)  throws Exception {
    Schema srcSchema =jsonToAvro.retrieveSchemaFromJSON(((JsonNodeEvent)event).data.toString());
    return srcSchema;
  }

  @Override
  public Schema createTgtSchema(Schema srcSchema, String Tableid) throws Exception {
    AvroFieldModifier[] avroFieldModifiersArr = new AvroFieldModifier[fields.length];
    String modSchema = "{" + "\"namespace\": \"" + Tableid + "\"," + "\n  \"type\" : \"record\"," + "\n  \"name\": \"" + Tableid + "\"," + "\n  \"fields\": [\n";
    for (int i = 0; i < fields.length; ++i) {
      // These three names, matched case-insensitively, become nullable maps of nullable strings.
      // Every other field becomes a union of null and the whole source record schema.
      if (fields[i].getName().equalsIgnoreCase("metadata") || fields[i]
          .getName().equalsIgnoreCase("userdata") || fields[i]
          .getName().equalsIgnoreCase("removedfields")) {
        modSchema += ("{\"name\" : \"" + fields[i].getName() + "\", \"type\" "
            + ": [\"null\" , { \"type\": \"map\",\"values\":[\"null\" , \"string\"] } ] }," + "\n");
        avroFieldModifiersArr[i] = new MapToAvroStringMapModifier();
      } else {
        modSchema += ("{" + "\n" + "\"name\": \"" + fields[i].getName() + "\"," + "\n" + "\"type\": [\"null\"," + "\n");
        avroFieldModifiersArr[i] = new JSONNodeToAvroRecordModifier(srcSchema, fields, jsonToAvro);
        modSchema += (srcSchema + "\n]" + "\n},\n");
      }

    }
    // The metadata record closes the field list itself. It is appended after the last field's
    // trailing comma, so no trimming is needed here.
    if(e1p)
	{
		modSchema += ("{\n\"name\" : \"__striimmetadata\",\n\"type\" : {\n\"type\" : \"record\",\n\"name\" : \"TaldadexMeta_Record\"," 
        	+"\n\"fields\" : [ {\n\"name\" : \"position\",\n\"type\" : [ \"null\", \"string\" ]\n } ]\n }\n} ]\n}");
	}
  else
  {
    // Drop the trailing comma after the last field
    modSchema = modSchema.substring(0,
                                    modSchema.lastIndexOf(','))
        + "\n]\n}";
  }
    Schema modifiedSchema=new Schema.Parser().parse(modSchema);
    avroFieldModifiersMap.put(srcSchema, avroFieldModifiersArr);
    srcTgtSchemaMap.put(srcSchema, modifiedSchema);
    avroFieldModifiers = null;
    return modifiedSchema;
  }

  @Override
  public String getDefaultSubjectName(String schemaStackNamespace,Schema schema)
  {
    // The schema argument is ignored; the subject name comes from the namespace alone.
    return makeStringAvroSchemaCompatible(schemaStackNamespace);
  }
}
