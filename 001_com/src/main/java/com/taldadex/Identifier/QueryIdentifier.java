package com.taldadex.Identifier;

/**
 * The name as written into SQL text. A part that was enclosed, or that is not a regular name
 * (a letter or '_' followed by letters, digits, '_', '$' or '#'), is put in the database's
 * enclosers with its exact text; any other part is left as written, so the database applies its
 * own case rule. HR."Emp" stays HR."Emp", and my table becomes "my table".
 */
public class QueryIdentifier extends Identifier {

	public QueryIdentifier(String name) {
		this(name, MetadataBuilder.build(""));
	}

	public QueryIdentifier(String name, IdentifierMetadata metadata) {
		super(name, metadata);
		if (!parts.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < parts.size(); i++) {
				if (i > 0) {
					query.append('.');
				}
				Part part = parts.get(i);
				query.append(part.enclosed || !isRegular(part.text) ? enclose(part.text) : part.text);
			}
			this.name = query.toString();
		}
	}

	private static boolean isRegular(String text) {
		if (text.isEmpty() || !(Character.isLetter(text.charAt(0)) || text.charAt(0) == '_')) {
			return false;
		}
		for (int i = 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) {
				return false;
			}
		}
		return true;
	}
}
