/*
 * Checks that modifyStaticValueEncloser rewrites the Tables property into one normalised string.
 */
package com.taldadex.utils.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReconstructTablePropTest {

	@Test
	void columnMapStaticValuesGetSingleQuotesAndOtherKeysAreKept() throws Exception {
		Map<String, Object> props = new HashMap<>();
		props.put("Tables", "HR.EMP,T_EMP COLUMNMAP(ID=ID, SRC=\"hr=1\") KeyColumns(ID); HR.DEPT,T_DEPT KeyColumns(ID)");
		// The double-quoted static value becomes single-quoted, the spaces after COLUMNMAP commas
		// and after each semicolon go, and every entry ends with a semicolon.
		assertEquals("HR.EMP,T_EMP COLUMNMAP(ID=ID,SRC='hr=1') KeyColumns(ID);HR.DEPT,T_DEPT KeyColumns(ID);", ReconstructTableProp.modifyStaticValueEncloser(props));
	}
}
