/*
 * Tests auto-quiesce for initial load with the auto-quiesce property set. Approval is refused
 * until issueQuiesce is called, and from then on it is allowed even when the quiesce itself could
 * not be issued. The quiesce counts as issued only once the source and an application containing
 * it are in the repository. It is then an IL_QUIESCE state-change request for that application in
 * the session's context. Without the property, approval is allowed while nothing is issued.
 */
package com.taldadex.il.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.ActionType;
import com.alrivo.runtime.BaseServer;
import com.alrivo.runtime.Context;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.source.lib.utils.QuiesceUtility;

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
		// The application is found by containing the source's uuid.
		app.objects.add(source.uuid);
		MetadataRepository.getINSTANCE().putMetaObject(source);
		MetadataRepository.getINSTANCE().putMetaObject(app);
		util.issueQuiesce();
		assertTrue(util.isQuiesceIssued());
		// The newest request is the last one in the session context's list.
		Context.StateChangeRequest request = last(Context.createContext(BaseServer.getBaseServer().sessionID).getStateChangeRequests());
		assertEquals(ActionType.IL_QUIESCE, request.action);
		assertSame(app, request.application);

		// The source library's utility issues the same request for the source's application.
		QuiesceUtility.issueQuiesce(source.uuid, "Src");
		assertSame(app, last(Context.createContext(BaseServer.getBaseServer().sessionID).getStateChangeRequests()).application);

		ILAutoQuiesceUtil off = new ILAutoQuiesceUtil(new HashMap<>(), source.uuid);
		off.issueQuiesce();
		// With the property unset, approval is allowed without any quiesce being issued.
		assertTrue(off.canApproveQuiesce());
		assertFalse(off.isQuiesceIssued());
	}

	/**
	 * Returns the last element; an empty list makes get throw.
	 */
	private static Context.StateChangeRequest last(List<Context.StateChangeRequest> requests) {
		return requests.get(requests.size() - 1);
	}
}
