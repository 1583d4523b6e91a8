package com.taldadex.Identifier;

/**
 * The normal name under default rules (case kept), but with each part that was enclosed put back
 * in double quotes, so that a later match can tell exact parts (compared with case) from patterns
 * (compared without case): "Emp".e% stays "Emp".e%, and hr.emp stays hr.emp.
 */
public class QuotedNormalIdentifier extends Identifier {

	public QuotedNormalIdentifier(String name) {
		super(name);
		if (!parts.isEmpty()) {
			StringBuilder quoted = new StringBuilder();
			for (int i = 0; i < parts.size(); i++) {
				if (i > 0) {
					quoted.append('.');
				}
				Part part = parts.get(i);
				quoted.append(part.enclosed ? enclose(part.text) : normalText(part));
			}
			this.name = quoted.toString();
		}
	}
}
