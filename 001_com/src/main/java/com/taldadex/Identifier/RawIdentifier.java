package com.taldadex.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A name taken exactly as the database reports it, with no case folding, and given back with
 * each part in the database's enclosers so that it can be joined into a longer name:
 * dbo.Orders gives "dbo"."Orders", and on MySQL db gives `db`.
 */
public class RawIdentifier extends Identifier {

	public RawIdentifier(String name, IdentifierMetadata metadata) {
		this(name, true, metadata);
	}

	/**
	 * With checkForQuotes, the name is split at dots outside enclosers and parts already enclosed
	 * keep their text. Without it, the whole name, dots and quotes included, is one part.
	 */
	public RawIdentifier(String name, boolean checkForQuotes, IdentifierMetadata metadata) {
		super(exactParts(name, checkForQuotes), null, metadata != null ? metadata : MetadataBuilder.build(""));
		if (!parts.isEmpty()) {
			StringBuilder raw = new StringBuilder();
			for (int i = 0; i < parts.size(); i++) {
				if (i > 0) {
					raw.append('.');
				}
				raw.append(enclose(parts.get(i).text));
			}
			this.name = raw.toString();
		}
	}

	private static List<Part> exactParts(String name, boolean checkForQuotes) {
		List<Part> exact = new ArrayList<Part>();
		if (name == null) {
			return exact;
		}
		if (!checkForQuotes) {
			exact.add(new Part(name, true));
			return exact;
		}
		for (Part part : parse(name)) {
			exact.add(new Part(part.text, true));
		}
		return exact;
	}
}
