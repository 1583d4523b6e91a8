/*
 * Keeps column mappings as an insertion-ordered list of key/value pairs that is searched linearly.
 * Lookups by key compare NormalIdentifier names. The stored key's case setting picks either a
 * case-insensitive or an exact comparison, and the first hit is returned. Lookup by value goes the
 * other way, through StringParser.matchParts.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.DatabaseCase;
import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.StringParser;

import java.util.ArrayList;
import java.util.List;

/*
*Ordered list of column mappings from a key Identifier
*to a value Identifier.
*
*COMPLEXITY ANALYSIS: get(Identifier) -> O(n)
*/
public class ColumnMapValues {
	private List<ColmapNode> node = new ArrayList<ColmapNode>();

	/**
	 * Always appends, so a repeated key is stored twice and get returns the value put first.
	 */
	public void put(Identifier key, Identifier value) {
		node.add(new ColmapNode(key, value));
	}

	public Identifier get(Identifier key) {
		String userKey = new NormalIdentifier(key).getName();
		for (int i = 0; i < node.size(); i++) {
			String nodeKey = new NormalIdentifier(node.get(i).key).getName();
			// The stored key's metadata, not the caller's, decides whether case counts in the
			// comparison.
			if (node.get(i).key.getMetadata().getCase() == DatabaseCase.IGNORE_CASE) {
				if (userKey.equalsIgnoreCase(nodeKey)) {
					return node.get(i).value; 
				}
			} else {
				if (userKey.equals(nodeKey)) {
					return node.get(i).value; 					
				}
			}
		}
		// Null means no stored key matched; an empty map also gives null.
		return null;
	}

	/**
	 * Compares normalized names under the stored key's case setting, as get does.
	 */
	public boolean containsKey(Identifier key) {
		String userKey = new NormalIdentifier(key).getName();
		for (int i = 0; i < node.size(); i++) {
			String nodeKey = new NormalIdentifier(node.get(i).key).getName();
			if (node.get(i).key.getMetadata().getCase() == DatabaseCase.IGNORE_CASE ? userKey.equalsIgnoreCase(nodeKey) : userKey.equals(nodeKey)) {
				return true;
			}
		}
		return false;
	}

	// Keys are returned as normalized names
	public String[] getKeys() {
		String[] keys = new String[node.size()];
		for (int i = 0; i < node.size(); i++) {
			String nodeKey = new NormalIdentifier(node.get(i).key).getName();
			keys[i] = nodeKey;
		}
		return keys;
	}

	public Identifier[] getIdfKeys() {
		Identifier[] keys = new Identifier[node.size()];
		for (int i = 0; i < node.size(); i++) {
			keys[i] = node.get(i).key;
		}
		return keys;
	}

	public Identifier getKeyFromId(Identifier value) {
		for (int i = 0; i < node.size(); i++) {
			// The caller's value has its own encloser stripped before comparing, while stored
			// values are compared by their raw name; the first stored value that matches gives the
			// key.
			String srcValue = StringParser.removeCustomEncloser(value.getName(), value.getMetadata().getEncloser());
			String nodeValue = node.get(i).value.getName();
			if(StringParser.matchParts(srcValue, nodeValue)) return node.get(i).key;
		}
		return null;
	}
}
