/*
 * Holds column maps per source/target table pair, searched in insertion order. Pairs match part by
 * part through StringParser.matchParts. Source names are aligned from the left and target names
 * from the right. A put that matches an existing pair replaces that entry instead of adding one.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.StringParser;

import java.util.ArrayList;
import java.util.List;

public class SourceToTargetColmap{
	private List<SourceTgtColmap> data = new ArrayList<SourceTgtColmap>();

	public void put(Identifier source, Identifier target, ColumnMapValues columnMap){
		SourceTgtColmap node = new SourceTgtColmap();
		node.sourceTable = source;
		node.targetTable = target;
		node.columnMap = columnMap;
		//If src-tgt combination is not already present, put it into data
		if(getIndex(source, target) == -1){
			data.add(node);
		} else{ //Else change value at index in data
			// Replacing in place keeps the entry's position, which decides which entry get finds
			// first.
			int index = getIndex(source, target);
			data.set(index, node);
		}
	}

	public ColumnMapValues get(Identifier source, Identifier target){
		for(int i=0;i<data.size();i++){
			SourceTgtColmap node = data.get(i);
			if(matchSrc(source, node.sourceTable) && matchTgt(target, node.targetTable)){
				return node.columnMap;
			}
		}
		return null;
	}


	public int size(){
		return data.size();
	}

	public SourceTgtColmap getNode(int index){
		return data.get(index);
	}

	private int getIndex(Identifier source, Identifier target){
		for(int i=0;i<data.size();i++){
			SourceTgtColmap node = data.get(i);
			if(matchSrc(source, node.sourceTable) && matchTgt(target, node.targetTable)){
				return i;
			}
		}
		return -1;
	}

	public static boolean matchSrc(Identifier source, Identifier key){
		String sourceString = source.getName();
		String keyString = key.getName();
		String[] sourceParts = StringParser.split(sourceString,'.');
		String[] keyParts = StringParser.split(keyString, '.');
		// Left-aligned: source db.schema.tab against key db.schema compares two parts, so extra
		// trailing parts are ignored.
		for(int i=0;i<sourceParts.length && i<keyParts.length;i++){
			if(!(StringParser.matchParts(sourceParts[i], keyParts[i]))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares from the last part backwards. Target tab against key db.tab compares tab with tab
	 * and matches, since the loop stops at the shorter name.
	 */
	public static boolean matchTgt(Identifier source, Identifier key){
		String sourceString = source.getName();
		String keyString = key.getName();
		String[] sourceParts = StringParser.split(sourceString,'.');
		String[] keyParts = StringParser.split(keyString, '.');

		// A null split result counts as no match here, unlike in matchSrc.
		if(sourceParts == null || keyParts == null) return false;
		for(int i=0;i<sourceParts.length && i<keyParts.length;i++){
			if(!(StringParser.matchParts(sourceParts[sourceParts.length-1-i], keyParts[keyParts.length-1-i]))){
				return false;
			}
		}
		return true;
	}
}
