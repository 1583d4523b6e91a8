package com.taldadex.Identifier;

/**
 * The naming rules of one database: its case rule, its name (as MetadataBuilder.build accepts it
 * back) and the encloser it quotes names with. Built by MetadataBuilder.
 */
public class IdentifierMetadata {

	private final String databaseName;
	private final DatabaseCase databaseCase;
	private final String encloser;

	IdentifierMetadata(String databaseName, DatabaseCase databaseCase, String encloser) {
		this.databaseName = databaseName;
		this.databaseCase = databaseCase;
		this.encloser = encloser;
	}

	public DatabaseCase getCase() {
		return databaseCase;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * The quote character(s): one character that opens and closes a name, such as " or `.
	 */
	public String getEncloser() {
		return encloser;
	}
}
