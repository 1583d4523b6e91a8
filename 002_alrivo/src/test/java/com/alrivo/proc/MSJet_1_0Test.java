package com.alrivo.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.alrivo.anno.PropertyTemplate;
import com.alrivo.anno.PropertyTemplateProperty;
import com.alrivo.source.lib.enums.SourceCDDLAction;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;

class MSJet_1_0Test {

	@Test
	void readsTheValidatedRetrySettingsAndTheCDDLActionDefault() throws Exception {
		// The properties as MSJet_1_0.init validates them.
		Map<String, Object> local = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		local.put("Username", "dbuser");
		local.put("Password", "secret");
		local.put("ConnectionURL", "localhost:1433");
		local.put("connectionRetryPolicy", "timeOut=15, retryInterval=20, maxRetries=-2");
		local.put("DatabaseName", "qatest");
		local.put("Tables", "dbo.employee299");
		MSJet_1_0 source = new MSJet_1_0();
		source.localCopyOfProperty = local;
		source.mssqlProperties = new Property(local);
		new UtilityValidateParams().initialiseParams(source.mssqlProperties, local);

		assertEquals(20, source.getRetryInterval());
		assertEquals(1, source.getMaxRetry());

		// The CDDLAction default is a name getDDLAction's valueOf accepts.
		for (PropertyTemplateProperty p : MSJet_1_0.class.getAnnotation(PropertyTemplate.class).properties())
			if (p.name().equals("CDDLAction"))
				assertEquals(SourceCDDLAction.Process, SourceCDDLAction.valueOf(p.defaultValue()));
	}

	@Test
	void describesTheMetadataOfItsEventsToTheHost() {
		MSJet_1_0 source = new MSJet_1_0();
		List<String> names = new ArrayList<>();
		for (JsonNode key : source.getEventMetadataKeys())
			names.add(key.get("Name").asText());
		// The key the host partitions by, and the keys the layers write on each event, are described.
		assertEquals("TableName", source.getMetadataKey());
		assertTrue(names.containsAll(List.of("OperationName", "TableName", "TxnID", "SEQUENCE", "PartitionId", "BeginLsn", "CommitLsn",
				"BeginTimestamp", "CommitTimestamp",
				"TransactionName")), names.toString());
	}
}
