/*
 * Maps source Identifiers to target Table lists, kept in insertion order and matched by
 * normalized, left-aligned dot parts. get gathers targets from every matching entry rather than
 * only the first.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.StringParser;
import com.alrivo.source.cdc.common.Table;

import java.util.ArrayList;
import java.util.List;

public class SourceToTargetTableMap {
	private List<SourceTgtTableNode> data = new ArrayList<SourceTgtTableNode>();

	public void put(Identifier source, ArrayList<Table> targets){
		SourceTgtTableNode node = new SourceTgtTableNode();
		node.sourceTable = source;
		// The caller's list is stored as is, not copied.
		node.targetTables = targets;
		data.add(node);
	}
	
	public ArrayList<Table> get(Identifier source){
		ArrayList<Table> targets = new ArrayList<Table>();
		for(int i =0;i<data.size();i++){
			SourceTgtTableNode node = data.get(i);
			if(match(source,node.sourceTable)){
				targets.addAll(node.targetTables);
			}
		}
		if(targets.isEmpty()){
			return null;
		}
		return targets;
	}
	public int size(){
		return data.size();
	}
	
	public SourceTgtTableNode getNode(int index){
		return data.get(index);
	}
	
	public void remove(Identifier key){
		for(SourceTgtTableNode node: data){
			// Removes only the first entry whose stored source matches the key. The stored name is
			// passed as source here, the reverse of the argument order in get.
			if(match(node.sourceTable,key)){
				data.remove(node);
				return;
			}
		}
	}
	
	
	public static boolean match(Identifier source, Identifier key){
		String sourceString = new NormalIdentifier(source).getName();
		String keyString = new NormalIdentifier(key).getName();
		String[] sourceParts = StringParser.split(sourceString,'.');
		String[] keyParts = StringParser.split(keyString, '.');
		// Compares only up to the shorter name, so a.b matches a.b.c when the shared parts match.
		for(int i=0;i<sourceParts.length && i<keyParts.length;i++){
			if(!(StringParser.matchParts(sourceParts[i], keyParts[i]))){
				return false;
			}
		}
		return true;
	}
}
