package com.taldadex.Identifier;

/**
 * Stands for "no table": every form of its name is null, and it equals only other nameless
 * identifiers.
 */
public class NullIdentifier extends Identifier {

	public NullIdentifier() {
		super((String) null);
	}
}
