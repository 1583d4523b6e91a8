/*
 * Tests UtilityValidateParams. initialiseParams rewrites the caller's property map, covering the
 * connection URL, retry policy, derived timeout and retry keys and excluded tables, then builds a
 * Session from it with its start position. It rejects an unknown start position and each missing
 * required property. validateOnCompile reports every missing property to the compiler in a fixed
 * order. props gives a fresh map holding the five properties the checks require.
 */
package com.alrivo.source.mssqlcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alrivo.runtime.compiler.Compiler;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.cdc.common.CoreException;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;

class UtilityValidateParamsTest {

	private static Map<String, Object> props() {
		Map<String, Object> p = new HashMap<>();
		p.put("Username", "dbuser");
		p.put("Password", "secret");
		p.put("DatabaseName", "qatest");
		p.put("ConnectionURL", "localhost:1433");
		p.put("Tables", "dbo.employee299");
		return p;
	}

	private static Session initialise(Map<String, Object> p) throws Exception {
		// The assertions read p after this call, expecting initialiseParams to have written its
		// normalised values into that same map.
		return new UtilityValidateParams().initialiseParams(new Property(p), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
	}

	@Test
	void initialiseParamsNormalisesPropertiesAndBuildsSession() throws Exception {
		Map<String, Object> p = props();
		// The policy has spaces after the commas and a negative maxRetries, both of which must be
		// normalised.
		p.put("connectionRetryPolicy", "timeOut=15, retryInterval=20, maxRetries=-2");
		p.put("ExcludedTables", "dbo.skip");
		p.put("StartPosition", "LSN:0x00000048000002000001");
		Session session = initialise(p);

		// The database name and a loginTimeout taken from timeOut (15) are appended to the URL.
		assertEquals("localhost:1433;databaseName=qatest;;loginTimeout=15;", p.get("ConnectionURL"));
		// Spaces are removed and maxRetries -2 comes back as 1.
		assertEquals("timeOut=15,retryInterval=20,maxRetries=1", p.get("connectionRetryPolicy"));
		// QueryTimeout takes the policy's timeOut value, 15.
		assertEquals("15", p.get("QueryTimeout"));
		// The keys MSJet_1_0.getRetryInterval/getMaxRetry and MSSqlFetchData.init read.
		assertEquals("20", p.get("retryInterval"));
		assertEquals("1", p.get("maxRetries"));
		// The CDC system tables and dbo.systranschemas are appended after the user's own entry.
		assertEquals("dbo.skip;cdc.captured_columns;cdc.ddl_history;cdc.index_columns;cdc.lsn_time_mapping;dbo.systranschemas",
				p.get("ExcludedTables"));
		// An "LSN:" start position gives an LSN position whose value is the whole text, prefix
		// included.
		assertEquals(positiontype.WA_POSITION_LSN, session.getPosition().getPositionType());
		assertEquals("LSN:0x00000048000002000001", new String(session.getPosition().getPositionValue()));
		assertEquals(p.get("ConnectionURL"), session.getPropertyMap().get("ConnectionURL"));

		// Integrated security needs no credentials and adds the authentication settings.
		Map<String, Object> integrated = props();
		integrated.remove("Username");
		integrated.remove("Password");
		integrated.put("IntegratedSecurity", "true");
		integrated.put("StartPosition", "NOW");
		session = initialise(integrated);
		// With no retry policy, loginTimeout defaults to 30; integrated security adds
		// integratedSecurity=true and the native authentication scheme.
		assertEquals("localhost:1433;databaseName=qatest;;integratedSecurity=true;authenticationScheme=nativeAuthentication;;loginTimeout=30;",
				integrated.get("ConnectionURL"));
		// NOW maps to an EOF position.
		assertEquals(positiontype.WA_POSITION_EOF, session.getPosition().getPositionType());
	}

	@Test
	void initialiseParamsRejectsBadStartPositionAndMissingProperties() {
		Map<String, Object> p = props();
		p.put("StartPosition", "YESTERDAY");
		MSSqlExternalException bad = assertThrows(MSSqlExternalException.class, () -> initialise(p));
		assertEquals(Error.INVALID_STARTPOSITION.getType(), bad.getErrorCode());
		assertTrue(bad.getMessage().contains("YESTERDAY"));

		// Each pair names a required property and the error code its absence must raise. Removing
		// just one from a full set isolates that check. The codes come from
		// com.alrivo.common.errors.Error, not the source package's Error.
		String[][] cases = { { "ConnectionURL", "MISSING_CONNECTSTRING" }, { "DatabaseName", "MISSING_DATABASENAME" },
				{ "Username", "MISSING_USERNAME" }, { "Password", "MISSING_PASSWORD" }, { "Tables", "MISSING_TABLELIST" } };
		for (String[] c : cases) {
			Map<String, Object> missing = props();
			missing.remove(c[0]);
			CoreException e = assertThrows(CoreException.class, () -> initialise(missing), c[0]);
			assertEquals(com.alrivo.common.errors.Error.valueOf(c[1]).type, e.getErrorCode(), c[0]);
		}
	}

	@Test
	void validateOnCompileReportsEveryMissingProperty() {
		List<String> errors = new ArrayList<>();
		// Overriding error collects each reported message, so the test can compare the full list,
		// order included.
		Compiler compiler = new Compiler(null) {
			@Override
			public void error(String message, Object info) {
				errors.add(message);
			}
		};
		MetaInfo.Source source = new MetaInfo.Source("ns", "src");
		// A blank password counts as missing, so all five errors are expected with no other
		// properties set.
		source.properties.put("Password", "  ");
		UtilityValidateParams.validateOnCompile(compiler, source);
		List<String> expected = new ArrayList<>();
		// The expected texts are built the same way the messages are, from CoreException over each
		// common Error, in the order validateOnCompile must report them.
		for (String missing : new String[] { "MISSING_USERNAME", "MISSING_PASSWORD", "MISSING_DATABASENAME", "MISSING_CONNECTSTRING", "MISSING_TABLELIST" })
			expected.add(new CoreException(com.alrivo.common.errors.Error.valueOf(missing)).getMessage());
		assertEquals(expected, errors);

		// With integrated security no credentials are needed.
		errors.clear();
		source.properties = props();
		source.properties.remove("Username");
		source.properties.remove("Password");
		source.properties.put("IntegratedSecurity", "true");
		UtilityValidateParams.validateOnCompile(compiler, source);
		assertEquals(List.of(), errors);
	}
}
