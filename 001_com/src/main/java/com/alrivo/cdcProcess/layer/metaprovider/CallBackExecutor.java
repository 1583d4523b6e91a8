/*
 * Compiles the statement that Compiler.compile hands over and keeps the result, cast to UUID, in
 * uuid for the caller to read afterwards.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.alrivo.runtime.compiler.Compiler;
import com.alrivo.runtime.compiler.stmts.Stmt;
import com.alrivo.uuid.UUID;

class CallBackExecutor implements Compiler.ExecutionCallback 
{
	UUID uuid;
	@Override
	public void execute(Stmt stmt,Compiler compiler) throws Exception 
	{
		uuid = (UUID)compiler.compileStmt(stmt);
	}
}
