/*
 * Maps a source name to its target Identifiers by two routes. A name stored exactly by put is
 * answered from srcToTargetMaps. Any other name triggers a scan of every put entry with pattern
 * matching, and the result is cached in scannedTargets until the next put clears it. Names are
 * normalized through the IdentifierCache, and each key part decides case-sensitivity by whether it
 * is enclosed.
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

public class SourceToTargetMap {
    protected List<SourceTgtNode> data = new ArrayList<SourceTgtNode>();

    private static final IdentifierMetadata EMPTY_METADATA = MetadataBuilder.build("");
    /**
     * Exact getName() of a put source, mapped to the accumulated targets of every put under that
     * name.
     */
    Map<String,ArrayList<Identifier>> srcToTargetMaps = new HashMap<String, ArrayList<Identifier>>();
    /**
     * Pattern-scan results per looked-up name; emptied on every put, since a new entry can change
     * them.
     */
    private Map<String,ArrayList<Identifier>> scannedTargets = new HashMap<String, ArrayList<Identifier>>();
    /**
     * data keeps every put. srcToTargetMaps stores a copy of the targets list under the
     * source name, and later puts for the same name append to that copy.
     */
    public void put(Identifier source, ArrayList<Identifier> targets) {
        SourceTgtNode node = new SourceTgtNode(source, targets);
        data.add(node);
        scannedTargets.clear();
        if (srcToTargetMaps.containsKey(source.getName())){
            srcToTargetMaps.get(source.getName()).addAll(targets);
        }else{
            srcToTargetMaps.put(source.getName(), new ArrayList<Identifier>(targets));
        }
    }

    public ArrayList<Identifier> get(Identifier source, IdentifierCache identifierCache) {
        // An exact-name hit returns only the targets put under that name and skips the scan. The
        // list returned is the stored one, so edits by the caller persist.
        ArrayList<Identifier> targets = srcToTargetMaps.containsKey(source.getName())
                ? srcToTargetMaps.get(source.getName()) : scannedTargets.get(source.getName());
        try{
            // When neither map has the name, targets is null and the NullPointerException thrown
            // here starts the scan. A cached empty scan returns null without scanning again.
            if(!targets.isEmpty()){
                return targets;
            }else {
                return null;
            }
        }
        catch(NullPointerException npe){
            targets = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                SourceTgtNode node = data.get(i);

                if (match(source, node.sourceTable, identifierCache)) {
                    targets.addAll(node.targetTables);
                }
            }
            // The scan result is cached whether or not it is empty, until the next put.
            scannedTargets.put(source.getName(), targets);
            if(targets.isEmpty()){
                return null;
            }
        }
        return targets;
    }


    public int size() {
        return data.size();
    }

    public SourceTgtNode getNode(int index) {
        return data.get(index);
    }

    public static boolean match(Identifier source, Identifier key, IdentifierCache identifierCache) {
        String sourceString =  identifierCache.getNormalIdentifier(source.getPlainName(), EMPTY_METADATA).getName();
        String keyString = identifierCache.getNormalIdentifier(key.getPlainName(), EMPTY_METADATA).getName();
        String[] sourceParts = sourceString.split("\\.");
        String[] keyParts = keyString.split("\\.");

        // Parts are compared only up to the shorter name, so source db.schema.tab matches key
        // db.schema when those two parts match.
        for (int i = 0; i < sourceParts.length && i < keyParts.length; i++) {
            // The key part is quoted-normalized here before matchParts normalizes both sides
            // again.
            keyParts[i] = identifierCache.getQuotedNormalIdentifier(keyParts[i], EMPTY_METADATA).getName();
            if (!matchParts(sourceParts[i], keyParts[i], identifierCache))
                return false;
        }
        return true;
    }

    private static boolean matchParts(String source, String key, IdentifierCache identifierCache) {
        source = identifierCache.getNormalIdentifier(source,EMPTY_METADATA).getName(); //Enclosed keys match case-sensitively, others ignore case
        key = identifierCache.getNormalIdentifier(key, EMPTY_METADATA).getName();
        if (StringParser.isEnclosed(key)) {
            return source.equals(key);
        } else {
            return source.equalsIgnoreCase(key);
        }
    }
}
