/*
 * OAuth grant flow choice: PASSWORD or JWT_BEARER.
 */
package com.alrivo.source.lib.enums;

public enum OAuthFlowEnum {
	PASSWORD,
	JWT_BEARER
}
