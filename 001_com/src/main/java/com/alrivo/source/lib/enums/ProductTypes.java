/*
 * Deployment choice between OnPrem and SAAS.
 */
package com.alrivo.source.lib.enums;

public enum ProductTypes {
	OnPrem,
	SAAS
}
