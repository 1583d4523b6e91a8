package com.taldadex.Identifier;

import java.util.List;

/**
 * The name as the database stores it: enclosers removed and unquoted parts folded to the
 * database's case. On Oracle hr."Emp" gives HR.Emp; on SQL Server dbo.Orders stays dbo.Orders.
 */
public class NormalIdentifier extends Identifier {

	public NormalIdentifier(Identifier identifier) {
		super(identifier);
		this.name = normalName();
	}

	public NormalIdentifier(String name) {
		super(name);
		this.name = normalName();
	}

	public NormalIdentifier(String name, IdentifierMetadata metadata) {
		super(name, metadata);
		this.name = normalName();
	}

	NormalIdentifier(List<Part> parts, IdentifierMetadata metadata) {
		super(parts, null, metadata);
		this.name = normalName();
	}
}
