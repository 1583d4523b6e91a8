/*
 * Tests the size calculator. With a column, the first value's class picks a handler, which is
 * stored in the column's sizeofProcessor field and reused for later values. Without a column, each
 * value's own class picks the handler. A class with no handler, such as BigDecimal, raises
 * InvalidSizeofProcessorException.
 */
package com.taldadex.cdc.SizeOfProcessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alrivo.common.objects.UsageInfo;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.taldadex.cdc.SizeOfProcessor.Exception.InvalidSizeofProcessorException;
import com.taldadex.cdc.SizeofHandlers.ByteArraySizeofHandler;

public class SizeofTest {

	@Test
	public void aColumnLearnsItsHandlerFromTheFirstValue() throws Exception {
		Sizeof sizeof = new Sizeof();
		Column column = new MSSqlColumn();
		assertEquals(0, sizeof.sizeof(column, null));
		// A byte array sizes to its length, 16 here.
		assertEquals(16, sizeof.sizeof(column, new byte[16]));
		assertTrue(column.sizeofProcessor instanceof ByteArraySizeofHandler);
		// The kept byte-array handler also takes boxed bytes.
		assertEquals(3, sizeof.sizeof(column, new Byte[] { 1, 2, 3 }));

		Column other = new MSSqlColumn();
		// A second column gets a handler of its own from its first value, a String, sized as
		// UsageInfo.sizeOf gives.
		assertEquals(UsageInfo.sizeOf("abc"), sizeof.sizeof(other, "abc"));
		// A fresh column is used because both earlier columns already hold a handler and would not
		// choose again.
		assertThrows(InvalidSizeofProcessorException.class, () -> sizeof.sizeof(new MSSqlColumn(), BigDecimal.ONE));
	}

	@Test
	public void valuesWithoutAColumnUseTheHandlerOfTheirClass() throws Exception {
		Sizeof sizeof = new Sizeof();
		assertEquals(0, sizeof.sizeof(null));
		assertEquals(UsageInfo.sizeOf("abcd"), sizeof.sizeof("abcd"));
		assertEquals(5, sizeof.sizeof(new byte[5]));
		assertThrows(InvalidSizeofProcessorException.class, () -> sizeof.sizeof(BigDecimal.ONE));
	}
}
