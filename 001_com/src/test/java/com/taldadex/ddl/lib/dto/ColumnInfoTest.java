/*
 * Tests that ColumnInfo equality, as a LinkedHashSet uses it, follows each dialect's identifier
 * case rule. Under "oracle" the unquoted id and ID are one column while the quoted "Id" stays
 * separate, leaving two entries. Under "sqlserver" OrderId and ORDERID match, while a different
 * name does not.
 */
package com.taldadex.ddl.lib.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.MetadataBuilder;

public class ColumnInfoTest {

	@Test
	public void aTableHoldsEachColumnOnceUnderItsCaseRule() {
		LinkedHashSet<ColumnInfo> columns = new LinkedHashSet<ColumnInfo>();
		columns.add(new ColumnInfo(new Identifier("id", MetadataBuilder.build("oracle")), "NUMBER", true));
		// ID folds to the same name as id, so the set does not grow.
		columns.add(new ColumnInfo(new Identifier("ID", MetadataBuilder.build("oracle")), "NUMBER", true));
		// Quoting keeps the mixed case, so this is a second column.
		columns.add(new ColumnInfo(new Identifier("\"Id\"", MetadataBuilder.build("oracle")), "NUMBER", false));
		assertEquals(2, columns.size());
		assertTrue(columns.contains(new ColumnInfo(new Identifier("Id", MetadataBuilder.build("oracle")), "NUMBER", false)));

		LinkedHashSet<ColumnInfo> mssql = new LinkedHashSet<ColumnInfo>();
		mssql.add(new ColumnInfo(new Identifier("OrderId", MetadataBuilder.build("sqlserver")), "int", true));
		assertTrue(mssql.contains(new ColumnInfo(new Identifier("ORDERID", MetadataBuilder.build("sqlserver")), "int", true)));
		assertFalse(mssql.contains(new ColumnInfo(new Identifier("OrderNo", MetadataBuilder.build("sqlserver")), "int", true)));
	}
}
