/*
 * Describes a table by up to three name parts, the database name used to interpret them, an
 * ordered set of ColumnInfo, and optionally the UUID of a previous version. The parts are kept as
 * plain strings, and buildFullyQualifiedNameIdentifier turns them back into normalized identifiers
 * whenever a name is requested. The key helpers walk the columns and change each ColumnInfo in
 * place, so every holder of the same column objects sees the change.
 */
package com.taldadex.ddl.lib.dto;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.Identifier.TableIdentifier;
import com.alrivo.uuid.UUID;

import java.io.Serializable;
import java.util.LinkedHashSet;

public class TableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An absent name part stays null here and is passed on to TableIdentifier as null.
     */
    private String firstPart;
    private String secondPart;
    private String thirdPart = null;
    private String dbMetadataName;
    /**
     * Keeps insertion order; because ColumnInfo compares by name, the set cannot hold two columns
     * with equal names.
     */
    private LinkedHashSet<ColumnInfo> columns;
	private UUID previousUUID;

    public TableInfo(TableIdentifier fullyQualifiedTableName, LinkedHashSet<ColumnInfo> columns) {
        this(fullyQualifiedTableName);
        this.columns = columns;
    }
    
    /**
     * Rebuilds the name from an existing table and attaches new columns and a previous UUID; the
     * source table's own columns are not carried over.
     */
    public TableInfo(TableInfo tableInfo, LinkedHashSet<ColumnInfo> columns, UUID previousUUID) {
    	this(tableInfo.buildFullyQualifiedNameIdentifier(), columns);
    	this.previousUUID = previousUUID;
    }
    
    /**
     * Leaves columns null, so the column helpers below need columns supplied through one of the
     * other constructors.
     */
    public TableInfo(TableIdentifier fullyQualifiedTableName) {
        this.secondPart = null;
        this.firstPart = null;
        this.dbMetadataName = fullyQualifiedTableName.getMetadata().getDatabaseName();
        // Each present part is reduced to its plain name string through Identifier before it is
        // stored.
        if(fullyQualifiedTableName.getFirstPart() != null){
            this.firstPart = new Identifier(fullyQualifiedTableName.getFirstPart()).getName();
        }
        if(fullyQualifiedTableName.getSecondPart() != null){
            this.secondPart = new Identifier(fullyQualifiedTableName.getSecondPart()).getName();
        }
        if(fullyQualifiedTableName.getThirdPart() != null){
            this.thirdPart = new Identifier(fullyQualifiedTableName.getThirdPart()).getName();
        }
    }

    public String getFullyQualifiedTableName() {
        return buildFullyQualifiedNameIdentifier().getName();
    }
    
    public TableIdentifier getTableIdentifier(){
        return buildFullyQualifiedNameIdentifier();
    }

    /**
     * Rebuilds each stored part as a NormalIdentifier using metadata for dbMetadataName; missing
     * parts stay null in the resulting TableIdentifier.
     */
    private TableIdentifier buildFullyQualifiedNameIdentifier(){
        Identifier firstPartidentifier = null;
        Identifier secondPartIdentifier = null;
        Identifier thirdPartIdentifier = null;
        IdentifierMetadata metadata = MetadataBuilder.build(dbMetadataName);
        if(firstPart != null){
            firstPartidentifier = new NormalIdentifier(new RawIdentifier(firstPart, metadata));
        }
        if(secondPart != null ){
            secondPartIdentifier = new NormalIdentifier(new RawIdentifier(secondPart, metadata));
        }
        if(thirdPart != null){
            thirdPartIdentifier = new NormalIdentifier(new RawIdentifier(thirdPart, metadata));
        }
        TableIdentifier fullyQualifiedTableName = new TableIdentifier(firstPartidentifier, secondPartIdentifier, thirdPartIdentifier);
        return fullyQualifiedTableName;
    }

    public LinkedHashSet<ColumnInfo> getColumns() {
        return columns;
    }
    
    public UUID getPreviousUUID() {
		return previousUUID;
	}

    @Override
    public String toString() {
        return "TableInfo [fullyQualifiedTableName=" + buildFullyQualifiedNameIdentifier().getPlainName()
                + ", columns=" + columns + "]";
    }

    // Unique columns are promoted only when the table has no primary key
    public TableInfo promoteUniqueKeysAsPrimaryKey() {
        // Example: columns id and code are unique, name is not, and none is a key. The key set is
        // empty, so id and code both become pseudo keys. If any column were already a key, nothing
        // would change.
        LinkedHashSet<ColumnInfo> primaryKeyColumns = getPrimaryKeys();
        if (primaryKeyColumns.isEmpty()) {
            for (ColumnInfo column : columns) {
                column.promoteUniqueKeyAsPrimaryKey();
            }
        }
        return this;
    }

    /**
     * Undoes only pseudo keys on unique columns, so after promoteUniqueKeysAsPrimaryKey alone this
     * restores the earlier key set while real keys remain.
     */
    public TableInfo dePromoteUniqueKeysAsPrimaryKey() {
        for (ColumnInfo column : columns) {
        	column.dePromoteUniqueKeyAsPrimaryKey();
        }
        return this;
    }
    
    /**
     * Returns a new set on each call, in column order. Adding to or removing from it does not
     * change the table's columns, though the ColumnInfo objects are shared.
     */
    public LinkedHashSet<ColumnInfo> getPrimaryKeys(){
        LinkedHashSet<ColumnInfo> primaryKeys = new LinkedHashSet<ColumnInfo>();
        for(ColumnInfo column : columns){
            if(column.isKey()){
                primaryKeys.add(column);
            }
        }
        return primaryKeys;
        
    }

    public LinkedHashSet<ColumnInfo> getUniqueConstraints() {
        LinkedHashSet<ColumnInfo> uniqueColumns = new LinkedHashSet<ColumnInfo>();
        for (ColumnInfo column : columns) {
            if (column.isUnique()) {
                uniqueColumns.add(column);
            }
        }
        return uniqueColumns;
    }
    
    /**
     * Marks every column as a pseudo key regardless of uniqueness.
     * dePromoteAllColumnsAsNonKeyColumns clears the key flag on every column, including ones that
     * were keys originally.
     */
    public void promoteAllColumnsAsKeyColumns() {
        for (ColumnInfo column : columns) {
            column.promoteAsKey();
        }
    }
    
    public void dePromoteAllColumnsAsNonKeyColumns() {
        for (ColumnInfo column : columns) {
            column.dePromoteAsKey();
        }
    }
    
    public String getDBMetadataName(){
        return dbMetadataName;
    }

}
