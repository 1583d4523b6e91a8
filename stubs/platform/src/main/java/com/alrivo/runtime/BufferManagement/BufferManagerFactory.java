/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.BufferManagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the event buffers of a buffer folder, one per transaction key. The spill-over size and
 * disk path are accepted; the stand-in keeps every buffer in memory.
 */
public class BufferManagerFactory {
	private static final Map<String, BufferManagerFactory> folders = new ConcurrentHashMap<>();

	private final Map<String, BufferManager> buffers = new ConcurrentHashMap<>();

	public static BufferManager getBufferManager(String bufferName, String key, String spillOverSize, String path) {
		BufferManagerFactory folder = folders.computeIfAbsent(path + "/" + bufferName, k -> new BufferManagerFactory());
		return folder.buffers.computeIfAbsent(key == null ? "" : key, k -> new BufferManager(folder, key));
	}

	void release(String key) {
		buffers.remove(key == null ? "" : key);
	}

	void clearAll() {
		for (Map.Entry<String, BufferManager> e : buffers.entrySet()) {
			if (!e.getKey().isEmpty())
				e.getValue().close();
		}
	}
}
