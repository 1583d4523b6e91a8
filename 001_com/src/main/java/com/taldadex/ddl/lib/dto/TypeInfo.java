/*
 * Ties a table definition to a UUID and a version number, optionally with a type definition or DDL
 * command text. The two-argument constructor starts the version at 1, and the typeDef and
 * ddlCommand constructors each leave the other field null. Only the UUID can change after
 * construction. toString prints the table, UUID and version but not the type definition or DDL
 * command.
 */
package com.taldadex.ddl.lib.dto;

import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.uuid.UUID;

public class TypeInfo {

    private TableInfo tableDef;
    private UUID uuid;
    private int version;
    private TypeDefOrName typeDef;
    private String ddlCommand;
    
    public String getDdlCommand() {
		return ddlCommand;
	}

	public TypeInfo(TableInfo tableDef, UUID uuid) {
        this.tableDef = tableDef;
        this.uuid = uuid;
        this.version = 1;
    }

    public TypeInfo(TableInfo tableDef, UUID uuid, int version) {
        this.tableDef = tableDef;
        this.uuid = uuid;
        this.version = version;
    }
    
    public TypeInfo(TableInfo tableDef, UUID uuid, int version, TypeDefOrName typeDef) {
        this(tableDef, uuid, version);
        this.typeDef = typeDef;
    }
    
    public TypeInfo(TableInfo tableDef, UUID uuid, int version, String ddlcommand) {
        this.tableDef = tableDef;
        this.uuid = uuid;
        this.version = version;
        this.ddlCommand = ddlcommand;
    }

    public TableInfo getTableDef() {
        return tableDef;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getVersion() {
        return version;
    }
    
    public TypeDefOrName getTypeDef() {
        return typeDef;
    }

    @Override
    public String toString() {
        return "TypeInfo [" + "tableDef=" + tableDef + ", uuid=" + uuid + ", version=" + version + "]";
    }
}
