package com.taldadex.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table name seen as up to three parts. One part is the table (third part); two are schema and
 * table (second, third); three add the database or container in front (first). With more than
 * three, the leading ones together form the first part. Missing parts are null. Each part is a
 * NormalIdentifier, so its name is the stored name.
 */
public class TableIdentifier extends Identifier {

	private Identifier firstPart;
	private Identifier secondPart;
	private Identifier thirdPart;

	public TableIdentifier(String name, IdentifierMetadata metadata) {
		super(name, metadata);
		assignParts();
	}

	public TableIdentifier(Identifier identifier) {
		super(identifier);
		assignParts();
	}

	/**
	 * From separate parts, any of which may be null. The name joins the names of the given parts
	 * with dots, and the metadata is that of the first given part.
	 */
	public TableIdentifier(Identifier firstPart, Identifier secondPart, Identifier thirdPart) {
		super(joinParts(firstPart, secondPart, thirdPart), joinNames(firstPart, secondPart, thirdPart),
				metadataOf(firstPart, secondPart, thirdPart));
		this.firstPart = firstPart;
		this.secondPart = secondPart;
		this.thirdPart = thirdPart;
	}

	public Identifier getFirstPart() {
		return firstPart;
	}

	public Identifier getSecondPart() {
		return secondPart;
	}

	public Identifier getThirdPart() {
		return thirdPart;
	}

	private void assignParts() {
		int count = parts.size();
		if (count == 0) {
			return;
		}
		thirdPart = new NormalIdentifier(Collections.singletonList(parts.get(count - 1)), metadata);
		if (count >= 2) {
			secondPart = new NormalIdentifier(Collections.singletonList(parts.get(count - 2)), metadata);
		}
		if (count >= 3) {
			firstPart = new NormalIdentifier(new ArrayList<Part>(parts.subList(0, count - 2)), metadata);
		}
	}

	private static List<Part> joinParts(Identifier... identifiers) {
		List<Part> joined = new ArrayList<Part>();
		for (Identifier identifier : identifiers) {
			if (identifier != null) {
				joined.addAll(identifier.parts);
			}
		}
		return joined;
	}

	private static String joinNames(Identifier... identifiers) {
		StringBuilder joined = null;
		for (Identifier identifier : identifiers) {
			if (identifier != null) {
				joined = (joined == null) ? new StringBuilder() : joined.append('.');
				joined.append(identifier.getName());
			}
		}
		return joined == null ? null : joined.toString();
	}

	private static IdentifierMetadata metadataOf(Identifier... identifiers) {
		for (Identifier identifier : identifiers) {
			if (identifier != null) {
				return identifier.getMetadata();
			}
		}
		return MetadataBuilder.build("");
	}
}
