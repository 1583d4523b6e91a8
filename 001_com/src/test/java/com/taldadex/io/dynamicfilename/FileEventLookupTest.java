/*
 * Checks how FileEventLookup builds a file name from event metadata. The name is the prefix, then
 * the token values joined together, then the static token wrapped in percent signs at its index,
 * then the suffix. The test also checks how a name already in the file cache is reported, and how
 * a value that escapes the directory sets the malformed flag for that call only.
 */
package com.taldadex.io.dynamicfilename;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.taldadex.io.dynamicdirectory.DirectoryCreationContext;
import com.alrivo.proc.events.WAEvent;

class FileEventLookupTest {

	private static DirectoryCreationContext context(String table) {
		WAEvent event = new WAEvent(0, null);
		event.metadata.put("TableName", table);
		event.metadata.put("OperationName", "INSERT");
		DirectoryCreationContext context = new DirectoryCreationContext();
		context.setEvent(event);
		return context;
	}

	@Test
	void fileNameIsPrefixTokenValuesStaticTokenAndSuffix() throws Exception {
		// Index 32 = prefix (4) + second token name (24) + 2 for each of the two tokens.
		FileEventLookup lookup = new FileEventLookup(Map.of("fileprefix", "log_", "filesuffix", ".csv",
				"filestatictokenidx", 32, "filestatictokenval", "v1"));
		// The token strings are matched against WAEvent's public fields before any name is built.
		lookup.intiliazeEventLookup(new String[] { "@metadata(TableName)", "@metadata(OperationName)" }, WAEvent.class.getFields());

		// Returns true because this name has not been seen yet.
		assertTrue(lookup.createFilePath(context("ORDERS")));
		assertEquals("log_ORDERSINSERT%v1%.csv", lookup.getCurrentFileName());
		lookup.putInFileCache(lookup.getCurrentFileName());
		// After caching, a name that differs only in letter case is reported as false.
		assertFalse(lookup.createFilePath(context("orders")));
		assertFalse(lookup.isFileNameMalformed());

		// A table value containing "../" marks the name malformed. The next valid value clears the
		// flag, so it is worked out again on each call.
		lookup.createFilePath(context("../etc"));
		assertTrue(lookup.isFileNameMalformed());
		lookup.createFilePath(context("CUSTOMERS"));
		assertFalse(lookup.isFileNameMalformed());
	}
}
