/*
 * Base for decoding Avro message bytes into generic records using schemas fetched by numeric id
 * from a schema registry client. Subclasses implement deserialize and call getReader with the id
 * they extract. Readers are cached per id, so the registry is queried once per id. getReader must
 * not run after close, because close nulls the cache.
 */
package com.alrivo.source.kafka;

import com.taldadex.kafka.schemaregistry.SchemaRegistry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;

public abstract class AvroDeserializer {

	private SchemaRegistry client;
	private Map<Integer, DatumReader<GenericRecord>> datumeReaderCache = new HashMap<>();
	protected DecoderFactory decoderFactory = DecoderFactory.get();
	
	public AvroDeserializer(String schemaRegistryUrl){
		client = new SchemaRegistry(schemaRegistryUrl);
	}	
	
	public AvroDeserializer(SchemaRegistry schemaRegistryClient) {
		client = schemaRegistryClient;
	}
	
	public AvroDeserializer(String schemaRegistryUrl, Object schemaRegistryConfiguration){
		client = new SchemaRegistry(schemaRegistryUrl, schemaRegistryConfiguration);
	}
	
	/**
	 * On a cache miss this fetches the schema, wraps it in a GenericDatumReader and stores it. A
	 * lookup failure throws before anything is stored, so the next call retries.
	 */
	protected DatumReader<GenericRecord> getReader(int schemaRegistryId) throws Exception{
		if(datumeReaderCache.containsKey(schemaRegistryId)){
			return datumeReaderCache.get(schemaRegistryId);
		}
		Schema schema = client.getSchemaById(schemaRegistryId);
		datumeReaderCache.put(schemaRegistryId, new GenericDatumReader<>(schema));
		return datumeReaderCache.get(schemaRegistryId);
	}

	public abstract GenericRecord deserialize(byte[] array) throws Exception;
	
	/**
	 * The client is closed only once, since it is nulled after closing. A repeated call just nulls
	 * the cache again.
	 */
	public void close() throws Exception{
		if(client != null){
			client.close();
			client = null;
		}
		
		datumeReaderCache = null;
	}

}
