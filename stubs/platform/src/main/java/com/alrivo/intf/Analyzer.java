/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.intf;

import java.util.List;
import java.util.Map;

/**
 * A source that can describe the files it reads and suggest properties for them.
 */
public interface Analyzer {
	Map<String, Object> getFileDetails();

	List<Map<String, Object>> getProbableProperties();
}
