/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.security;

import com.alrivo.uuid.UUID;

/**
 * The server's security manager; its token authorises metadata repository calls made by adapters.
 */
public class WASecurityManager {
	private static final WASecurityManager instance = new WASecurityManager();
	private final UUID token = new UUID(System.currentTimeMillis());

	public static WASecurityManager get() {
		return instance;
	}

	public UUID getTOKEN() {
		return token;
	}
}
