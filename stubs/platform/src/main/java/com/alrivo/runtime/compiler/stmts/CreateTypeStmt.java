/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler.stmts;

import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.meta.MetaInfo;

/**
 * CREATE [OR REPLACE] TYPE name (fields), issued on behalf of a source component.
 */
public class CreateTypeStmt extends Stmt {
	public final String name;
	public final boolean doReplace;
	public final TypeDefOrName typeDef;
	public final MetaInfo.Source source;

	public CreateTypeStmt(String name, boolean doReplace, TypeDefOrName typeDef, MetaInfo.Source source) {
		this.name = name;
		this.doReplace = doReplace;
		this.typeDef = typeDef;
		this.source = source;
	}
}
