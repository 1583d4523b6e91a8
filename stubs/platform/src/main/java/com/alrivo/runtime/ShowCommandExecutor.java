/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

import java.util.Map;

/**
 * A component that answers SHOW commands.
 */
public interface ShowCommandExecutor {
	enum CommandType {
		OPENTRANSACTIONS
	}

	Object executeShowCommand(CommandType command, Map<String, Object> params);
}
