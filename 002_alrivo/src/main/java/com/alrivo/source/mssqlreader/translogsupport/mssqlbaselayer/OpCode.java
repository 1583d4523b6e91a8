/*
 * Two-letter log operation codes, each with a display name. fromCode looks a code up in a table
 * built once from all constants. The short forms pack the two letters into one number with the
 * first letter as the high byte. toString returns the display name, for example INSERT for Insert.
 */
package com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer;

import java.util.HashMap;
import java.util.Map;

public enum OpCode {
    BeginTransaction("TB","BEGIN"),
    RollbackTransaction("TA","ROLLBACK"),
    CommitTransaction("TC","COMMIT"),
    Insert("IN","INSERT"),
    Update("UP","UPDATE"),
    Delete("DE","DELETE"),
    MarkSavepoint("TM","MARK_SAVEPOINT"),
    InsertCompensation("IC","COMP_INSERT"),
    UpdateCompensation("UC","COMP_UPDATE"),
    DeleteCompensation("DC","COMP_DELETE"),
    BLOBHeader("BH","BLOB"),
    CLOBHeader("CH","CLOB"),
    NCLOBHeader("NH","NCLOB"),
    Continuation("LC","LOB_CONT"),
    UpdateSetBegin("UB","UPDATE_SET_BEGIN"),
    UpdateSetEnd("UE","UPDATE_SET_END"),
    DdlOperation("DD", "DDL"),
    NoOperation("NO", "NO_OPERATION");

    String shortCode;
    String opName;

    private static Map<String,OpCode> map = new HashMap<String ,OpCode >();

    public static OpCode fromCode(String shortCode) {
        OpCode opCode = map.get(shortCode);
        if (opCode == null) {
            throw new IllegalArgumentException("Invalid OpCode shortCode " + shortCode);
        }

        return opCode;
    }

    /**
     * Splits the number into high and low bytes and decodes them as two characters with the
     * platform charset. Example: 18766 / 256 = 73 ('I') and 18766 % 256 = 78 ('N') give "IN",
     * which resolves to Insert.
     */
    public static OpCode fromCodeAsShort(short shortShortCode) {
       byte[] bytes = new byte[2];
         bytes[0] = (byte)(shortShortCode/256);
         bytes[1] = (byte)(shortShortCode%256);
       String shortCode = new String(bytes);
        return fromCode(shortCode);

    }

    /**
     * Inverse of fromCodeAsShort: "IN" gives 73 * 256 + 78 = 18766, and a code that does not
     * encode to exactly two bytes gives 0.
     */
    public int  toCodeAsShort() {
       byte[] bytes = shortCode.getBytes();
        if (bytes.length == 2) {
            return  bytes[0] * 256 + bytes[1];

        }
        return 0;

    }


    static {
        for (OpCode opCode : OpCode.values()) {
            map.put(opCode.shortCode, opCode);
        }
    }

    OpCode(String shortCode, String opName) {
        this.shortCode = shortCode;
        this.opName = opName;
    }

    @Override
    public String toString() {
        return opName;
    }

}
