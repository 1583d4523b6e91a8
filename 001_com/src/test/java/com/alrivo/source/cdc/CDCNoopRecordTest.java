/*
 * Checks that CDCNoopRecord writes its timestamp and LSN bytes into a protobuf record of type
 * NOOP, and that Process then exposes the timestamp as a time value and the LSN as a string.
 */
package com.alrivo.source.cdc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.alrivo.source.cdc.gpb.GPBRecord;

class CDCNoopRecordTest {

	@Test
	void carriesTimestampAndLsnInItsNoopRecord() throws Exception {
		byte[] lsn = "0000002a:00000100:0003".getBytes(StandardCharsets.UTF_8);
		CDCNoopRecord noop = new CDCNoopRecord();
		noop.setTimestamp(1700000000123L);
		noop.setLSN(lsn);

		// Round-trips through the serialized bytes, so the test sees only what toBytes actually
		// wrote.
		GPBRecord._Record parsed = GPBRecord._Record.parseFrom(noop.toBytes());
		assertEquals(GPBRecord._Record.RecordType.NOOP, parsed.getRecordtype());
		assertEquals(1700000000123L, parsed.getNooprecord().getTimestamp());
		assertArrayEquals(lsn, parsed.getNooprecord().getPosition().toByteArray());

		// The time and string position are read only after Process has run.
		noop.Process();
		assertEquals(1700000000123L, noop.getTimeStamp().getMillis());
		assertEquals("0000002a:00000100:0003", noop.getPosition());
	}
}
