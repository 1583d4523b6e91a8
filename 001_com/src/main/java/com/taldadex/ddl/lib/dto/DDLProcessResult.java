/*
 * Pairs a string-keyed metadata map with a TypeInfo. Both are set in the constructor and returned
 * as given.
 */
package com.taldadex.ddl.lib.dto;

import java.util.Map;

public class DDLProcessResult {

    private Map<String, Object> metadata;
    private TypeInfo type;

    public DDLProcessResult(Map<String, Object> metadata, TypeInfo type) {
        super();
        this.metadata = metadata;
        this.type = type;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public TypeInfo getType() {
        return type;
    }
    

}
