/*
 * Tracks, per table, the versions of its type in source-position order and answers type lookups
 * and DDL events from that history. getTablesTypeInfo resolves each table's type as of a position
 * and seeds a table's history from the snapshot provider when no kept version applies. onDDL
 * rewrites and filters the DDL, resolves its table through the DDLMetadataProvider, applies the
 * CDDLAction, builds the next column list and type, records it, and reports it back to the
 * provider. Every public method is synchronized, so lookups, DDL handling and metric publishing
 * all see one consistent map and set of counters.
 */
package com.taldadex.ddl.lib;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationPayload;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.DDLProcessResult;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.taldadex.ddl.lib.exception.DDLIgnoredException;
import com.taldadex.ddl.lib.exception.QuiesceInitiatedException;
import com.taldadex.ddl.lib.interfaces.DDLMetadataProvider;
import com.taldadex.ddl.lib.interfaces.InitialSnapshotProvider;
import com.taldadex.ddl.lib.interfaces.SourceTypeInformationProvider;
import com.taldadex.ddl.lib.util.ColumnNameNormalizer;
import com.taldadex.exception.HaltOnDDLException;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.enums.SourceCDDLAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Evolves the type of each captured table with the DDL the reader hands over, keeps every
 * version in memory with the position of its DDL, and acts on the configured CDDLAction. Built by
 * TypeEvolutionManagerBuilder.
 */
public class TypeEvolutionManager {

	private static final Logger logger = LogManager.getLogger(TypeEvolutionManager.class);

	/** One version of a table's type; a null type marks the table as dropped from that position. */
	private static class TypeVersion {
		/**
		 * May be null; versionAt treats a version without a position as earlier than any position.
		 */
		final SourcePosition position;
		final TypeInfo type;

		TypeVersion(SourcePosition position, TypeInfo type) {
			this.position = position;
			this.type = type;
		}
	}

	private final SourceTypeInformationProvider sourceTypeInformation;
	private final SourceCDDLAction action;
	/**
	 * isFiltered matches each entry with startsWith against upper-cased, single-spaced DDL, so an
	 * entry only matches when it is already in that form.
	 */
	private final List<String> ddlFilters;
	/**
	 * Applied in the map's iteration order, each rewrite working on the previous one's output.
	 */
	private final Map<Pattern, String> findAndReplace;
	/**
	 * Per table, a snapshot version is inserted at index 0 and DDL versions are appended, so the
	 * last entry is always the newest DDL result.
	 */
	private final Map<TableIdentifier, List<TypeVersion>> typeVersions = new HashMap<TableIdentifier, List<TypeVersion>>();

	/**
	 * Quiesce counts as processed; Halt counts in neither counter.
	 */
	private long processedCount;
	private long ignoredCount;
	/**
	 * Holds the rewritten text and is set before filtering, so filtered DDL is reported too.
	 */
	private String lastDDL;

	TypeEvolutionManager(SourceTypeInformationProvider sourceTypeInformation, SourceCDDLAction action,
			List<String> ddlFilters, Map<Pattern, String> findAndReplace) {
		this.sourceTypeInformation = sourceTypeInformation;
		this.action = action;
		this.ddlFilters = ddlFilters;
		this.findAndReplace = findAndReplace;
	}

	/**
	 * The type of each table as of the given position: the last version kept at or before it,
	 * else what the snapshot provider has, which becomes the table's first version. Tables with
	 * neither, or dropped by then, are left out.
	 */
	public synchronized Map<TableIdentifier, TypeInfo> getTablesTypeInfo(List<TableIdentifier> tables,
			SourcePosition position, InitialSnapshotProvider snapshotProvider, Object adapterPayload) {
		Map<TableIdentifier, TypeInfo> types = new HashMap<TableIdentifier, TypeInfo>();
		for (TableIdentifier table : tables) {
			List<TypeVersion> versions = typeVersions.get(table);
			// If versions exist but all are later than the position, versionAt gives null and the
			// snapshot is consulted as if nothing were kept.
			TypeVersion version = versions == null ? null : versionAt(versions, position);
			if (version != null) {
				// A dropped table is left out without asking the snapshot provider, because the
				// loop continues below.
				if (version.type != null) {
					types.put(table, version.type);
				}
				continue;
			}
			TypeInfo type;
			try {
				type = snapshotProvider.getTypeInfoForTable(table, adapterPayload);
			} catch (Exception e) {
				// a name the reader has no table for (e.g. a wildcard) has no type yet
				logger.warn("No initial type for table " + table.getName() + ": " + e.getMessage());
				continue;
			}
			if (type != null) {
				// the snapshot is the earliest version, before any DDL kept for the table
				typeVersions.computeIfAbsent(table, t -> new ArrayList<TypeVersion>()).add(0, new TypeVersion(position, type));
				types.put(table, type);
			}
		}
		return types;
	}

	/**
	 * Handles one DDL. Filtered DDL, and DDL on excluded or unknown tables, raise
	 * DDLIgnoredException. Otherwise the CDDLAction decides: Ignore raises DDLIgnoredException,
	 * Halt raises HaltOnDDLException, Process and Quiesce evolve the table's type and hand it to
	 * updateTypeEvolutionResult; Process then returns it, Quiesce raises QuiesceInitiatedException.
	 */
	public synchronized DDLProcessResult onDDL(DDLMetadataProvider metadataProvider, Object adapterMetadata,
			String ddl) throws Exception {
		// Trimming and the find-and-replace rewrites come first, so both the filter and the parser
		// see the rewritten text.
		String ddlCommand = replace(ddl);
		lastDDL = ddlCommand;
		// Checked before parsing, so filtered DDL is never parsed and sends no notification.
		if (isFiltered(ddlCommand)) {
			ignoredCount++;
			throw new DDLIgnoredException("DDL matches the DDL filter list: " + ddlCommand);
		}
		DDLStatement statement = DDLStatement.parse(ddlCommand);
		IdentifierMetadata metadata = sourceTypeInformation.getIdentifierMetadata();
		// When the parser finds no table name, the table can only come from the provider.
		TableIdentifier ddlTable = statement.tableName == null ? null : new TableIdentifier(statement.tableName, metadata);
		TableIdentifier table = metadataProvider.getFullyQualifiedName(adapterMetadata, ddlTable);
		// The provider's fully qualified name is preferred; the name from the text is used when
		// the provider returns null.
		if (table == null) {
			table = ddlTable;
		}
		// The exclusion check is skipped when no table could be resolved.
		if (table != null && metadataProvider.isExcludedTable(adapterMetadata, table)) {
			ignoredCount++;
			throw new DDLIgnoredException("DDL on excluded table " + table.getName() + ": " + ddlCommand);
		}

		// Ignore and Halt are decided before the position or types are read, so neither records a
		// version.
		if (action == SourceCDDLAction.Ignore) {
			ignoredCount++;
			notify(NotificationType.DDL_IGNORED, ddlCommand);
			throw new DDLIgnoredException("CDDLAction is " + action + ", DDL ignored: " + ddlCommand);
		}
		if (action == SourceCDDLAction.Halt) {
			notify(NotificationType.DDL_HALTED, ddlCommand);
			throw new HaltOnDDLException("CDDLAction is " + action + ", halted on DDL: " + ddlCommand);
		}

		SourcePosition position = metadataProvider.getSourcePosition();
		TypeInfo current = table == null ? null : currentType(table);
		// currentType reads only the kept history, never the snapshot provider, and returns null
		// after a drop. So CREATE after DROP proceeds, while ALTER on a dropped or never-looked-up
		// table is ignored.
		if (current == null && statement.kind != DDLStatement.Kind.CREATE_TABLE
				&& statement.kind != DDLStatement.Kind.OTHER) {
			ignoredCount++;
			logger.warn("No type is known for table " + (table == null ? null : table.getName()) + ", DDL ignored: "
					+ ddlCommand);
			throw new DDLIgnoredException("No type is known for the table of DDL " + ddlCommand);
		}
		TableIdentifier resultTable = table;
		TypeInfo type = current;
		switch (statement.kind) {
		// A drop records a null version and does not call updateTypeEvolutionResult; the result
		// carries the type from before the drop.
		case DROP_TABLE:
			addVersion(table, position, null);
			break;
		case OTHER:
			// constraints, indexes and the like leave the columns unchanged
			break;
		// The old name gets a null version and the new name gets a copy of the columns as the next
		// version, with the same UUID. Example: version 3 under the old name becomes version 4
		// under the new name.
		case RENAME_TABLE:
			resultTable = renamedTable(table, statement.newName);
			type = newVersion(resultTable, current, new ArrayList<ColumnInfo>(current.getTableDef().getColumns()),
					ddlCommand);
			addVersion(table, position, null);
			addVersion(resultTable, position, type);
			metadataProvider.updateTypeEvolutionResult(adapterMetadata, type, action);
			break;
		// For CREATE_TABLE with no current type, newVersion starts the numbering at 1.
		default:
			type = newVersion(table, current, evolveColumns(statement, current, metadataProvider, adapterMetadata, table),
					ddlCommand);
			addVersion(table, position, type);
			metadataProvider.updateTypeEvolutionResult(adapterMetadata, type, action);
		}

		// The version is already recorded and updateTypeEvolutionResult already called, so the
		// evolved type stays in effect even though the caller gets an exception.
		if (action == SourceCDDLAction.Quiesce) {
			processedCount++;
			notify(NotificationType.DDL_QUISCED, ddlCommand);
			throw new QuiesceInitiatedException("CDDLAction is " + action + ", quiesce on DDL: " + ddlCommand);
		}
		processedCount++;
		notify(NotificationType.DDL_PROCESSED, ddlCommand);
		// Uses resultTable, so a rename reports the new name.
		return new DDLProcessResult(eventMetadata(resultTable), type);
	}

	/**
	 * Prints "-" as the last DDL until one has arrived.
	 */
	public synchronized void publishMonMetrics(MonitorEventsCollection events) {
		events.add(MonitorEvent.Type.CDDL_PROCESSED_COUNT, processedCount);
		events.add(MonitorEvent.Type.CDDL_IGNORED_COUNT, ignoredCount);
		events.add(MonitorEvent.Type.CDDL_LAST_DDL, lastDDL == null ? "-" : lastDDL);
	}

	private List<ColumnInfo> evolveColumns(DDLStatement statement, TypeInfo current,
			DDLMetadataProvider metadataProvider, Object adapterMetadata, TableIdentifier table) {
		IdentifierMetadata metadata = table.getMetadata();
		// CREATE_TABLE starts from an empty list even when a type exists; the other kinds edit a
		// copy, leaving the current type's columns untouched.
		List<ColumnInfo> columns = current == null || statement.kind == DDLStatement.Kind.CREATE_TABLE
				? new ArrayList<ColumnInfo>() : new ArrayList<ColumnInfo>(current.getTableDef().getColumns());
		switch (statement.kind) {
		case CREATE_TABLE:
		case ADD_COLUMNS:
			for (DDLStatement.ColumnDef column : statement.columns) {
				// The ordinal is the list size plus one. Example: three columns plus ADD of two
				// gives ordinals 4 and 5. Existing ordinals are never renumbered.
				columns.add(columnInfo(column, column.key, columns.size() + 1, metadataProvider, adapterMetadata, table));
			}
			// These names mark key columns after all column definitions are added; names that
			// match no column are skipped.
			for (String keyColumn : statement.columnNames) {
				int index = indexOf(columns, new Identifier(keyColumn, metadata));
				if (index >= 0) {
					columns.set(index, withKey(columns.get(index), true));
				}
			}
			break;
		case DROP_COLUMNS:
			// Unknown names are skipped; removing by index shifts later entries but keeps their
			// ordinals.
			for (String dropped : statement.columnNames) {
				int index = indexOf(columns, new Identifier(dropped, metadata));
				if (index >= 0) {
					columns.remove(index);
				}
			}
			break;
		case ALTER_COLUMN:
			// Only the first column definition is used, and the key flag and ordinal carry over.
			// An unknown column still produces a new version with unchanged columns.
			DDLStatement.ColumnDef altered = statement.columns.get(0);
			int index = indexOf(columns, new Identifier(altered.name, metadata));
			if (index >= 0) {
				ColumnInfo old = columns.get(index);
				columns.set(index, columnInfo(altered, old.isKey(), old.getOrdinalPosition(), metadataProvider,
						adapterMetadata, table));
			}
			break;
		case RENAME_COLUMN:
			// Type, key, precision, scale and ordinal carry over, but exclusion is asked again
			// under the new name.
			int renamed = indexOf(columns, new Identifier(statement.oldName, metadata));
			if (renamed >= 0) {
				ColumnInfo old = columns.get(renamed);
				Identifier name = new Identifier(statement.newName, metadata);
				columns.set(renamed, new ColumnInfo(name, metadataProvider.isExcludedColumn(adapterMetadata, table, name),
						old.getColumnType(), old.isKey(), old.getPrecision(), old.getScale(), old.getOrdinalPosition()));
			}
			break;
		default:
			break;
		}
		return columns;
	}

	private ColumnInfo columnInfo(DDLStatement.ColumnDef column, boolean key, int ordinalPosition,
			DDLMetadataProvider metadataProvider, Object adapterMetadata, TableIdentifier table) {
		// Exclusion is decided once, when the column is built for this version.
		Identifier name = new Identifier(column.name, table.getMetadata());
		return new ColumnInfo(name, metadataProvider.isExcludedColumn(adapterMetadata, table, name), column.type, key,
				column.precision, column.scale, ordinalPosition);
	}

	/**
	 * Builds a new ColumnInfo that copies every field except the key flag.
	 */
	private static ColumnInfo withKey(ColumnInfo column, boolean key) {
		return new ColumnInfo(column.getColumnIdentifier(), column.isExcluded(), column.getColumnType(), key,
				column.getPrecision(), column.getScale(), column.getOrdinalPosition());
	}

	/**
	 * Returns the first match by normalized name, or -1 when none matches.
	 */
	private static int indexOf(List<ColumnInfo> columns, Identifier name) {
		for (int i = 0; i < columns.size(); i++) {
			if (ColumnNameNormalizer.equalsColumn(ColumnNameNormalizer.normalizeColumnName(name),
					columns.get(i).getColumnIdentifier())) {
				return i;
			}
		}
		return -1;
	}

	/** The next version of the table's type, created through the source type information. */
	private TypeInfo newVersion(TableIdentifier table, TypeInfo current, List<ColumnInfo> columns, String ddlCommand)
			throws Exception {
		// Keeps list order while dropping entries that ColumnInfo.equals treats as duplicates.
		LinkedHashSet<ColumnInfo> columnSet = new LinkedHashSet<ColumnInfo>(columns);
		// Later versions reuse the current type's UUID; only the first version is built without
		// one.
		TableInfo tableInfo = current == null ? new TableInfo(table, columnSet)
				: new TableInfo(new TableInfo(table), columnSet, current.getUuid());
		int version = current == null ? 1 : current.getVersion() + 1;
		// If createType throws, the exception leaves onDDL before addVersion, so no version is
		// recorded.
		return new TypeInfo(tableInfo, sourceTypeInformation.createType(tableInfo), version, ddlCommand);
	}

	/** The table under its new name, in the same schema (sp_rename takes only the new object name). */
	private static TableIdentifier renamedTable(TableIdentifier table, String newName) {
		// Keeps the first and second parts, which eventMetadata reports as catalog and schema.
		return new TableIdentifier(table.getFirstPart(), table.getSecondPart(),
				new Identifier(newName, table.getMetadata()));
	}

	private TypeInfo currentType(TableIdentifier table) {
		List<TypeVersion> versions = typeVersions.get(table);
		// Lists are only created together with an add, so they are never empty; a dropped table
		// yields null here.
		return versions == null ? null : versions.get(versions.size() - 1).type;
	}

	private void addVersion(TableIdentifier table, SourcePosition position, TypeInfo type) {
		typeVersions.computeIfAbsent(table, t -> new ArrayList<TypeVersion>()).add(new TypeVersion(position, type));
	}

	/** The last version at or before the position; versions without a position count as earliest. */
	private static TypeVersion versionAt(List<TypeVersion> versions, SourcePosition position) {
		TypeVersion found = null;
		for (TypeVersion version : versions) {
			// A null position on either side always matches, so a null query position returns the
			// last entry. Example: versions at 100, 200 and 300 queried at 250 give the one at
			// 200.
			if (version.position == null || position == null || version.position.compareTo(position) <= 0) {
				found = version;
			}
		}
		return found;
	}

	/**
	 * Only parts that are present are added, beside the fixed OperationType.
	 */
	private static Map<String, Object> eventMetadata(TableIdentifier table) {
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("OperationType", "DDL");
		if (table != null) {
			if (table.getFirstPart() != null) {
				metadata.put("CatalogName", table.getFirstPart().getName());
			}
			if (table.getSecondPart() != null) {
				metadata.put("SchemaName", table.getSecondPart().getName());
			}
			if (table.getThirdPart() != null) {
				metadata.put("ObjectName", table.getThirdPart().getName());
			}
		}
		return metadata;
	}

	private String replace(String ddl) {
		String result = ddl.trim();
		for (Map.Entry<Pattern, String> entry : findAndReplace.entrySet()) {
			// replaceAll treats '$' and '\' in the replacement as group references and escapes.
			result = entry.getKey().matcher(result).replaceAll(entry.getValue());
		}
		return result;
	}

	/** A filter entry names DDL by its beginning, compared without case and extra whitespace. */
	private boolean isFiltered(String ddlCommand) {
		// Example: "create   index ix" becomes "CREATE INDEX IX" before the prefix test.
		String normalized = ddlCommand.replaceAll("\\s+", " ").trim().toUpperCase();
		for (String filter : ddlFilters) {
			if (normalized.startsWith(filter)) {
				return true;
			}
		}
		return false;
	}

	/** A failed notification must not change how the DDL is handled. */
	private void notify(NotificationType type, String ddlCommand) {
		try {
			HashMap<NotificationPayload, String> payload = new HashMap<NotificationPayload, String>();
			payload.put(NotificationPayload.DDL_STATEMEMT, ddlCommand);
			// Runtime failures are logged and swallowed, so notification problems never change the
			// outcome of onDDL.
			AdapterNotifierIntf.sendNotification(type, sourceTypeInformation.getSourceUUID(), payload);
		} catch (RuntimeException e) {
			logger.warn("Could not send notification " + type + " for DDL " + ddlCommand + ": " + e);
		}
	}
}
