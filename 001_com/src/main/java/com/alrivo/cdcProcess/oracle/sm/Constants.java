/*
 * Characters and a keyword marker enum shared by the character-by-character parser states, which
 * compare each input character against these fields.
 */
package com.alrivo.cdcProcess.oracle.sm;

public class Constants {
	
	 public enum parseState {
		 COLUMN_NAME_START, COLUMN_DATA_START,BEFORE_IMAGE_START, NONE
	    }
	
	 /**
	  * Static but not final, so reassigning one changes the delimiter for every state class at
	  * once.
	  */
	 public static char OPEN_BKT_CHAR = '(';
	 public static char CLOSE_BKT_CHAR = ')';
	 public static char COMMA_CHAR = ',';
	 public static char SINGLE_QUOTE_CHAR = '\'';
	 public static char DOUBLE_QUOTE_CHAR='"';
	 public static char SPACE_CHAR=' ';
	 public static char EQUAL_TO_CHAR='=';
	 public static char PARSING_AND_CHAR='a'; 
	 public static char PARSING_WHERE_CHAR='w';
	 public static char PARSING_I_CHAR='i';
	 public static char PARSING_S_CHAR='s'; 
}
