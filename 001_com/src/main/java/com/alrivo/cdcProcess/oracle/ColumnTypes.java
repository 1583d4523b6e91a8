/*
 * Holds two sets of constants for Oracle column types: type names as uppercase strings and integer
 * type codes. Nothing is computed here; every member is a compile-time constant, so the class
 * serves only as a namespace. The sets don't match one to one: FLOAT and DOUBLE have names but no
 * codes, and URI, SDO_TOPO_GEOMETRY, SDO_GEORASTER and EXPRESSION have codes but no names.
 */
package com.alrivo.cdcProcess.oracle;

public abstract class ColumnTypes {

    /**
     * With a private constructor on an abstract class, no instance can be made. No outside class
     * can extend it, since a subclass constructor must call this one.
     */
    private ColumnTypes() {
    }

    /**
     * The string names use lowercase identifiers and the int codes below use uppercase ones with
     * the same root. Because Java identifiers are case-sensitive, number and NUMBER are separate
     * fields.
     */
    public static final String varchar2 = "VARCHAR2";
    public static final String number = "NUMBER";
    public static final String nvarchar2 = "NVARCHAR2";
    public static final String longType = "LONG";
    public static final String dateType = "DATE";
    public static final String raw = "RAW";
    /**
     * Multi-word names keep their inner spaces, so any comparison against them must not strip or
     * replace those spaces.
     */
    public static final String longRaw = "LONG RAW";
    public static final String rowid = "ROWID";
    public static final String charType = "CHAR";
    public static final String nchar = "NCHAR";
    public static final String binaryFloat = "BINARY_FLOAT";
    public static final String binaryDouble = "BINARY_DOUBLE";
    public static final String floatType = "FLOAT";
    public static final String doubleType = "DOUBLE";
    public static final String nclob = "NCLOB";
    public static final String clobType = "CLOB";
    public static final String blobType = "BLOB";
    public static final String bfile = "BFILE";
    public static final String timestamp = "TIMESTAMP";
    public static final String timestampwithZone = "TIMESTAMP WITH TIME ZONE";
    public static final String timestampwithLocalZone = "TIMESTAMP WITH LOCAL TIME ZONE";
    public static final String intervalYearToMonth = "INTERVAL YEAR TO MONTH";
    public static final String intervalDayToSecond = "INTERVAL DAY TO SECOND";
    public static final String xmlType = "XMLTYPE";
    public static final String urowid = "UROWID";
    public static final String json = "JSON";
    public static final String sdoGeometry = "SDO_GEOMETRY";
    /**
     * The identifier varray holds the text VARYING ARRAY, not VARRAY; the int constant VARRAY
     * below is its code.
     */
    public static final String varray = "VARYING ARRAY";
    public static final String anydata = "ANYDATA";
    public static final String anytype = "ANYTYPE";
    public static final String anydataset = "ANYDATASET";
    public static final String stGeometry = "ST_GEOMETRY";
    public static final String object = "OBJECT";
    public static final String ref = "REF";

    public static final int VARCHAR2 = 1;
    public static final int NUMBER = 2;
    public static final int NVARCHAR2 = 3;
    public static final int LONG = 8;
    public static final int DATE = 12;
    public static final int RAW = 23;
    public static final int LONG_RAW = 24;
    public static final int ROWID = 69;
    public static final int CHAR = 96;
    public static final int NCHAR = 97;
    public static final int BINARY_FLOAT = 100;
    public static final int BINARY_DOUBLE = 101;
    public static final int NCLOB = 111;
    public static final int CLOB = 112;
    public static final int BLOB = 113;
    public static final int BFILE = 114;
    public static final int JSON = 119;
    public static final int TIMESTAMP = 180;
    public static final int TIMESTAMPTZ = 181;
    public static final int INTERVALYM = 182;
    public static final int INTERVALDS = 183;
    public static final int UROWID = 208;
    public static final int TIMESTAMPLTZ = 231;
    public static final int XMLTYPE = 234;
    public static final int SDO_GEOMETRY = 235;
    /**
     * Codes from VARRAY through REF run consecutively from 2003 to 2013, apart from the lower
     * range that ends at 235.
     */
    public static final int VARRAY = 2003;
    public static final int ANYDATA = 2004;
    public static final int ANYTYPE = 2005;
    public static final int ANYDATASET = 2006;
    public static final int URI = 2007;
    public static final int SDO_TOPO_GEOMETRY = 2008;
    public static final int SDO_GEORASTER = 2009;
    public static final int EXPRESSION = 2010;
    public static final int ST_GEOMETRY = 2011;
    public static final int OBJECT =  2012;
    public static final int REF = 2013; 

}
