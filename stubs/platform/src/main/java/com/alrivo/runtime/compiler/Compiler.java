/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.compiler;

import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.Context;
import com.alrivo.runtime.TypeGenerator;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.compiler.stmts.CreateTypeStmt;
import com.alrivo.runtime.compiler.stmts.Stmt;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.uuid.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compiles statements into repository objects. The stand-in compiles CREATE TYPE into a type kept
 * in the metadata repository; errors reported by components are logged.
 */
public class Compiler {
	private static final Logger logger = LogManager.getLogger(Compiler.class);

	/** Called by compile with the statement and the compiler to run it with. */
	public interface ExecutionCallback {
		void execute(Stmt stmt, Compiler compiler) throws Exception;
	}

	private final Context context;

	public Compiler(Context context) {
		this.context = context;
	}

	public static void compile(Stmt stmt, Context context, ExecutionCallback callback) throws Exception {
		callback.execute(stmt, new Compiler(context));
	}

	/** Runs the statement; for CREATE TYPE returns the UUID of the type. */
	public Object compileStmt(Stmt stmt) throws MetaDataRepositoryException {
		if (stmt instanceof CreateTypeStmt)
			return compileCreateTypeStmt((CreateTypeStmt) stmt);
		throw new UnsupportedOperationException("Cannot compile " + stmt.getClass().getSimpleName());
	}

	private UUID compileCreateTypeStmt(CreateTypeStmt stmt) throws MetaDataRepositoryException {
		String nsName = stmt.source != null ? stmt.source.nsName : null;
		String name = stmt.name;
		int dot = name.indexOf('.');
		if (dot > 0) {
			nsName = name.substring(0, dot);
			name = name.substring(dot + 1);
		}
		MetadataRepository repository = MetadataRepository.getINSTANCE();
		MetaInfo.MetaObject existing = repository.getMetaObjectByName(EntityType.TYPE, nsName, name, null, null);
		if (existing != null && !stmt.doReplace)
			throw new MetaDataRepositoryException("Type " + existing.getFullName() + " already exists");

		MetaInfo.Type type = new MetaInfo.Type(nsName, name);
		type.version = existing == null ? 1 : existing.version + 1;
		for (TypeField field : stmt.typeDef.typeDef) {
			type.fields.put(field.fieldName, field.fieldType.toString());
			type.fieldAliases.put(field.fieldName, field.alias);
			if (field.isPartOfKey)
				type.keyFields.add(field.fieldName);
		}
		type.className = "wa." + TypeGenerator.getValidJavaIdentifierName(nsName) + "."
				+ TypeGenerator.getValidJavaIdentifierName(name) + "_" + type.version + "_0";
		repository.putMetaObject(type);
		logger.info("Created type " + type.getFullName() + " version " + type.version + " with fields " + type.fields);
		return type.uuid;
	}

	/** Reports an error in the object being compiled. */
	public void error(String message, Object info) {
		logger.error("Compilation error: " + message + (info == null ? "" : " (" + info + ")"));
	}
}
