package com.taldadex.Identifier;

import java.util.Locale;

/**
 * Builds the naming rules for a database from its type or JDBC product name.
 */
public class MetadataBuilder {

	/**
	 * Accepts short types ("oracle", "sqlserver", "mssql", "mysql"), JDBC product names ("Oracle",
	 * "Microsoft SQL Server", "MySQL", "MariaDB", "PostgreSQL") and the database name of metadata
	 * built here. Oracle folds unquoted names to upper case and PostgreSQL to lower case; SQL Server,
	 * MySQL/MariaDB and anything else (including "" and null) keep the case and compare without it.
	 * MySQL/MariaDB quote with a backtick, the others with a double quote.
	 */
	public static IdentifierMetadata build(String dbName) {
		String name = (dbName == null) ? "" : dbName.trim().toLowerCase(Locale.ROOT);
		if (name.contains("oracle")) {
			return new IdentifierMetadata("oracle", DatabaseCase.UPPER_CASE, "\"");
		}
		if (name.contains("postgres")) {
			return new IdentifierMetadata("postgresql", DatabaseCase.LOWER_CASE, "\"");
		}
		if (name.contains("mysql") || name.contains("mariadb")) {
			return new IdentifierMetadata("mysql", DatabaseCase.IGNORE_CASE, "`");
		}
		if (name.contains("sqlserver") || name.contains("sql server") || name.contains("mssql")) {
			return new IdentifierMetadata("sqlserver", DatabaseCase.IGNORE_CASE, "\"");
		}
		return new IdentifierMetadata(name, DatabaseCase.IGNORE_CASE, "\"");
	}
}
