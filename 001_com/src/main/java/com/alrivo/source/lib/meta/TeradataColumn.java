/*
 * Translates Teradata type names into the inherited numeric code and name fields and back, and
 * chooses an internal column type for a name. setDataTypeName and setDataType each set both
 * fields, so whichever runs last decides them. setInternalColumnType reads only its argument,
 * never those fields, so the caller passes the name again.
 */
package com.alrivo.source.lib.meta;

public class TeradataColumn extends DatabaseColumn
{
    /**
     * Codes run from 1 to 14 in the listed order. For example, "SMALLINT" gives 12.
     */
    @Override
    public void setDataTypeName(String dataTypeNameStr)
    {
        this.dataTypeName = dataTypeNameStr;
        // A String switch matches exact, case-sensitive text, so "varchar" falls to the default. A
        // null name throws NullPointerException, after dataTypeName has already been set to null.
        switch ( dataTypeName )
        {
            case "CHAR":
                typeCode = 1;
                break;
            case "VARCHAR":
                typeCode = 2;
                break;
            case "CLOB":
                typeCode = 3;
                break;
            case "BYTE":
                typeCode = 4;
                break;
            case "VARBYTE":
                typeCode = 5;
                break;
            case "BLOB":
                typeCode = 6;
                break;
            case "INTEGER":
                typeCode = 7;
                break;
            case "NUMBER":
                typeCode = 8;
                break;
            // Aliases share a code, so the original spelling survives only in dataTypeName.
            // Passing the code back through setDataType yields the first alias: "NUMERIC" becomes
            // 9, which becomes "DECIMAL".
            case "DECIMAL": case "NUMERIC":
                typeCode = 9;
                break;
            case "FLOAT": case "REAL": case "DOUBLE PRECISION":
                typeCode = 10;
                break;
            case "BYTEINT":
                typeCode = 11;
                break;
            case "SMALLINT":
                typeCode = 12;
                break;
            case "DATE":
                typeCode = 13;
                break;
            case "TIMESTAMP":
                typeCode = 14;
                break;
            // An unmatched name keeps its own text in dataTypeName but gets code 0, which
            // setDataType would turn into "UNKNOWN".
            default:
                typeCode = 0;
        }
    }
    /**
     * Reverse of setDataTypeName. Codes 1 to 14 give one canonical name each, and any other value,
     * including 0 and negatives, gives "UNKNOWN" while the code itself is kept as passed.
     */
    public void setDataType(int dataType)
    {
        this.typeCode = dataType;
        switch ( typeCode )
        {
            case 1:
                this.dataTypeName = "CHAR";
                break;
            case 2:
                this.dataTypeName = "VARCHAR";
                break;
            case 3:
                this.dataTypeName = "CLOB";
                break;
            case 4:
                this.dataTypeName = "BYTE";
                break;
            case 5:
                this.dataTypeName = "VARBYTE";
                break;
            case 6:
                this.dataTypeName = "BLOB";
                break;
            case 7:
                this.dataTypeName = "INTEGER";
                break;
            case 8:
                this.dataTypeName = "NUMBER";
                break;
            case 9:
                this.dataTypeName = "DECIMAL";
                break;
            case 10:
                this.dataTypeName = "FLOAT";
                break;
            case 11:
                this.dataTypeName = "BYTEINT";
                break;
            case 12:
                this.dataTypeName = "SMALLINT";
                break;
            case 13:
                this.dataTypeName = "DATE";
                break;
            case 14:
                this.dataTypeName = "TIMESTAMP";
                break;
            default:
                this.dataTypeName = "UNKNOWN";

        }
    }
    /**
     * Several Teradata names collapse onto one internal type. CHAR and VARCHAR become strings, and
     * INTEGER, NUMBER, BYTEINT and SMALLINT all become integers. Any name not listed here, FLOAT,
     * REAL and DOUBLE PRECISION included, gets WA_UNSUPPORTED.
     */
    @Override
    public void setInternalColumnType(String dataTypeNameStr)
    {
        switch ( dataTypeNameStr )
        {
            case "CHAR": case "VARCHAR":
                internalType = com.alrivo.source.lib.type.columntype.WA_STRING;
                break;
            case "CLOB":
                internalType = com.alrivo.source.lib.type.columntype.WA_CLOB;
                break;
            case "BLOB":
                internalType = com.alrivo.source.lib.type.columntype.WA_BLOB;
                break;
            case "BYTE": case "VARBYTE":
                internalType = com.alrivo.source.lib.type.columntype.WA_BYTE;
                break;
            case "INTEGER": case "NUMBER":
                internalType = com.alrivo.source.lib.type.columntype.WA_INTEGER;
                break;
            // Exact numeric types are carried as the internal floating type, not as integers.
            case "DECIMAL": case "NUMERIC":
                internalType = com.alrivo.source.lib.type.columntype.WA_FLOAT;
                break;
            case "BYTEINT":
                internalType = com.alrivo.source.lib.type.columntype.WA_INTEGER;
                break;
            case "SMALLINT":
                internalType = com.alrivo.source.lib.type.columntype.WA_INTEGER;
                break;
            case "DATE":
                internalType = com.alrivo.source.lib.type.columntype.WA_DATE;
                break;
            case "TIMESTAMP":
                internalType = com.alrivo.source.lib.type.columntype.WA_DATETIME;
                break;
            default:
                internalType = com.alrivo.source.lib.type.columntype.WA_UNSUPPORTED;
        }
    }

    // Returns a fresh, empty column of the same type; no attributes are copied
    @Override
    public Column clone()
    {
        return new TeradataColumn();
    }
}
