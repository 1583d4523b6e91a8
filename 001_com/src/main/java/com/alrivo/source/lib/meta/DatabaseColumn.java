package com.alrivo.source.lib.meta;

import com.alrivo.fetcher.Fetcher;
import com.alrivo.source.lib.type.columntype;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * A column of a database table: its type as the database names it, the internal type its values
 * are delivered as, and its key, nullability, size and exclusion. Each database's subclass maps
 * its type names in setInternalColumnType; this base maps none of them.
 */
public class DatabaseColumn extends Column {

	protected columntype internalType = columntype.WA_UNSUPPORTED;
	protected String dataTypeName;
	protected int typeCode;
	protected boolean key;
	protected boolean excluded;
	protected int dataLength;
	protected int precision;
	protected int scale;
	/**
	 * "Y" or "N".
	 */
	public String nullable = "Y";
	/**
	 * Reads this column's value out of an event, for column mapping.
	 */
	protected Fetcher fetcher;

	/**
	 * A column of the subclass for the database a JDBC driver reports by product name, such as
	 * "Oracle" or "Microsoft SQL Server"; a plain DatabaseColumn for any other database.
	 */
	public static DatabaseColumn initializeDataBaseColumnFromProductName(String productName) {
		String name = productName == null ? "" : productName.toLowerCase(Locale.ROOT);
		if (name.contains("oracle")) {
			return new OracleColumn();
		} else if (name.contains("sql server")) {
			return new MSSqlColumn();
		} else if (name.contains("postgres")) {
			return new PostGreSqlColumn();
		} else if (name.contains("teradata")) {
			return new TeradataColumn();
		} else if (name.contains("snowflake")) {
			return new SnowflakeColumn();
		} else if (name.contains("spanner")) {
			return new SpannerColumn();
		} else if (name.contains("adaptive server") || name.contains("sybase")) {
			return new SybaseColumn();
		} else if (name.contains("sql/mx")) {
			return new SQLMXColumn();
		}
		return new DatabaseColumn();
	}

	/**
	 * Sets the internal type from the database's type name; without a mapping every name is
	 * WA_UNSUPPORTED, which is delivered as a string.
	 */
	public void setInternalColumnType(String typeName) {
		internalType = columntype.WA_UNSUPPORTED;
	}

	public columntype getInternalColumnType() {
		return internalType;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	/**
	 * The java.sql.Types code of the column.
	 */
	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public Fetcher getFetcher() {
		return fetcher;
	}

	@Override
	public int getLengthOfString(ByteBuffer bBuf, int startingLocation) {
		return 0;
	}

	/**
	 * A new, empty column of the same class.
	 */
	@Override
	public Column clone() {
		try {
			return getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a column of " + getClass().getName(), e);
		}
	}
}
