package com.alrivo.source.lib.enums;

/*
CSV Modes
 */
public enum Standard {
	/**
	 * The two names use different case, and valueOf needs "none" in lowercase.
	 */
	RFC4180,
	none
}
