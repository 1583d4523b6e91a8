/*
 * Tests that dropping the evolution entries of source "dropapp.Src" removes every type named with
 * that source's prefix, matched regardless of case, here "Src_HR_EMP" and "src_HR_DEPT". It keeps
 * types of other sources and the source object itself.
 */
package com.taldadex.ddl.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.meta.MetaInfo;

class DropTypeEvolutionManagerTest {

	@Test
	void dropsOnlyTheTypesMadeForTheSourceComponent() throws Exception {
		MetadataRepository repository = MetadataRepository.getINSTANCE();
		String[] types = { "dropapp.Src_HR_EMP", "dropapp.src_HR_DEPT", "dropapp.Other_HR_EMP" };
		for (String name : types)
			repository.putMetaObject(new MetaInfo.Type("dropapp", name.substring(8)));
		repository.putMetaObject(new MetaInfo.Source("dropapp", "Src"));

		DropTypeEvolutionManager.dropEvolutionEntries("dropapp.Src");
		List<String> left = new ArrayList<>();
		for (MetaInfo.MetaObject obj : repository.getAllMetaObjects())
			if ("dropapp".equals(obj.nsName))
				left.add(obj.getFullName());
		// Sorting makes the comparison independent of the repository's iteration order.
		left.sort(null);
		assertEquals(List.of("dropapp.Other_HR_EMP", "dropapp.Src"), left);
	}
}
