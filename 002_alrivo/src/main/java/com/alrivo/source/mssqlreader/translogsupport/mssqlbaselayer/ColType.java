/*
 * Maps each one-byte column tag to a value kind, and converts values of that kind to and from
 * big-endian data streams. fromCode resolves a tag through a lookup table that is built once from
 * all constants. isVarType marks the kinds whose payload size comes from the caller; for those,
 * varObjectLength gives the byte count that encodeObject writes and that decodeObject later needs
 * as its length argument. Absent columns decode to the MISSING sentinel while the Null tag decodes
 * to Java null, so the two stay distinguishable.
 */
package com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

enum ColType {
    Missing((byte)0x00),
    Zero((byte)0x01),
    Int16((byte)0x03),
    Int32((byte)0x04),
    Int64((byte)0x05),
    True((byte)0x07),
    False((byte)0x08),
    Array((byte)0x09),
    String((byte)0x0a),
    WString((byte)0x0b),
    EmptyArray((byte)0x0c),
    EmptyString((byte)0x0d),
    EmptyWString((byte)0x0e),
    Null((byte)0xff),
    Lob((byte)0x10)
    ;

    /**
     * The nested class shares the constant's name; its instance MISSING marks an absent or skipped
     * value, so callers can tell it apart from a column that is SQL null.
     */
    static class Missing {} // Just to have a distinct type here
    static Missing MISSING = new Missing();

    /**
     * Checks by type, so any instance of the nested class counts, not only MISSING.
     */
    public static boolean isMissing(Object o) {
        return o instanceof Missing;
    }

    /**
     * The tag byte; 0xff is stored as -1 because Java bytes are signed.
     */
    byte code;

    ColType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Keyed by the boxed tag byte and filled by the static block below, which runs after every
     * constant exists.
     */
    private static Map<Byte, ColType> map = new HashMap<>();

    /**
     * Example: (byte)0x0b yields WString, while a tag with no constant, such as 0x02, throws
     * IllegalArgumentException rather than returning null.
     */
    public static ColType fromCode(byte code) {
        ColType colType = map.get(code);
        if (colType == null) {
            throw new IllegalArgumentException("Invalid ColType code " + code);
        }
        return colType;
    }

    static {
        for (ColType colType : ColType.values()) {
            map.put(colType.code, colType);
        }
    }

    /**
     * Only these four kinds read a payload whose length the caller supplies; the Empty kinds and
     * the fixed-width integers need none.
     */
    public boolean isVarType() {
        switch (this) {
            case Array:
            case String:
            case WString:
            case Lob:
                return true;
            default:
                return false;
        }

    }

    public boolean isLob(){
        switch (this) {
            case Lob:
                return true;
            default:
                return false;
        }

    }

    /**
     * The var kinds allocate a buffer of length bytes, and every other kind ignores length.
     * Integers are read big-endian and boxed as Short, Integer or Long, and Zero yields Integer 0.
     */
    public Object decodeObject(DataInputStream dis, int length, boolean ignoreLob) throws Exception {
        switch (this) {
            case Array: {
                byte[] abytes = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                dis.read(abytes);
                return abytes;
            }
            case String:
            {
                byte[] bytes = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                dis.read(bytes);
                return new String(bytes, StandardCharsets.US_ASCII);
            }
            case WString: {
                byte[] wbytes = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                dis.read(wbytes);
                // With no byte order mark in the input, the UTF-16 decoder assumes big-endian,
                // which matches the mark-stripped bytes that encodeObject writes.
                return new String(wbytes, StandardCharsets.UTF_16);
            }
            case Lob: {
                byte[] wbytes = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                dis.read(wbytes);
                // The bytes are consumed even when LOBs are ignored, so the stream stays
                // positioned at the next value.
                return (ignoreLob == true ? MISSING : new String(wbytes, StandardCharsets.UTF_16));
            }
            case EmptyArray:
                return new byte[0];
            case EmptyString:
                return "";
            case EmptyWString:
                return "";
            case Int16:
                return dis.readShort();
            case Int32:
                return dis.readInt();
            case Int64:
                return dis.readLong();
            case Missing:
                return MISSING;
            case Null:
                return null;
            case True:
                return true;
            case False:
                return false;
            case Zero:
                return 0;
            default:
                throw new RuntimeException("Unknown column type in decoding "
                        + " code " + code+ " length " + length +  " ignoreLob " + ignoreLob);

        }
    }

    /**
     * Writes only the payload, never the tag or a length. Constant kinds write nothing because the
     * tag alone carries their value.
     */
    public void encodeObject(DataOutputStream dos, Object obj) throws Exception {
        switch (this) {
            case Array:
                dos.write((byte[])obj);
                break;
            case String:
                dos.write(((String)obj).getBytes(StandardCharsets.US_ASCII));
                break;
            case WString: {
                // skip the two-byte byte order mark
                byte[] bytes = ((String)obj).getBytes(StandardCharsets.UTF_16);
                // Example: "AB" gives FE FF 00 41 00 42 from getBytes, and writing from offset 2
                // leaves the four bytes 00 41 00 42.
                dos.write(bytes,2,bytes.length-2);
            }
            break;
            case Lob: {
                // Uses the same mark stripping as WString, so a LOB reads back through the UTF-16
                // branch of decodeObject.
                byte[] bytes = ((String)obj).getBytes(StandardCharsets.UTF_16);
                dos.write(bytes,2,bytes.length-2);
            }
            break;
            case Missing:
            case Zero:
            case True:
            case False:
            case EmptyString:
            case EmptyArray:
            case EmptyWString:
            case Null: // FIXME: an empty, non-var type needs to complain here if we try to marshal
                break;
            case Int16:
                // Any Number is accepted and narrowed, so an Integer 70000 written as Int16 keeps
                // only its low 16 bits, 4464.
                dos.writeShort(((Number)obj).shortValue());
                break;
            case Int32:
                dos.writeInt(((Number)obj).intValue());
                break;
            case Int64:
                dos.writeLong(((Number)obj).longValue());
                break;
            default:
                throw new RuntimeException("Unknown column type in decoding code " + code);

        }
    }

    /**
     * Matches what encodeObject writes for the var kinds: one byte per char for ASCII and two per
     * char for UTF-16, so "AB" as WString gives 4. All other kinds give 0.
     */
    public int varObjectLength(Object obj) {
        switch (this) {
            case Array:
                return ((byte[])obj).length;
            case String:
                return ((String)obj).length();
            case WString:
                return ((String)obj).length()*2;
            case Lob:
                return ((String)obj).length()*2;
            default:
                return 0;
        }
    }

}
