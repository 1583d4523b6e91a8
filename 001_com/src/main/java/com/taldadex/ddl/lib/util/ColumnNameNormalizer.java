package com.taldadex.ddl.lib.util;

import com.taldadex.Identifier.DatabaseCase;
import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.StringParser;

public class ColumnNameNormalizer {
	/**
	 * If metadata is null, the same identifier comes back unchanged; otherwise a new Identifier
	 * with the same metadata is returned.
	 */
	public static Identifier normalizeColumnName(Identifier columnName){
		String name = columnName.getName();
		IdentifierMetadata meta = columnName.getMetadata();
		if (meta != null ){
			DatabaseCase dbCase  = meta.getCase();
			String encloser = meta.getEncloser();
			//column names enclosed in quotes keep their case
			if (!StringParser.isQuoted(name, encloser)){
				name = transitionCase(dbCase, name);

			}else { //But without quotes
				// Quoted names skip case conversion and only lose the enclosers.
				name = StringParser.removeCustomEncloser(name, encloser);
			}

			columnName = new Identifier(name, meta);
		}
		return columnName;
	}
	static String transitionCase(DatabaseCase dbCase, String name){

		// A null case setting throws NullPointerException; unknown settings leave the name as is.
		switch (dbCase) {
		case UPPER_CASE:
			return name.toUpperCase();
		case LOWER_CASE:
			return name.toLowerCase();
		default:
			return name;
		}
	}
	/**
	 * Compares the names of two identifiers with respect to the case setting of the Tgt Table identifier
	 * @param thisIdentifer identifier to compare
	 * @param thatIdentifer identifier of the Tgt Table column
	 */
	public static boolean equalsColumn(Identifier thisIdentifer, Identifier thatIdentifer){
		// Only the second identifier's case setting counts, so swapping the arguments can change
		// the result.
		if(thatIdentifer.getMetadata().getCase()== DatabaseCase.IGNORE_CASE){
			return thisIdentifer.getName().equalsIgnoreCase(thatIdentifer.getName());
		}else{
			return thisIdentifer.getName().equals(thatIdentifer.getName());
		}
	}
}
