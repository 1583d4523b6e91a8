/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.classloading;

/**
 * Loader of adapter and generated classes.
 */
public class WALoader extends ClassLoader {
	private static final WALoader INSTANCE = new WALoader();

	private WALoader() {
		super(WALoader.class.getClassLoader());
	}

	public static WALoader get() {
		return INSTANCE;
	}

	/** A name without a package is taken as one of the platform's com.alrivo.proc classes. */
	Class<?> loadHandler(String name) throws ClassNotFoundException {
		return loadClass(name.indexOf('.') < 0 ? "com.alrivo.proc." + name : name);
	}
}
