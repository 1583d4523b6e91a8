package com.alrivo.source.mssqlreader.translogsupport.reorganiserecordlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

class ReOrganiseRecordLayerTest {

	/** Deletes of an update set come out before its inserts; an empty update set passes without an error. */
	@Test
	void updateSetsComeOutDeletesFirst() throws Exception {
		ArrayDeque<CDCRecord> log = new ArrayDeque<>();
		for (String spec : new String[] { "UPDATE_SET_BEGIN 1", "INSERT 1", "DELETE 1", "UPDATE_SET_END 1", "UPDATE_SET_BEGIN 2",
				"UPDATE_SET_END 2", "INSERT 3" }) {
			CDCRecord record = new CDCRecord();
			record.metadata.put("OperationName", spec.split(" ")[0]);
			record.metadata.put("TxnID", spec.split(" ")[1]);
			log.add(record);
		}
		ReOrganiseRecordLayer layer = new ReOrganiseRecordLayer(new Layer() {
			public void init(Property prop) {
			}

			public boolean hasNext() {
				return !log.isEmpty();
			}

			public CDCRecord next() {
				return log.poll();
			}
		});
		layer.init(new Property(new HashMap<>()));
		List<Object> errors = new ArrayList<>();
		layer.register((source, error) -> errors.add(error));

		List<String> out = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			if (layer.hasNext()) {
				CDCRecord record = layer.next();
				out.add(record.metadata.get("OperationName") + " " + record.metadata.get("TxnID"));
			}
		}
		assertEquals(List.of("DELETE 1", "INSERT 1", "INSERT 3"), out);
		assertEquals(List.of(), errors);
	}
}
