/*
 * Builds a fresh case-insensitive map from operation name to populator, so "insert" and "INSERT"
 * find the same entry. COMMIT, BEGIN and ROLLBACK share one no-op instance, while each
 * data-bearing operation gets its own.
 */
package com.alrivo.cdcProcess.layer.eventgenerator.datapopulator;

import com.alrivo.source.lib.prop.Property;

import java.util.TreeMap;

public class DataPopulatorFactory {
	public static  TreeMap<String, DataPopulator> getDataPopulatorMap(Property prop) {
		TreeMap<String, DataPopulator> dataPopulatorMap = new TreeMap<String, DataPopulator>(
				String.CASE_INSENSITIVE_ORDER);
		DummyDataPopulator dummy = new DummyDataPopulator(prop);
		dataPopulatorMap.put("INSERT", new InsertDataPopulator(prop));
		dataPopulatorMap.put("UPDATE", new UpdateDataPopulator(prop));
		dataPopulatorMap.put("DELETE", new DeleteDataPopulator(prop));
		dataPopulatorMap.put("COMMIT", dummy);
		dataPopulatorMap.put("BEGIN", dummy);
		dataPopulatorMap.put("ROLLBACK", dummy);
		dataPopulatorMap.put("DDL", new DDLDataPopulator(prop));
		return dataPopulatorMap;
	}
}
