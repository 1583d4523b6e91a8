/*
 * Holds a schema name and a map from string keys to lists of string values; both are fixed at
 * construction.
 */
package com.taldadex.ddl.lib.dto;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This object will hold the information related to the schema, schema options, etc.
 * 
 */
public class SchemaInfo implements Serializable {
    
    private String schemaName;
    private Map<String, List<String>> schemaOptions;
    
    /**
     * Without options the schema gets Collections.emptyMap(), which is immutable, so callers
     * cannot add options to the returned map.
     */
    public SchemaInfo(String schemaName) {
        this.schemaName = schemaName;
        this.schemaOptions = Collections.emptyMap();
    }
    
    /**
     * The given map is stored as passed, so later changes made through it show in
     * getSchemaOptions, and a null map stays null.
     */
    public SchemaInfo(String schemaName,
            Map<String, List<String>> schemaOptions) {
        this.schemaName = schemaName;
        this.schemaOptions = schemaOptions;
    }

    public String getSchemaName() {
        return schemaName;
    }
    
    public Map<String, List<String>> getSchemaOptions() {
        return schemaOptions;
    }
    

}
