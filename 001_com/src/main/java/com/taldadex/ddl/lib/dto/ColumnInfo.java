/*
 * Describes one table column: its name, the database it belongs to, type, key and unique flags,
 * precision, scale, data length, exclusion flag and ordinal position. Constructors store the name
 * in normalized form, unless told it already is, together with the database name taken from the
 * identifier's metadata. getColumnIdentifier rebuilds an identifier from those two strings on
 * demand. Key status can be raised and lowered in place, and a separate pseudo-key flag marks keys
 * granted that way so that dePromoteUniqueKeyAsPrimaryKey reverts only those. Equality and hashing
 * depend on the name alone.
 */
package com.taldadex.ddl.lib.dto;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.ddl.lib.util.ColumnNameNormalizer;
import com.alrivo.source.lib.type.columntype;

import java.io.Serializable;

/* This class contains the column information. */
public class ColumnInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String databaseName;
    private String columnName;
    private String columnType;
    private boolean isKey;
    private boolean isUnique;
    private Long precision;
    private Long scale;
    private boolean isPseudoPrimaryKey;
    private int dataLength;
    private columntype internalColumnType;
    private boolean isExcluded;
    private int ordinalPosition;

    /**
     * The copy takes only the identifier, type, key and unique flags, precision and scale. Data
     * length, exclusion, ordinal position and the pseudo-key flag start at their defaults, so a
     * copy of a promoted column is a key without the pseudo-key mark.
     */
    public ColumnInfo(ColumnInfo colInfo){
        this(colInfo.getColumnIdentifier(), colInfo.getColumnType(), colInfo.isKey(), colInfo.isUnique(),
                colInfo.getPrecision(), colInfo.getScale());              
    }

    /**
     * Defaults to not unique, with precision and scale of 0.
     */
    public ColumnInfo(Identifier columnName, String columnType, boolean isKey) {
        this(columnName, columnType, isKey, false, 0L, 0L);
    }
    
    /**
     * The boolean right after the identifier is the exclusion flag; this argument order is what
     * tells these overloads apart from the ones that take the type first.
     */
    public ColumnInfo(Identifier columnName,boolean isExcluded, String columnType, boolean isKey){
    	this(columnName, columnType, isKey, false, 0L, 0L);
    	this.isExcluded = isExcluded;
    }
    
    public ColumnInfo(Identifier columnName,boolean isExcluded, String columnType, boolean isKey, Long precision, Long scale) {
    	this(columnName, columnType, isKey, false,precision, scale);
    	this.isExcluded = isExcluded;
    }
    
    /**
     * Only this constructor sets the ordinal position; every other one leaves it at 0.
     */
    public ColumnInfo(Identifier columnName, boolean isExcluded, String columnType, boolean isKey, Long precision, Long scale, int ordinalPosition) {
    	this(columnName, columnType, isKey, false, precision, scale);
    	this.isExcluded = isExcluded;
    	this.ordinalPosition = ordinalPosition;
    }

    /**
     * Main constructor that the shorter overloads chain into. Precision and scale may be null
     * here, and their getters then report 0.
     */
    public ColumnInfo(Identifier columnName, String columnType, boolean isKey, boolean isUnique, Long precision,
            Long scale) {
        this.databaseName = columnName.getMetadata().getDatabaseName();
        this.columnName = ColumnNameNormalizer.normalizeColumnName(columnName).getName();
        this.columnType = columnType;
        this.isKey = isKey;
        this.isUnique = isUnique;
        this.precision = precision;
        this.scale = scale;
    }

    public ColumnInfo(Identifier columnName, String columnType, Long dataLength, boolean isKey, boolean isUnique,
            Long precision, Long scale) {
        this.databaseName = columnName.getMetadata().getDatabaseName();
        this.columnName = ColumnNameNormalizer.normalizeColumnName(columnName).getName();
        this.columnType = columnType;
        // A null length becomes 0. intValue keeps only the low 32 bits, so a length above
        // Integer.MAX_VALUE wraps to a different int.
        this.dataLength = dataLength != null ? dataLength.intValue() : 0;
        this.isKey = isKey;
        this.isUnique = isUnique;
        this.precision = precision;
        this.scale = scale;
    }
    
    public ColumnInfo(Identifier columnName, String columnType,
            int dataLength, boolean isKey, boolean isNormalized) {
        this.databaseName = columnName.getMetadata().getDatabaseName();
        // When isNormalized is true the caller's name is taken as already normalized and stored
        // unchanged.
        this.columnName = isNormalized ? columnName.getName() :
            ColumnNameNormalizer.normalizeColumnName(columnName)
                .getName();
        this.columnType = columnType;
        this.dataLength = dataLength;
        this.isKey = isKey;
        this.isUnique = false;
        this.precision = 0L;
        this.scale = 0L;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Creates new identifier objects on every call from the stored name and database name.
     */
    public Identifier getColumnIdentifier() {
        IdentifierMetadata metadata = MetadataBuilder.build(databaseName);
        return new NormalIdentifier(new RawIdentifier(columnName, metadata));
    }

    public String getColumnType() {
        return columnType;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public long getPrecision() {
        return precision == null ? 0L : precision;
    }

    public long getScale() {
        return scale == null ? 0L : scale;
    }

    public int getDataLength() {
        return dataLength;
    }

    /**
     * Turns a unique, non-key column into a key and marks it as a pseudo key. Existing keys and
     * non-unique columns are left as they are. Returns this so calls can be chained.
     */
    public ColumnInfo promoteUniqueKeyAsPrimaryKey() {
        if (!this.isKey && this.isUnique) {
            updatePrimaryKeyStatus(true);
        }
        return this;
    }

    /**
     * Reverses only a promotion made from a unique column. A column that was a key from the start
     * has no pseudo-key flag and stays a key.
     */
    public ColumnInfo dePromoteUniqueKeyAsPrimaryKey() {
        if (isPseudoPrimaryKey && isUnique) {
            updatePrimaryKeyStatus(false);
        }
        return this;
    }

    /**
     * The key and pseudo-key flags always change together through this method.
     */
    private void updatePrimaryKeyStatus(boolean status) {
        this.isKey = status;
        this.isPseudoPrimaryKey = status;
    }

    /**
     * Unconditional: any column becomes a key and is flagged as a pseudo key, whether or not it is
     * unique.
     */
    public ColumnInfo promoteAsKey() {
        updatePrimaryKeyStatus(true);
        return this;
    }
    
    /**
     * Clears the key flag even on a column that was a key from the start, because it does not
     * check the pseudo-key flag.
     */
    public ColumnInfo dePromoteAsKey() {
        updatePrimaryKeyStatus(false);
        return this;
    }
    
    @Override
    public String toString() {
        return "ColumnInfo [databaseName=" + databaseName + ", columnName=" + columnName + ", columnType="
                + columnType + ", isKey=" + isKey + ", isUnique=" + isUnique + ", precision=" + precision + ", scale="
                + scale + "]";
    }

    /*
     * Columns are compared by their normalized column identifier only.
     */
    @Override
    public boolean equals(Object obj) {
        // Compares freshly built identifiers through ColumnNameNormalizer. Type, flags, precision
        // and scale play no part, so two columns with equal names but different types are equal.
        ColumnInfo thatColumn = (ColumnInfo) obj;
        return ColumnNameNormalizer.equalsColumn(this.getColumnIdentifier(), thatColumn.getColumnIdentifier());
    }

    @Override
    public int hashCode() {
        // Case-folded, so columns equal under either case rule hash alike.
        return getColumnIdentifier().getName().toUpperCase().hashCode();
    }

    public boolean isExcluded() {
        return isExcluded;
    }

	public int getOrdinalPosition() {
		return ordinalPosition;
	}    
}
