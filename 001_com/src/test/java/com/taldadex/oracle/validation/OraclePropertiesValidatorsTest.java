/*
 * Checks the Oracle reader's property validators by feeding them maps wrapped in Property objects.
 * The first test expects validateTQLProperties to gather every bad value into one
 * IllegalArgumentException message, and to accept a clean map. The second test expects
 * validateCddlProperty to throw ImproperCDDLConfigException unless the catalog and capture
 * settings agree. It also expects validateDataGuardProperties to require a dictionary file on a
 * physical standby and to write into the parser map it is given.
 */
package com.taldadex.oracle.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.exception.ImproperCDDLConfigException;
import com.alrivo.source.lib.prop.Property;

public class OraclePropertiesValidatorsTest {

	@Test
	public void everyBadPropertyIsReportedInOneMessage() {
		// Each value below is chosen to fail one check, except the last three, which must pass
		// inside the same call.
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("FetchSize", "0");
		props.put("Compression", "yes");
		props.put("StartSCN", "12x");
		props.put("Tables", "HR.EMP;EMP;A.B.C.D");
		props.put("ConnectionURL", "$URL");
		props.put("TransactionBufferSpilloverSize", "512 MB");
		props.put("ReaderType", "LogMiner");
		// A single throw must carry all the failures, so each expected phrase is searched for in
		// one message.
		String message = assertThrows(IllegalArgumentException.class,
				() -> OraclePropertiesValidators.validateTQLProperties(new Property(props))).getMessage();
		assertTrue(message.contains("Invalid FetchSize"), message);
		assertTrue(message.contains("Invalid Compression"), message);
		assertTrue(message.contains("StartSCN"), message);
		// The table list "HR.EMP;EMP;A.B.C.D" yields two numbered problems: "EMP" has one part,
		// and "A.B.C.D" has four dotted parts.
		assertTrue(message.contains("1) Either Schema or Table name is missing for table :'EMP'"), message);
		assertTrue(message.contains("2) Table name :'A.B.C.D' with dot is unsupported"), message);
		// "$URL", "512 MB" and "LogMiner" must draw no complaint.
		assertFalse(message.contains("Connetion URL"), message);
		assertFalse(message.contains("TransactionBufferSpilloverSize"), message);
		assertFalse(message.contains("ReaderType"), message);

		// The map is reused after clearing, so none of the bad values above leak into this call.
		props.clear();
		// A KEYCOLUMNS clause and a three-part name ending in % are both valid table entries, and
		// "1GB" without a space is a valid size.
		props.put("Tables", "HR.EMP KEYCOLUMNS(ID);CDB1.HR.%");
		props.put("TransactionBufferSpilloverSize", "1GB");
		assertDoesNotThrow(() -> OraclePropertiesValidators.validateTQLProperties(new Property(props)));
	}

	@Test
	public void catalogAndStandbySettingsMustAgree() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("DictionaryMode", "OfflineCatalog");
		// OfflineCatalog alone is rejected; adding CDDLCapture as Boolean true on the next line
		// makes it pass.
		assertThrows(ImproperCDDLConfigException.class, () -> OraclePropertiesValidators.validateCddlProperty(new Property(props)));
		props.put("CDDLCapture", true);
		assertDoesNotThrow(() -> OraclePropertiesValidators.validateCddlProperty(new Property(props)));
		// With _h_CaptureDDL set to "All" as well, the same map fails again.
		props.put("_h_CaptureDDL", "All");
		assertThrows(ImproperCDDLConfigException.class, () -> OraclePropertiesValidators.validateCddlProperty(new Property(props)));
		props.clear();
		// Without DictionaryMode, CDDLCapture given as the string "true" is rejected.
		props.put("CDDLCapture", "true");
		assertThrows(ImproperCDDLConfigException.class, () -> OraclePropertiesValidators.validateCddlProperty(new Property(props)));

		props.clear();
		// A physical standby with no dictionary settings must be refused.
		props.put("DatabaseRole", "PHYSICAL_STANDBY");
		Map<String, Object> parserProperties = new HashMap<String, Object>();
		assertThrows(IllegalArgumentException.class,
				() -> OraclePropertiesValidators.validateDataGuardProperties(new Property(props), parserProperties));
		// The validator writes _h_ArchiveLogExclusive into the parser map before it throws, so the
		// value is there even though the call failed.
		assertEquals(true, parserProperties.get("_h_ArchiveLogExclusive"));
		// An external dictionary file catalog with a file path satisfies the standby check.
		props.put("DictionaryMode", "ExternalDictionaryFileCatalog");
		props.put("ExternalDictionaryFile", "/u01/dict.ora");
		assertDoesNotThrow(() -> OraclePropertiesValidators.validateDataGuardProperties(new Property(props), parserProperties));
		// The same dictionary settings on a PRIMARY role are rejected.
		props.put("DatabaseRole", "PRIMARY");
		assertThrows(IllegalArgumentException.class,
				() -> OraclePropertiesValidators.validateDataGuardProperties(new Property(props), parserProperties));
	}
}
