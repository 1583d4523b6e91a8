/*
 * Converts events into Avro GenericRecords that match a target schema derived from the event's
 * data schema. createTgtSchema picks one of two layouts. When the only field is named data, it
 * copies the source record with dollar signs replaced in names. Otherwise it builds a wrapper
 * record: metadata and userdata become nullable string maps, and every other field becomes a
 * nullable source record. It caches the target schema and a per-field modifier array under the
 * source schema, and generateRecordFromEvent reads both caches, so createTgtSchema must run first
 * for each source schema. When e1p is set, both layouts append a nested nullable position string.
 */
package com.taldadex.formatter.schema;

import com.alrivo.proc.events.AvroEvent;
import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.ser.KryoSingleton;
import com.alrivo.utils.writers.common.SpecialCharacterUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.codec.binary.Base64;

public class AvroEventBinaryFormatter extends BinaryFormatModeImpl {
	/**
	 * Keyed by source schema; each array is indexed in step with the inherited fields array.
	 */
	Map<Schema, AvroFieldModifier[]> avroFieldModifiersMap = new HashMap<Schema, AvroFieldModifier[]>();
	/**
	 * A source schema never passed to createTgtSchema yields null here, leaving
	 * generateRecordFromEvent without a record schema.
	 */
	Map<Schema, Schema> srcTgtSchemaMap = new HashMap<>();
	
	@Override
	public Schema createTgtSchema(Schema srcSchema, String subject) throws Exception {
		//field modifier for each columns of avroevent

		AvroFieldModifier[] avroFS = new AvroFieldModifier[fields.length];
		
		String schemaStr = "";
		// For example, fields {data} take the replication path, while fields {data, before,
		// metadata} take the wrapper path.
		if(checkReplication(fields))
			schemaStr = createTgtSchemaOfData(srcSchema, subject, avroFS);
		else
			schemaStr = createTgtSchemaOfAvroEvent(srcSchema, subject, avroFS);
		
		//put the field modifier for the columns of the hierarchical schema
		avroFieldModifiersMap.put(srcSchema, avroFS);
		Schema tgtSchema  = new Schema.Parser().parse(schemaStr);
		//map the source schema to its target schema
		srcTgtSchemaMap.put(srcSchema, tgtSchema);
		return tgtSchema;
	}

	/**
	 * This method will generate the schema for AvroEvent with data and before
	 * as records and metadata and userdata as string maps
	 */
	private String createTgtSchemaOfAvroEvent(Schema srcSchema,
			String subject,AvroFieldModifier[] avroFS) {
		
		
		
		String schemaStr =  "{"+"\"namespace\": \""+subject+"\",\n"
				+"  \"type\" : \"record\","+"\n"
				+"  \"name\": \""+subject+"\",\n"
				+"  \"fields\": [\n";
		for(int i=0;i<fields.length;i++)
		{
			// Names match ignoring case; any other field is embedded as a nullable union with the
			// full source schema text.
			if(fields[i].getName().equalsIgnoreCase("metadata")||fields[i].getName().equalsIgnoreCase("userdata"))
			{
				avroFS[i] = new MapToAvroStringMapModifier();
				schemaStr += "{\"name\" : \""+fields[i].getName()+"\", \"type\" :"+
						" [\"null\" , { \"type\": \"map\",\"values\":[\"null\" ,"+
						" \"string\"] } ] },\n";
			}
			
			else
			{
				schemaStr += "{\n\"name\": \""+fields[i].getName()+"\",\n\"type\": [\"null\",\n";
				String dataOrBeforeSchemaStr = srcSchema.toString();
				avroFS[i] = new RecordToRecordModifier();
				schemaStr += dataOrBeforeSchemaStr  ;
				schemaStr +="\n]\n},\n";
			}
		}
		if(e1p){
			// This text closes the fields array and the outer record itself, so the loop's
			// trailing comma stays before it.
			schemaStr+="{\n\"name\" : \"__striimmetadata\",\n\"type\" : {\n\"type\" : \"record\",\n\"name\" : \"TaldadexMeta_Record\",\n\"fields\" : [ {\n\"name\" : \"position\",\n\"type\" : [ \"null\", \"string\" ]\n } ]\n }\n} ]\n}" ;
		}else{
			// Cuts from the last comma left by the loop and closes the array and record, so
			// "...},\n" becomes "...}\n]\n}".
			schemaStr = schemaStr.substring(0, schemaStr.lastIndexOf(',')) +"\n]\n}";
		}
		return schemaStr;
	}
	/**
	 * This will get called for Replication Usecases where data filed only present in AvroEvent
	 */
	private String createTgtSchemaOfData(Schema srcSchema, String subject, AvroFieldModifier[] avroFS){
		String schemaStr;
		Schema newSchema;
		avroFS[0] = new RecordToRecordModifier();
		List<Schema.Field> new_list = new ArrayList<Schema.Field>();
		
		// Here both the record name and the namespace come from the subject; otherwise they come
		// from the source schema's own name and namespace.
		if(isSubjectNameStrategyConfigured){
			subject = SpecialCharacterUtility.replaceDollar(subject);
			newSchema = Schema.createRecord(subject, null, subject, false);
		}else{
			newSchema = Schema.createRecord(SpecialCharacterUtility.replaceDollar(srcSchema.getName()), null, SpecialCharacterUtility.replaceDollar(srcSchema.getNamespace()), false);
		}
		
		for (Schema.Field f : srcSchema.getFields()) {
			// Each field keeps its schema, doc and default, with only the name changed, so fields
			// stay in source order.
			Schema.Field ff = new Schema.Field(SpecialCharacterUtility.replaceDollar(f.name()), f.schema(), f.doc(), f.defaultVal());
			new_list.add(ff);
		}
		if(e1p) {
			Schema.Field metadataField = createSchemaFieldForPosition();
			new_list.add(metadataField);
		}
		newSchema.setFields(new_list);
		schemaStr = newSchema.toString();
		return schemaStr;
	}
	@Override
	public GenericRecord generateRecordFromEvent(Object event,
			Field[] fields, Schema srcSchema) throws Exception {
		GenericRecord record = null;
		
		Object avroEvent = event;
		if (event instanceof WAEvent) {
			// For a WAEvent, field values are read from its data object rather than from the
			// wrapper.
			avroEvent = ((WAEvent) event).data;
		}
		
		Schema recordSchema = srcTgtSchemaMap.get(srcSchema);
		
		// Replaces the inherited avroFieldModifiers with the array cached for this source schema.
		avroFieldModifiers = avroFieldModifiersMap.get(srcSchema);
		
		record = new GenericData.Record(recordSchema);
		int fieldModifierIterator = 0;
		/**
		 * For Replication Usecases copy the fields of the data record directly
		 */
		if(checkReplication(this.fields)){
			// The copy is positional: field i of the data record goes to position i of the target.
			// This works because createTgtSchemaOfData keeps the source field order and appends
			// the position field last.
			GenericRecord record_data = (GenericRecord) avroFieldModifiers[0]
							.getModifiedValue(avroEvent, this.fields[0].get(avroEvent));
			for (Schema.Field field : record_data.getSchema().getFields()) {
				record.put(field.pos(), record_data.get(field.pos()));
			}
		}else{
			for (Field field : fields) {
					// A null value leaves that target field unset. The counter still advances, so
					// each modifier stays aligned with its field.
					if (field.get(avroEvent) != null) {
	                                              record.put(field.getName(), avroFieldModifiers[fieldModifierIterator]									
                                                                 .getModifiedValue(avroEvent,field.get(avroEvent)));
					}
					++fieldModifierIterator;
			}
		}
		//Adding a field metadata with position
		if(e1p){
			String posstring = null;
			// This path requires event to be a WAEvent; a null position leaves the position string
			// null.
			if (((WAEvent) event).position != null) {
				byte[] position = KryoSingleton.writeImmutableStemma(((WAEvent) event).position);
				posstring = new String(Base64.encodeBase64(position));
			}
			GenericRecord metaRecord = new GenericData.Record(recordSchema.getField("__striimmetadata").schema());
			metaRecord.put("position", posstring);
			record.put("__striimmetadata", metaRecord);
		}
		return record;
	}

	@Override
	public Schema createSrcSchema(Object event) throws Exception {
		// The source schema is that of the AvroEvent's data record, so event must be an AvroEvent
		// here.
		return ((AvroEvent)event).data.getSchema();
	}

	@Override
	public String getDefaultSubjectName(String topicName, Schema srcSchema) {
		// For example, namespace db and name orders give the subject db.orders.
		if(checkReplication(fields))
			return srcSchema.getNamespace() + "." + srcSchema.getName();
		else
			return makeStringAvroSchemaCompatible(topicName);
	}
	private boolean checkReplication(Field[] fields){
		// True only for exactly one field whose name equals data, ignoring case.
		if(fields.length == 1 && fields[0].getName().equalsIgnoreCase("data")) return true;
		else return false;
	}
	private Schema.Field createSchemaFieldForPosition() {
		List<Schema> optionalString = new ArrayList<Schema>();
		optionalString.add(Schema.create(Schema.Type.NULL));
		optionalString.add(Schema.create(Schema.Type.STRING));
		Schema.Field f1 = new Schema.Field("position", Schema.createUnion(optionalString), null, null);

		List<Schema.Field> new_list2 = new ArrayList<Schema.Field>();
		new_list2.add(f1);

		// This matches the schema text built in createTgtSchemaOfAvroEvent: a nullable string
		// "position" in TaldadexMeta_Record.
		Schema innerRecord = Schema.createRecord("TaldadexMeta_Record", null, null, false);
		innerRecord.setFields(new_list2);
		Schema.Field metadataField = new Schema.Field("__striimmetadata", innerRecord, null, null);
		return metadataField;
	}
}
