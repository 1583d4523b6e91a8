package com.alrivo.source.cdc.common;

import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.intf.IPosition;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.source.lib.type.sessiontype;
import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.StringParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A SQL Server reader session over its own copy of the properties, whose keys ignore case, so
 * "SourceUUID" and "sourceUUID" name the same entry.
 *
 * The tables come from the Tables property, entries separated by ';'. An entry is the table,
 * optionally followed by a column list and by KEYCOLUMNS: "dbo.Emp(-Salary,-Bonus)" excludes two
 * columns, "dbo.Emp(+Id,+Name)" reads only those, "dbo.Emp KEYCOLUMNS(Id)" makes Id the key.
 * fillExtendedTableProperties reads these column lists; until it runs no table has any.
 */
public class Session implements ISession {

	private static final Logger logger = LogManager.getLogger(Session.class);

	private final Map<String, Object> propertyMap;
	private final IPosition position;
	private final IdentifierMetadata metadata = MetadataBuilder.build(CDCConstant.MSSQL_DBNAME);
	private final Map<String, String[]> excludedColumns = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String[]> includedColumns = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, List<String>> keyColumns = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * @param positionValue the start position's text as bytes, or null for the end of the log or a
	 *                      restart position
	 */
	public Session(positiontype positionType, byte[] positionValue, Map<String, Object> properties) {
		this.propertyMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		this.propertyMap.putAll(properties);
		this.position = new IPosition() {
			@Override
			public positiontype getPositionType() {
				return positionType;
			}

			@Override
			public byte[] getPositionValue() {
				return positionValue;
			}
		};
	}

	@Override
	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	/**
	 * From SessionType: METADATA, DATA or BOTH in any case, with or without the WA_ prefix and
	 * _SESSION suffix. Absent or anything else is BOTH, which reads data and metadata.
	 */
	@Override
	public sessiontype getSessionType() {
		String type = new Property(propertyMap).getString(CDCConstant.sessionType, "").trim().toUpperCase();
		if (type.startsWith("WA_")) {
			type = type.substring(3);
		}
		if (type.endsWith("_SESSION")) {
			type = type.substring(0, type.length() - "_SESSION".length());
		}
		if (type.equals("METADATA")) {
			return sessiontype.WA_METADATA_SESSION;
		} else if (type.equals("DATA")) {
			return sessiontype.WA_DATA_SESSION;
		}
		return sessiontype.WA_BOTH;
	}

	@Override
	public IPosition getPosition() {
		return position;
	}

	@Override
	public Identifier[] getIdentifierList() {
		return getTableIdentifiers(CDCConstant.TABLES);
	}

	@Override
	public Identifier[] getExcludedTableIdentifier() {
		return getTableIdentifiers(CDCConstant.EXCLUDED_TABLES);
	}

	@Override
	public String[] getExcludedColumns(String tableName) {
		return excludedColumns.get(tableName);
	}

	@Override
	public String[] getColumns(String tableName) {
		return includedColumns.get(tableName);
	}

	@Override
	public List<String> getKeyColumns(String tableName) {
		return keyColumns.get(tableName);
	}

	/**
	 * Reads the column lists and KEYCOLUMNS of the Tables entries, keyed by the table's stored name
	 * ("dbo.Emp" for dbo."Emp"), replacing what an earlier call read. A column marked '-' is
	 * excluded, one marked '+' included; an unmarked column in the list is ignored.
	 */
	public void fillExtendedTableProperties() {
		excludedColumns.clear();
		includedColumns.clear();
		keyColumns.clear();
		Map<String, Map<String, String[]>> tableProperties = new Property(propertyMap).parseTableProperty();
		for (Map.Entry<String, Map<String, String[]>> entry : tableProperties.entrySet()) {
			String table = StringParser.extractTable(entry.getKey());
			String tableName = new NormalIdentifier(table, metadata).getPlainName();
			String columnList = entry.getKey().substring(table.length()).trim();
			if (columnList.startsWith("(") && columnList.endsWith(")")) {
				List<String> excluded = new ArrayList<String>();
				List<String> included = new ArrayList<String>();
				for (String column : StringParser.split(columnList.substring(1, columnList.length() - 1), ',')) {
					column = column.trim();
					if (column.startsWith("-")) {
						excluded.add(column.substring(1).trim());
					} else if (column.startsWith("+")) {
						included.add(column.substring(1).trim());
					}
				}
				if (!excluded.isEmpty()) {
					excludedColumns.put(tableName, excluded.toArray(new String[excluded.size()]));
				}
				if (!included.isEmpty()) {
					includedColumns.put(tableName, included.toArray(new String[included.size()]));
				}
			}
			for (Map.Entry<String, String[]> group : entry.getValue().entrySet()) {
				if (group.getKey().equalsIgnoreCase(CDCConstant.KEY_COLUMNS)) {
					keyColumns.put(tableName, new ArrayList<String>(Arrays.asList(group.getValue())));
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info("Table " + tableName + " excluded columns " + Arrays.toString(excludedColumns.get(tableName))
						+ " included columns " + Arrays.toString(includedColumns.get(tableName)) + " key columns "
						+ keyColumns.get(tableName));
			}
		}
	}

	/**
	 * The tables of a ';' separated property, each without its column list or KEYCOLUMNS; empty
	 * entries are skipped.
	 */
	private Identifier[] getTableIdentifiers(String key) {
		List<Identifier> identifiers = new ArrayList<Identifier>();
		String tables = new Property(propertyMap).getString(key, "");
		for (String entry : StringParser.split(tables, ';')) {
			String table = StringParser.extractTable(entry);
			if (!table.isEmpty()) {
				identifiers.add(new Identifier(table, metadata));
			}
		}
		return identifiers.toArray(new Identifier[identifiers.size()]);
	}
}
