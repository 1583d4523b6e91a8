/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares an adapter to the platform: its name, role, properties and event type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyTemplate {
	String name();

	AdapterType type();

	PropertyTemplateProperty[] properties();

	Class<?> inputType();
}
