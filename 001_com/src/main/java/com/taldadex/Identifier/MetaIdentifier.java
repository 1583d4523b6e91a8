package com.taldadex.Identifier;

/**
 * The name as passed to catalog lookups (DatabaseMetaData, system procedures): the stored name of
 * each part, as NormalIdentifier gives it. Wildcards in it are left for the lookup to apply, and a
 * null name stays null.
 */
public class MetaIdentifier extends NormalIdentifier {

	public MetaIdentifier(Identifier identifier) {
		super(identifier);
	}

	public MetaIdentifier(String name, IdentifierMetadata metadata) {
		super(name, metadata);
	}
}
