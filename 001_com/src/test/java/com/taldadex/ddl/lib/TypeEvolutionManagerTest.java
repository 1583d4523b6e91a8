/*
 * Tests the DDL type-evolution manager for the "sqlserver" dialect. Each manager is built with a
 * DDL action, a filter string and a rule that rewrites "ADD COLUMN" to "ADD". It is then seeded
 * with the dbo.Employee type (id int key, name varchar) supplied by Reader. With the Process
 * action, onDDL parses a statement, evolves the cached table type, raises its version and hands
 * the type back to the reader. Ignore, Halt and Quiesce raise exceptions instead, and a statement
 * matching the filter is ignored.
 */
package com.taldadex.ddl.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.DDLProcessResult;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.taldadex.ddl.lib.exception.DDLIgnoredException;
import com.taldadex.ddl.lib.exception.QuiesceInitiatedException;
import com.taldadex.ddl.lib.interfaces.DDLMetadataProvider;
import com.taldadex.ddl.lib.interfaces.InitialSnapshotProvider;
import com.taldadex.ddl.lib.interfaces.SourceTypeInformationProvider;
import com.taldadex.ddl.lib.util.IdentifiersUtil;
import com.taldadex.exception.HaltOnDDLException;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.enums.SourceCDDLAction;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class TypeEvolutionManagerTest {

	private static final IdentifierMetadata SQLSERVER = MetadataBuilder.build("sqlserver");
	/**
	 * The table every manager is seeded with, also the key under which its type is later looked
	 * up.
	 */
	private static final TableIdentifier EMPLOYEE = new TableIdentifier("dbo.Employee", SQLSERVER);

	/** Names the table of the DDL text and records what the manager hands back. */
	private static class Reader implements DDLMetadataProvider, InitialSnapshotProvider {
		/**
		 * The last type the manager handed back; it stays null when nothing was reported.
		 */
		TypeInfo updated;

		@Override
		public SourcePosition getSourcePosition() {
			return null;
		}

		@Override
		public TableIdentifier getFullyQualifiedName(Object adapterMetadata, TableIdentifier fullyQualifiedTableName) {
			// Returns the name unchanged, so the table named in the DDL text is the key used.
			return fullyQualifiedTableName;
		}

		@Override
		public boolean isExcludedTable(Object adapterMetadata, TableIdentifier fullyQualifiedTableName) {
			return false;
		}

		@Override
		public boolean isExcludedColumn(Object adapterMetadata, TableIdentifier fullyQualifiedTableName, Identifier columnName) {
			return false;
		}

		@Override
		public void updateTypeEvolutionResult(Object adapterMetadata, TypeInfo typeInfo, SourceCDDLAction action) {
			updated = typeInfo;
		}

		@Override
		public void publishMonitorMetrics(MonitorEventsCollection events) {
		}

		@Override
		public TypeInfo getTypeInfoForTable(TableIdentifier fullyQualifiedTableName, Object adapterPayload) {
			// A LinkedHashSet keeps column order, which the strings built by columns() depend on.
			LinkedHashSet<ColumnInfo> columns = new LinkedHashSet<ColumnInfo>();
			columns.add(new ColumnInfo(new Identifier("id", SQLSERVER), "int", true));
			columns.add(new ColumnInfo(new Identifier("name", SQLSERVER), "varchar", false));
			return new TypeInfo(new TableInfo(fullyQualifiedTableName, columns), null);
		}

		@Override
		public void updateLocalCacheWithTypeInfoFromERATable(Map<TableIdentifier, TypeInfo> exisitingTypeDetails,
				Object adapterPayload) {
		}
	}

	private static class Types implements SourceTypeInformationProvider {
		@Override
		public IdentifierMetadata getIdentifierMetadata() {
			return SQLSERVER;
		}

		@Override
		public UUID getSourceUUID() {
			return null;
		}

		@Override
		public UUID createType(TableInfo tableInfo) {
			return null;
		}
	}

	/**
	 * getTablesTypeInfo is called once here so the manager holds the Employee type from the reader
	 * before any DDL arrives.
	 */
	private static TypeEvolutionManager manager(SourceCDDLAction action, String filter, Reader reader) throws Exception {
		TypeEvolutionManager manager = new TypeEvolutionManagerBuilder(new Types(), action)
				.withFilterDDLOption(filter).withFindAndReplaceOption("ADD\\s+COLUMN=>ADD").build();
		manager.getTablesTypeInfo(Collections.singletonList(EMPLOYEE), null, reader, null);
		return manager;
	}

	/**
	 * Renders each column as name, type and " key" if flagged, joined by ", ", for example "id int
	 * key, name varchar".
	 */
	private static String columns(TypeInfo type) {
		List<String> columns = new ArrayList<String>();
		for (ColumnInfo column : type.getTableDef().getColumns()) {
			columns.add(column.getColumnName() + " " + column.getColumnType() + (column.isKey() ? " key" : ""));
		}
		return String.join(", ", columns);
	}

	@Test
	public void processEvolvesTheTypeAndReportsIt() throws Exception {
		Reader reader = new Reader();
		TypeEvolutionManager manager = manager(SourceCDDLAction.Process, "", reader);

		// After the rewrite the clause is a plain ADD; bracketed names are unwrapped, and both
		// columns in the clause are added.
		DDLProcessResult result = manager.onDDL(reader, null,
				"ALTER TABLE [dbo].[Employee] ADD COLUMN [age] int NULL, salary decimal(10,2)");
		// The type name keeps only "decimal"; its precision of 10 is read separately from the
		// fourth column.
		assertEquals("id int key, name varchar, age int, salary decimal", columns(result.getType()));
		assertEquals(10L, new ArrayList<ColumnInfo>(result.getType().getTableDef().getColumns()).get(3).getPrecision());
		// The seeded type becomes version 2 after one evolution; a newly created table starts at
		// 1, as shown further down.
		assertEquals(2, result.getType().getVersion());
		// ObjectName holds the table name without its schema.
		assertEquals("Employee", result.getMetadata().get("ObjectName"));
		// The reader receives the same object the result carries, not a copy.
		assertTrue(result.getType() == reader.updated);

		manager.onDDL(reader, null, "ALTER TABLE dbo.Employee DROP COLUMN name");
		manager.onDDL(reader, null, "ALTER TABLE dbo.Employee ALTER COLUMN age bigint NOT NULL");
		// age was altered to bigint just before, so the renamed column reads "years bigint" and
		// keeps its place.
		result = manager.onDDL(reader, null, "EXEC sp_rename 'dbo.Employee.age', 'years', 'COLUMN'");
		assertEquals("id int key, years bigint, salary decimal", columns(result.getType()));
		// A later lookup by name returns the evolved columns, so each result also updates the
		// manager's cache.
		assertEquals(columns(result.getType()), columns(manager.getTablesTypeInfo(
				IdentifiersUtil.convertFQNToTableIdentifiers(Collections.singletonList("dbo.Employee"), SQLSERVER),
				null, reader, null).get(EMPLOYEE)));

		result = manager.onDDL(reader, null,
				"CREATE TABLE dbo.Dept (code char(4) NOT NULL, title nvarchar(max), CONSTRAINT pk_dept PRIMARY KEY CLUSTERED (code ASC))");
		// The table-level PRIMARY KEY constraint marks code as key; char(4) and nvarchar(max) keep
		// only their type names.
		assertEquals("code char key, title nvarchar", columns(result.getType()));
		assertEquals(1, result.getType().getVersion());
		manager.onDDL(reader, null, "DROP TABLE dbo.Dept");
		// After DROP TABLE the lookup for dbo.Dept returns an empty map.
		assertEquals(0, manager.getTablesTypeInfo(Collections.singletonList(new TableIdentifier("dbo.Dept", SQLSERVER)),
				null, reader, null).size());
	}

	@Test
	public void ignoreQuiesceAndHaltRaiseWhatTheHandlerExpects() throws Exception {
		String ddl = "ALTER TABLE dbo.Employee ADD age int";
		Reader reader = new Reader();
		// Each call builds a fresh manager; Ignore and Halt report nothing to the reader, so
		// updated stays null.
		assertThrows(DDLIgnoredException.class, () -> manager(SourceCDDLAction.Ignore, "", reader).onDDL(reader, null, ddl));
		assertNull(reader.updated);
		assertThrows(HaltOnDDLException.class, () -> manager(SourceCDDLAction.Halt, "", reader).onDDL(reader, null, ddl));
		assertNull(reader.updated);
		// quiesce keeps the evolved type, so the reader goes on with the table's new columns
		assertThrows(QuiesceInitiatedException.class, () -> manager(SourceCDDLAction.Quiesce, "", reader).onDDL(reader, null, ddl));
		assertEquals("id int key, name varchar, age int", columns(reader.updated));
	}

	@Test
	public void filteredDDLIsIgnored() throws Exception {
		Reader reader = new Reader();
		// Two filter entries separated by ";". The second, in upper case with a double space,
		// still matches the lower-case, single-spaced statement below, so matching is not
		// sensitive to case or repeated spaces.
		TypeEvolutionManager manager = manager(SourceCDDLAction.Process, "create index; ALTER TABLE  dbo.Employee DROP", reader);
		assertThrows(DDLIgnoredException.class,
				() -> manager.onDDL(reader, null, "CREATE INDEX ix_name ON dbo.Employee (name)"));
		assertThrows(DDLIgnoredException.class,
				() -> manager.onDDL(reader, null, "alter table dbo.Employee drop column name"));
		assertNull(reader.updated);
		// A statement matching no entry is processed, and name is still there because the filtered
		// drop changed nothing.
		assertEquals("id int key, name varchar, age int",
				columns(manager.onDDL(reader, null, "ALTER TABLE dbo.Employee ADD age int").getType()));
	}
}
