/*
 * Authentication mechanism choices, with NOAUTH meaning no credentials are used.
 */
package com.alrivo.source.lib.enums;

public enum MongoAuthType {
	NOAUTH,
	SCRAM_SHA_256,
	SCRAM_SHA_1,
	X_509,
	MONGODB_CR,
	KERBEROS_GSSAPI
}
