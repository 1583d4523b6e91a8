/*
 * A two-way copybook event format choice: SingleEvent or MultipleEvents.
 */
package com.alrivo.source.lib.enums;

public enum CopybookEventFormat {
	SingleEvent,
	MultipleEvents
}
