/*
 * Tests MetacacheProvider through a Provider whose getTableDefinition always builds the same
 * two-column dbo.T and counts its calls. source() registers a source in the platform repository
 * under a namespace unique to each call, so types created by one test are not seen by another. The
 * first test checks how the Tables property is parsed, how a type is created and named, and how
 * the table is cached under a quoted name, then removed and added again. The second test checks
 * that a stored type is reused by a new provider only while its definition still matches.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.layer.metaprovider.exception.TableNotFoundException;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;
import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.MetadataBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class MetacacheProviderTest {

	/** As MSSqlMetacacheProvider: table dbo.T with key ID and column NAME (a key too when nameKey). */
	public static class Provider extends MetacacheProvider {
		public int definitions;
		boolean nameKey;

		public Provider(UUID compUUID, Property prop) throws MetaDataRepositoryException, TransactionManagerException {
			super(compUUID, prop, "sqlserver");
		}

		@Override
		protected Table getTableDefinition(Identifier tableName) {
			// Counts database lookups; the first test expects exactly one across every lookup of
			// dbo.T.
			definitions++;
			ArrayList<Column> columns = new ArrayList<>();
			for (String name : new String[] { "ID", "NAME" }) {
				MSSqlColumn col = new MSSqlColumn();
				col.setName(name);
				col.setIndex(columns.size());
				col.setInternalColumnType(name.equals("ID") ? "int" : "varchar");
				// ID is always a key. NAME becomes one only with nameKey, which makes the
				// definition differ from a type created earlier.
				col.setKey(name.equals("ID") || nameKey);
				columns.add(col);
			}
			Table tbl = new Table("dbo", "T");
			tbl.setColumns(columns);
			tbl.setHaskeyCols(true);
			return tbl;
		}
	}

	/** The source component the provider's types belong to, kept in the platform's repository. */
	public static MetaInfo.Source source() throws Exception {
		// nanoTime gives each call its own namespace.
		MetaInfo.Source src = new MetaInfo.Source("ns" + System.nanoTime(), "src");
		MetadataRepository.getINSTANCE().putMetaObject(src);
		return src;
	}

	@Test
	public void createsTheTypeOnceAndFindsTheTableAgain() throws Exception {
		MetaInfo.Source src = source();
		Map<String, Object> props = new HashMap<>();
		// "(-NAME)" excludes column NAME from dbo.T, and "(+A, +\"b\")" includes A and b for
		// dbo.U. The assertion below expects the map's Tables entry rewritten to bare names joined
		// by ';' without spaces.
		props.put("Tables", "dbo.T(-NAME); dbo.U(+A, +\"b\");dbo.V");
		props.put(Property.SOURCE_UUID, src.uuid);
		Provider provider = new Provider(src.uuid, new Property(props));
		assertEquals(src.uuid, provider.getSourceUUID());
		assertEquals("dbo.T;dbo.U;dbo.V", props.get("Tables"));
		assertEquals(Set.of("NAME"), provider.excludedTableColMap.get(new Identifier("dbo.T", MetadataBuilder.build("oracle"))));
		// The quoted column "b" is stored without its quotes and in its own case.
		assertEquals(Set.of("A", "b"), provider.includedTableColMap.get(new Identifier("dbo.U", MetadataBuilder.build("oracle"))));

		// The table part is written quoted, yet it resolves to the same table dbo.T.
		Identifier quoted = new Identifier("dbo.\"T\"", MetadataBuilder.build("sqlserver"));
		Table tbl = provider.getTableStructure(quoted);
		// The type name joins source, schema and table with underscores: src, dbo and T give
		// src_dbo_T. Its fields follow column order, and only ID is a key field.
		MetaInfo.Type type = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByName(EntityType.TYPE, src.nsName, "src_dbo_T", null, null);
		assertEquals(type.uuid, tbl.typeUUID());
		assertEquals(List.of("ID", "NAME"), new ArrayList<>(type.fields.keySet()));
		assertEquals(List.of("ID"), type.keyFields);
		// A lookup by type UUID returns the same Table object as the lookup by name.
		assertSame(tbl, provider.getTableStructure(tbl.typeUUID()));

		// found again under the name as written, without asking the database again
		assertSame(tbl, provider.getTableStructure(quoted));
		assertSame(tbl, provider.getStaticTableStructure(quoted));
		assertEquals(type.uuid, provider.getTableUUID(quoted));
		assertEquals(type.uuid, provider.getTypeUUIDForTable(quoted));
		// definitions is still 1, so every lookup above was answered without another call to
		// getTableDefinition.
		assertEquals(1, provider.definitions);
		// dbo.U is listed in Tables but was never loaded through getTableStructure, so the static
		// lookup throws for it.
		assertThrows(TableNotFoundException.class, () -> provider.getStaticTableStructure(new Identifier("dbo.U")));

		// After removeTableType the static lookup fails. addTableType with the same type UUID
		// makes the same Table object findable again.
		provider.removeTableType(quoted, tbl);
		assertThrows(TableNotFoundException.class, () -> provider.getStaticTableStructure(quoted));
		provider.addTableType(quoted, tbl, type.uuid);
		assertSame(tbl, provider.getStaticTableStructure(quoted));
	}

	@Test
	public void anExistingTypeIsReusedOnlyWhenItMatches() throws Exception {
		MetaInfo.Source src = source();
		// A second provider on the same source gets the type the first one created, with the same
		// UUID.
		UUID first = new Provider(src.uuid, new Property(new HashMap<>())).getTableStructure(new Identifier("dbo.T")).typeUUID();
		assertEquals(first, new Provider(src.uuid, new Property(new HashMap<>())).getTableStructure(new Identifier("dbo.T")).typeUUID());

		Provider changed = new Provider(src.uuid, new Property(new HashMap<>()));
		// With NAME as an extra key the definition no longer matches the stored type, so
		// getTableStructure throws AdapterException instead of reusing it.
		changed.nameKey = true;
		assertThrows(AdapterException.class, () -> changed.getTableStructure(new Identifier("dbo.T")));
	}
}
