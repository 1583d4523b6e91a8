/*
 * Holds one key-to-value Identifier pair for ColumnMapValues' ordered lookup list.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;

class ColmapNode {
	Identifier key;
	Identifier value;

	public ColmapNode(Identifier key, Identifier value) {
		this.key = key;
		this.value = value;
	}
}
