/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler.stmts;

/**
 * A statement of the platform's language.
 */
public abstract class Stmt {
}
