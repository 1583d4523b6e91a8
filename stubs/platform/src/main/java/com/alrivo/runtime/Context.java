/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

import com.alrivo.runtime.meta.MetaInfo;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session's context for running commands against the server. The stand-in records each
 * application state change requested through it.
 */
public class Context {
	private static final Logger logger = LogManager.getLogger(Context.class);

	/** One requested change of an application's state. */
	public static class StateChangeRequest {
		public final ActionType action;
		public final MetaInfo.Flow application;
		public final Map<String, Object> params;

		StateChangeRequest(ActionType action, MetaInfo.Flow application, Map<String, Object> params) {
			this.action = action;
			this.application = application;
			this.params = params;
		}
	}

	private static final Map<Object, Context> contexts = new HashMap<>();
	private final Object sessionID;
	private final List<StateChangeRequest> requests = Collections.synchronizedList(new ArrayList<>());

	private Context(Object sessionID) {
		this.sessionID = sessionID;
	}

	/** The session's context: one per session, so the requests made through it can be read back. */
	public static Context createContext(Object sessionID) {
		synchronized (contexts) {
			return contexts.computeIfAbsent(sessionID, Context::new);
		}
	}

	public void changeApplicationState(ActionType action, MetaInfo.Flow application, Map<String, Object> params) {
		requests.add(new StateChangeRequest(action, application,
				params == null ? new HashMap<>() : new HashMap<>(params)));
		logger.info("Session " + sessionID + " requested " + action + " of application "
				+ (application == null ? null : application.getFullName()) + " with " + params);
	}

	public List<StateChangeRequest> getStateChangeRequests() {
		return new ArrayList<>(requests);
	}
}
