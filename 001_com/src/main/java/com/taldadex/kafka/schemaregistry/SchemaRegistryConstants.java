package com.taldadex.kafka.schemaregistry;

public class SchemaRegistryConstants {

	/**
	 * Media type of the schema registry REST API requests and responses.
	 */
	static final String CONTENT_TYPE = "application/vnd.schemaregistry.v1+json";

	/**
	 * Subject compatibility levels; the name is the value the registry expects.
	 */
	public enum Compatibility {
		NONE
	}
}
