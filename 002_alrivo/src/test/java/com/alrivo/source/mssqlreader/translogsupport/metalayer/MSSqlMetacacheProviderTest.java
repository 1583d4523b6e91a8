package com.alrivo.source.mssqlreader.translogsupport.metalayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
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
	 * A connection whose statements answer the catalog queries: columns A, B, C for every table, and
	 * the primary key A for dbo.T only (by the table and schema bound to parameters 2 and 3).
	 */
	public static Connection catalog() {
		ClassLoader cl = Connection.class.getClassLoader();
		return (Connection) Proxy.newProxyInstance(cl, new Class<?>[] { Connection.class }, (c, m, a) -> {
			String sql = (String) a[0];
			Map<Integer, Object> bound = new TreeMap<>();
			return Proxy.newProxyInstance(cl, new Class<?>[] { PreparedStatement.class }, (s, sm, sa) -> {
				if (sm.getName().equals("setString"))
					bound.put((Integer) sa[0], sa[1]);
				if (!sm.getName().equals("executeQuery"))
					return null;
				List<Map<String, Object>> rows = sql.contains("INFORMATION_SCHEMA.COLUMNS") ? List.of(
						Map.of("COLUMN_NAME", "A", "ORDINAL_POSITION", 1, "DATA_TYPE", "int", "NUMERIC_PRECISION", 10, "IS_NULLABLE", "NO"),
						Map.of("COLUMN_NAME", "B", "ORDINAL_POSITION", 2, "DATA_TYPE", "varchar", "CHARACTER_MAXIMUM_LENGTH", 20, "IS_NULLABLE", "YES"),
						Map.of("COLUMN_NAME", "C", "ORDINAL_POSITION", 3, "DATA_TYPE", "int", "IS_NULLABLE", "YES"))
						: bound.equals(Map.of(1, "qatest", 2, "T", 3, "dbo")) ? List.of(Map.of("COLUMN_NAME", "A", "ORDINAL_POSITION", 1)) : List.of();
				Iterator<Map<String, Object>> it = rows.iterator();
				Object[] row = new Object[1];
				return Proxy.newProxyInstance(cl, new Class<?>[] { ResultSet.class }, (r, rm, ra) -> switch (rm.getName()) {
				case "next" -> it.hasNext() && (row[0] = it.next()) != null;
				case "getString" -> ((Map<?, ?>) row[0]).containsKey(ra[0]) ? ((Map<?, ?>) row[0]).get(ra[0]).toString() : null;
				case "getInt" -> ((Map<?, ?>) row[0]).get(ra[0]);
				default -> null;
				});
			});
		});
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
		map.put("Connection", catalog());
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
}
