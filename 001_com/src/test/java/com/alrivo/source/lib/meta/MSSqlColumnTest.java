/*
 * Checks how MSSqlColumn maps SQL Server type names to internal column types. Going by the
 * assertions, case, surrounding spaces and trailing parts such as "(50)" or " identity" do not
 * change the result. decimal, numeric, money and smallmoney follow the returnNumericAs argument:
 * "String" gives WA_STRING, while "double" or "Double" give WA_DOUBLE. It also checks which data
 * type names report a before-image value.
 */
package com.alrivo.source.lib.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrivo.source.lib.type.columntype;

import org.junit.jupiter.api.Test;

public class MSSqlColumnTest {

	/**
	 * Builds a new column for each call, so no state carries between assertions.
	 */
	private static columntype map(String type, String returnNumericAs) {
		return new MSSqlColumn().setInternalColumnType(type, returnNumericAs);
	}

	@Test
	public void sqlServerTypeNamesMapToInternalTypes() {
		assertEquals(columntype.WA_LONG, map("bigint", "String"));
		assertEquals(columntype.WA_INTEGER, map("INT identity", "String"));
		assertEquals(columntype.WA_SHORT, map("tinyint", "String"));
		assertEquals(columntype.WA_SHORT, map("bit", "String"));
		assertEquals(columntype.WA_DOUBLE, map("float", "String"));
		assertEquals(columntype.WA_FLOAT, map("real", "String"));
		assertEquals(columntype.WA_STRING, map("NVARCHAR(50)", "String"));
		assertEquals(columntype.WA_STRING, map("datetimeoffset", "String"));
		// SQL Server's timestamp is a row-version value, so it maps to WA_BINARY and not to a date
		// type.
		assertEquals(columntype.WA_BINARY, map("timestamp", "String"));
		assertEquals(columntype.WA_DATE, map("date", "String"));
		assertEquals(columntype.WA_DATETIME, map(" datetime2 ", "String"));
		// A type with no mapping gives WA_UNSUPPORTED rather than an exception.
		assertEquals(columntype.WA_UNSUPPORTED, map("cursor", "String"));
	}

	@Test
	public void exactNumericsFollowReturnNumericAs() {
		assertEquals(columntype.WA_STRING, map("decimal", "String"));
		assertEquals(columntype.WA_DOUBLE, map("numeric(10,2)", "double"));
		assertEquals(columntype.WA_DOUBLE, map("money", "Double"));
		MSSqlColumn column = new MSSqlColumn();
		// The one-argument overload is expected to give the same result as returnNumericAs
		// "String", here WA_STRING for smallmoney.
		column.setInternalColumnType("smallmoney");
		assertEquals(columntype.WA_STRING, column.getInternalColumnType());
		assertEquals(columntype.WA_STRING.getType(), column.getInternalColumnType().getType());
	}

	@Test
	public void onlyLobColumnsLackABeforeImage() {
		MSSqlColumn column = new MSSqlColumn();
		column.setDataTypeName("NTEXT");
		// As set here, "NTEXT" reports true and "nvarchar" reports false.
		assertTrue(column.isColumnSupportsBeforeImageValue());
		column.setDataTypeName("nvarchar");
		assertFalse(column.isColumnSupportsBeforeImageValue());
	}
}
