/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.security;

/**
 * Access to the server's PasswordFactory.
 */
public class PasswordFactoryGetter {
	private static final PasswordFactory factory = new PasswordFactory();

	public static PasswordFactory getPasswordFactory() {
		return factory;
	}
}
