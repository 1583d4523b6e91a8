/*
 * Runs every OracleCDCWizard check against a database that Loader builds from SQL text, and
 * compares each JSON reply exactly. Each wizard method returns a JSON object with just a boolean
 * "result" and a "message". The test loads one schema, runs every check, then changes archive
 * logging and a grant and checks again. The expected messages are therefore tied to the order of
 * the two load calls.
 */
package com.taldadex.oraclereader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.alrivo.cdcProcess.oracle.exception.Error;

import stubs.oracle.Loader;

class OracleCDCWizardTest {
	/**
	 * The same host:port:sid string serves Loader and every wizard call.
	 */
	private static final String URL = "localhost:1521:orcl";

	/**
	 * Connects as system and runs the semicolon-separated statements passed after "-e".
	 */
	private static void load(String statements) throws Exception {
		Loader.main(new String[] { URL, "system", "manager", "-e", statements });
	}

	/**
	 * Map.of and toMap make the compare exact, so an extra key in the reply fails the test.
	 */
	private static void assertResult(boolean result, String message, String json) {
		assertEquals(Map.of("result", result, "message", message), new JSONObject(json).toMap());
	}

	@Test
	void eachCheckReportsWhatTheDatabaseWasGiven() throws Exception {
		// Deleting the directory first means each run starts with no users or tables left from a
		// previous one.
		FileUtils.deleteDirectory(new File("target/oracle-wizard-test"));
		System.setProperty("oracle.standin.dir", "target/oracle-wizard-test");
		// The miner user gets the grants that checkPrivileges expects; scott owns one table with a
		// primary key and one with a SYS_C-style name.
		load("CREATE USER miner IDENTIFIED BY pw; CREATE ROLE EXECUTE_CATALOG_ROLE;"
				+ "GRANT CREATE SESSION, LOGMINING, SELECT ANY TRANSACTION, SELECT ANY DICTIONARY, EXECUTE_CATALOG_ROLE TO miner;"
				+ "CREATE USER scott IDENTIFIED BY tiger; CREATE TABLE scott.authorizations (id NUMBER(10) PRIMARY KEY); CREATE TABLE scott.sys_c0012 (id NUMBER(10));"
				+ "ALTER DATABASE ADD SUPPLEMENTAL LOG DATA");
		OracleCDCWizard wizard = new OracleCDCWizard();

		assertResult(true, "Connection Successful!", wizard.validateConnection("miner", "pw", URL, null));
		assertResult(false, "Connection Not Made: invalid username/password; logon denied", wizard.validateConnection("miner", "wrong", URL, null));
		assertResult(true, "All Privileges met for current user. ", wizard.checkPrivileges("miner", "pw", URL, null));
		assertResult(true, "Compatible Oracle Version", wizard.checkVersion("miner", "pw", URL, null));
		// Archive logging starts off and supplemental logging is on, so the check fails while
		// still naming both settings.
		assertResult(false, "Archive Log Mode is not enabled! Supplemental Logging also enabled", wizard.checkCDCConfigurations("miner", "pw", URL, null));
		// Only SCOTT.AUTHORIZATIONS matches "scott.%"; SYS_C0012 is left out.
		assertResult(true, "[\"SCOTT.AUTHORIZATIONS\"]", wizard.getTables("miner", "pw", URL, "scott.%", null));

		// The revoke runs after the grants, so only the privilege check flips while the
		// configuration check now passes.
		load("ALTER DATABASE ARCHIVELOG; REVOKE SELECT ANY TRANSACTION FROM miner");
		assertResult(true, "Archive Log Mode is enabled! Supplemental Logging also enabled", wizard.checkCDCConfigurations("miner", "pw", URL, null));
		assertResult(false, Error.MISSING_PRIVILEGES.text, wizard.checkPrivileges("miner", "pw", URL, null));
	}
}
