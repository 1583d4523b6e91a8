package com.taldadex.il.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.meta.MetaInfo;

class ILAutoQuiesceUtilTest {

	@Test
	void approvalIsHeldUntilTheQuiesceIsIssuedForTheSourcesApplication() throws Exception {
		MetaInfo.Source source = new MetaInfo.Source("quiesceapp", "Src");
		ILAutoQuiesceUtil util = new ILAutoQuiesceUtil(Map.of(ILAutoQuiesceUtil.AUTO_QUIESCE_PROP_KEY, true), source.uuid);
		assertFalse(util.canApproveQuiesce());

		// The source is not yet known to the repository, so the attempt fails and is not counted.
		util.issueQuiesce();
		assertTrue(util.canApproveQuiesce());
		assertFalse(util.isQuiesceIssued());

		MetaInfo.Flow app = new MetaInfo.Flow("quiesceapp", "App");
		app.objects.add(source.uuid);
		MetadataRepository.getINSTANCE().putMetaObject(source);
		MetadataRepository.getINSTANCE().putMetaObject(app);
		util.issueQuiesce();
		assertTrue(util.isQuiesceIssued());

		ILAutoQuiesceUtil off = new ILAutoQuiesceUtil(new HashMap<>(), source.uuid);
		off.issueQuiesce();
		assertTrue(off.canApproveQuiesce());
		assertFalse(off.isQuiesceIssued());
	}
}
