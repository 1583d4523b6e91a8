/*
 * Immutable pair of a name template and the pattern it maps to, stored and scanned in order by
 * PatternMap.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;

public class PatternMapNode {
    private Identifier name;
    private Identifier pattern;

    public PatternMapNode(Identifier name, Identifier pattern){
        this.name = name;
        this.pattern = pattern;
    }

    public Identifier getName(){
        return name;
    }

    public Identifier getPattern(){
        return pattern;
    }

}
