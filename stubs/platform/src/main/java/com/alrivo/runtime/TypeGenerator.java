/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

import javax.lang.model.SourceVersion;

/**
 * Names of the types the platform makes for source tables, and of their fields.
 */
public class TypeGenerator {

	/** The full name of the type of a table of a component: "namespace.component_table". */
	public static String getTypeName(String nsName, String componentName, String tableName) {
		return nsName + "." + componentName + "_" + getValidJavaIdentifierName(tableName);
	}

	/**
	 * The name with every character that cannot be part of a Java identifier replaced by '_', and
	 * '_' put in front when it would start with a character that cannot start one or is a keyword.
	 */
	public static String getValidJavaIdentifierName(String name) {
		if (name == null || name.isEmpty())
			return "_";
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c) ? c : '_');
		}
		if (!Character.isJavaIdentifierStart(sb.charAt(0)) || SourceVersion.isKeyword(sb))
			sb.insert(0, '_');
		return sb.toString();
	}
}
