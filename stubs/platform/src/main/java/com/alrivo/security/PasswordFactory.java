/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.security;

/**
 * Hands out the Password object used to read password property values.
 */
public class PasswordFactory {
	private final Password password = new Password();

	public Password getPasswordObject() {
		return password;
	}
}
