package com.taldadex.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A table or column name, possibly dotted into parts, read with the naming rules of one database.
 * A part in enclosers ("Emp", `Emp`, [Emp]) is taken exactly; any other part is folded to the
 * database's case. getName gives the name as it was given; each subclass gives another form of it.
 *
 * Two identifiers are equal when their parts, enclosers removed and case folded, are equal
 * (without regard to case if either side's database ignores case), whatever their forms, so they
 * can be used as map keys.
 */
public class Identifier {

	/** One dot-separated part: its text without enclosers, and whether it was enclosed. */
	static final class Part {
		final String text;
		final boolean enclosed;

		Part(String text, boolean enclosed) {
			this.text = text;
			this.enclosed = enclosed;
		}
	}

	protected String name;
	protected IdentifierMetadata metadata;
	final List<Part> parts;

	public Identifier(String name) {
		this(name, MetadataBuilder.build(""));
	}

	public Identifier(String name, IdentifierMetadata metadata) {
		this.name = name;
		this.metadata = metadata != null ? metadata : MetadataBuilder.build("");
		this.parts = parse(name);
	}

	/**
	 * Same parts, name and metadata as the given identifier; a null one gives a nameless identifier.
	 */
	public Identifier(Identifier identifier) {
		if (identifier == null) {
			this.name = null;
			this.metadata = MetadataBuilder.build("");
			this.parts = Collections.emptyList();
		} else {
			this.name = identifier.getName();
			this.metadata = identifier.getMetadata();
			this.parts = identifier.parts;
		}
	}

	Identifier(List<Part> parts, String name, IdentifierMetadata metadata) {
		this.parts = parts;
		this.name = name;
		this.metadata = metadata;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name as the database stores it: parts without enclosers, unquoted parts folded to the
	 * database's case, joined with dots. hr."Emp" gives HR.Emp on Oracle. Null for a nameless
	 * identifier.
	 */
	public String getPlainName() {
		return normalName();
	}

	public IdentifierMetadata getMetadata() {
		return metadata;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Identifier)) {
			return false;
		}
		Identifier that = (Identifier) other;
		if (parts.size() != that.parts.size()) {
			return false;
		}
		boolean ignoreCase = metadata.getCase() == DatabaseCase.IGNORE_CASE
				|| that.metadata.getCase() == DatabaseCase.IGNORE_CASE;
		for (int i = 0; i < parts.size(); i++) {
			String thisPart = normalText(parts.get(i));
			String thatPart = that.normalText(that.parts.get(i));
			if (ignoreCase ? !thisPart.equalsIgnoreCase(thatPart) : !thisPart.equals(thatPart)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		String normal = normalName();
		return normal == null ? 0 : normal.toLowerCase(Locale.ROOT).hashCode();
	}

	/**
	 * Splits a name at the dots outside enclosers; parts are trimmed and enclosed ones lose their
	 * enclosers. Null gives no parts.
	 */
	static List<Part> parse(String name) {
		List<Part> parsed = new ArrayList<Part>();
		if (name == null) {
			return parsed;
		}
		for (String piece : StringParser.split(name, '.')) {
			String text = piece.trim();
			if (StringParser.isEnclosed(text)) {
				parsed.add(new Part(StringParser.removeEncloser(text), true));
			} else {
				parsed.add(new Part(text, false));
			}
		}
		return parsed;
	}

	/** The stored form of one part: as enclosed, or folded to the database's case. */
	String normalText(Part part) {
		if (part.enclosed) {
			return part.text;
		}
		switch (metadata.getCase()) {
		case UPPER_CASE:
			return part.text.toUpperCase(Locale.ROOT);
		case LOWER_CASE:
			return part.text.toLowerCase(Locale.ROOT);
		default:
			return part.text;
		}
	}

	String normalName() {
		if (parts.isEmpty()) {
			return null;
		}
		StringBuilder normal = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				normal.append('.');
			}
			normal.append(normalText(parts.get(i)));
		}
		return normal.toString();
	}

	/** The part in the database's enclosers, with its closing character doubled inside. */
	String enclose(String text) {
		String encloser = metadata.getEncloser();
		String opener = encloser.substring(0, 1);
		String closer = encloser.substring(encloser.length() - 1);
		return opener + text.replace(closer, closer + closer) + closer;
	}
}
