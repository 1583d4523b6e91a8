/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One property of an adapter: name, value type, whether it is required and its default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyTemplateProperty {
	String name();

	Class<?> type();

	boolean required();

	String defaultValue();
}
