/*
 * Maps names to patterns by trying each stored name, in insertion order, as a dot-separated
 * template against a looked-up name. contains runs the scan and caches the first hit's pattern
 * under the looked-up name's string. get reads only that cache, so it depends on contains to fill
 * it. Only hits are cached and the cache is never cleared, so a later put does not change names
 * already resolved.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.StringParser;
import com.taldadex.cdc.IdentifierCache.IdentifierCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternMap {
    List<PatternMapNode> data = new ArrayList<PatternMapNode>();
    /**
     * Keyed by the looked-up Identifier's getName(), holding the pattern of the first node that
     * matched it.
     */
    Map<String, Identifier> mapCache = new HashMap<>();
    private IdentifierCache idCache;
    private final IdentifierMetadata EMPTY_METADATA = MetadataBuilder.build("");


    public PatternMap(IdentifierCache cache) {
        idCache = cache;
    }

    public void put(Identifier name, Identifier pattern) {
        PatternMapNode node = new PatternMapNode(name, pattern);
        data.add(node);
    }


    public Identifier get(Identifier name) {
        if (contains(name)) {
            return mapCache.get(name.getName());
        }
        return null;
    }

    public boolean match(Identifier source, Identifier key) {
        String sourceString = idCache.getNormalIdentifier(source.getPlainName(), EMPTY_METADATA).getName();
        String keyString = key.getPlainName();
        String[] sourceParts = sourceString.split("\\.");
        String[] keyParts = keyString.split("\\.");

        // Parts are checked only up to the shorter name: source a.b.c against key a.b compares two
        // parts and can succeed.
        for (int i = 0; i < sourceParts.length && i < keyParts.length; i++) {
            keyParts[i] = idCache.getQuotedNormalIdentifier(keyParts[i], EMPTY_METADATA).getName();
            if (!(StringParser.matchParts(sourceParts[i], keyParts[i])))
                return false;
        }

        return true;
    }

    public boolean contains(Identifier name) {
        if (mapCache.containsKey(name.getName()))
            return true;
        for (PatternMapNode node : data) {
            if (match(name, node.getName())) {
                mapCache.put(name.getName(), node.getPattern());
                return true;
            }

        }
        return false;
    }
}
