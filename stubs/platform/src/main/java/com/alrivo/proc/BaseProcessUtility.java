/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers the platform offers to adapters.
 */
public class BaseProcessUtility {
	private static final Pattern VARIABLE = Pattern.compile("^\\$\\{?([A-Za-z_][A-Za-z0-9_.]*)\\}?$");

	private BaseProcessUtility() {
	}

	/**
	 * Replaces each string value of the form $NAME or ${NAME} with the system property or,
	 * failing that, the environment variable NAME. Values with no such variable stay as they are.
	 */
	public static void replacePropertyVariableOrEnvVariable(Map<String, Object> properties) {
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (!(entry.getValue() instanceof String))
				continue;
			Matcher m = VARIABLE.matcher(((String) entry.getValue()).trim());
			if (m.matches()) {
				String value = System.getProperty(m.group(1), System.getenv(m.group(1)));
				if (value != null)
					entry.setValue(value);
			}
		}
	}
}
