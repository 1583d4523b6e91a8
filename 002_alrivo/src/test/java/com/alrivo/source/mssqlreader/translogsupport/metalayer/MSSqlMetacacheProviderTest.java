package com.alrivo.source.mssqlreader.translogsupport.metalayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alrivo.cdcProcess.Table;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;
import com.alrivo.uuid.UUID;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.ddl.lib.dto.TypeInfo;

public class MSSqlMetacacheProviderTest {

	static final IdentifierMetadata SQLSERVER = MetadataBuilder.build("sqlserver");

	/**
	 * A connection to database qatest of the SQL Server stand-in (in a folder of its own), whose
	 * given tables have columns A, B, C, with the primary key A for the first one only.
	 */
	public static Connection catalog(String... tables) throws Exception {
		System.setProperty("sqlserver.standin.dir", Files.createTempDirectory(Path.of("target"), "sqlserver").toString());
		try (Connection master = DriverManager.getConnection("jdbc:sqlserver://localhost:1433", "dbuser", "secret")) {
			master.createStatement().execute("CREATE DATABASE qatest");
		}
		Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=qatest", "dbuser", "secret");
		for (String table : tables)
			c.createStatement().execute("CREATE TABLE " + table + " (A INT NOT NULL" + (table == tables[0] ? " PRIMARY KEY" : "") + ", B VARCHAR(20), C INT)");
		return c;
	}

	/** A provider built on the reader's properties, as MSSqlMetadataLayer.createProvider gets them. */
	static MSSqlMetacacheProvider provider(String tables) throws Exception {
		MetaInfo.Source src = new MetaInfo.Source("ns" + System.nanoTime(), "src");
		MetadataRepository.getINSTANCE().putMetaObject(src);
		Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		map.put("Tables", tables);
		map.put("DatabaseName", "qatest");
		map.put("ConnectionURL", "jdbc:sqlserver://localhost:1433;databaseName=qatest;");
		map.put(Property.SOURCE_UUID, src.uuid);
		Session session = new Session(positiontype.WA_POSITION_EOF, null, map);
		session.fillExtendedTableProperties();
		map.put("sessionObject", session);
		map.put("Connection", catalog("dbo.T", "dbo.U"));
		return new MSSqlMetacacheProvider(src.uuid, new Property(map));
	}

	/** The table rebuilt from stored type information (columns A, B, C), as the CDDL ERA load does. */
	static Table era(MSSqlMetacacheProvider provider, String name) throws Exception {
		LinkedHashSet<ColumnInfo> columns = new LinkedHashSet<>();
		for (String column : new String[] { "A", "B", "C" })
			columns.add(new ColumnInfo(new NormalIdentifier(column, SQLSERVER), "int", false));
		provider.updateLocalCacheForTable(new NormalIdentifier(name, SQLSERVER),
				new TypeInfo(new TableInfo(new TableIdentifier(name, SQLSERVER), columns), new UUID(System.nanoTime())));
		return provider.getStaticTableStructure(new NormalIdentifier(name, SQLSERVER));
	}

	@Test
	void tableDefinitionAppliesTheColumnListsAndThePrimaryKey() throws Exception {
		MSSqlMetacacheProvider pt = provider("dbo.T(-B)");
		Table t = pt.getTableStructure(new NormalIdentifier("dbo.T", SQLSERVER));
		assertEquals("dbo.T", t.getFullyQualifiedName());
		assertEquals(3, t.getColumns().size());
		// B excluded, and A the key from KEY_COLUMN_USAGE for dbo.T.
		assertArrayEquals(new int[] { 1, -1, -1 }, t.getExcludedColumnIndex());
		assertArrayEquals(new int[] { 0, -1, -1 }, t.getKeyColumnIndex());

		// Only A is kept; no primary key for dbo.U, so every column stands as the key.
		MSSqlMetacacheProvider pu = provider("dbo.U(+A)");
		Table u = pu.getTableStructure(new NormalIdentifier("dbo.U", SQLSERVER));
		assertArrayEquals(new int[] { 1, 2, -1 }, u.getExcludedColumnIndex());
		assertArrayEquals(new int[] { 0, 1, 2 }, u.getKeyColumnIndex());

		// The same lists hold for a table rebuilt from the ERA table.
		assertArrayEquals(new int[] { 1, -1, -1 }, era(pt, "dbo.T").getExcludedColumnIndex());
		assertArrayEquals(new int[] { 1, 2, -1 }, era(pu, "dbo.U").getExcludedColumnIndex());
	}

	@Test
	void includeListHoldsWhenAnotherTableHasAnExcludeList() throws Exception {
		MSSqlMetacacheProvider p = provider("dbo.T(-B);dbo.U(+A)");
		assertArrayEquals(new int[] { 1, -1, -1 }, p.getTableStructure(new NormalIdentifier("dbo.T", SQLSERVER)).getExcludedColumnIndex());
		assertArrayEquals(new int[] { 1, 2, -1 }, p.getTableStructure(new NormalIdentifier("dbo.U", SQLSERVER)).getExcludedColumnIndex());
		assertArrayEquals(new int[] { 1, 2, -1 }, era(p, "dbo.U").getExcludedColumnIndex());
	}
}
