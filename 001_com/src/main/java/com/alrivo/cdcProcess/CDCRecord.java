/*
 * Holds one captured change: its metadata, operation and table names, SQL text, identifier, before
 * and after column images, the event and position it came from, and a DDL type descriptor. All
 * fields are public and filled by callers; the class itself only builds the metadata map and
 * renders text for logging.
 */
package com.alrivo.cdcProcess;

import com.taldadex.Identifier.Identifier;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.SourcePosition;

import java.util.TreeMap;

public class CDCRecord {
    protected static final String DOT = ".";
    public TreeMap<String, Object> metadata;
    public Object logSequenceNumber;
    public String operationName;
    public String operationType;
    public String tableName;
    public String ownerName;
    public String sqlText;
    public Identifier fullyQualifiedIdentifier;
    public boolean isPkUpdate;
    public Table tableRef;
    /**
     * Indexed by array position; entries may be null, as toStringDetails expects.
     */
    public ColumnInfo[] afterColumnValues;
    public ColumnInfo[] beforeColumnValues;

    public WAEvent event;
    public SourcePosition eventPosition;

    public TypeInfo ddltypeInfo;

    public CDCRecord() {
        // Case-insensitive keys, so "txnid" and "TxnID" reach the same entry, which toString
        // reads.
        metadata = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Metadata must not be null here, unlike in toStringDetails, which checks it.
     */
    public String toString() {
        return "Operation {" + operationName + "} TxnID {" + metadata.get("TxnID") + "} SQLText {" + sqlText + "}";
    }

    public String toStringDetails() {
        // Output is one block: metadata on one line, then a line per after-image column, then a
        // line per before-image column, each section replaced by "Empty" when its array is null.
        StringBuilder strbuilder = new StringBuilder();
        strbuilder.append("{");
        strbuilder.append(System.lineSeparator());
        if (metadata != null) {
            strbuilder.append(" MetaData : " + metadata.toString());
        }
        strbuilder.append(System.lineSeparator());

        if (afterColumnValues != null) {
            strbuilder.append(" Data : ");
            strbuilder.append(System.lineSeparator());

            ColumnInfo[] afterImage = afterColumnValues;
            for (int itr = 0; itr < afterImage.length; itr++) {
                // Null entries are reported by array position; present ones by their own index
                // field, which can differ from the position.
                if (afterImage[itr] == null) {
                    strbuilder.append(" Column position: ");
                    strbuilder.append(itr);
                    strbuilder.append(" is null");
                    strbuilder.append(System.lineSeparator());
                } else {
                    strbuilder.append(" Column index :" + afterImage[itr].index);
                    if (afterImage[itr].value != null) {
                        // Length is that of the value's toString form, e.g. an Integer 42 gives
                        // length 2.
                        strbuilder.append(" Column value Length : " + afterImage[itr].value.toString().length());
                        strbuilder.append(" Column value : " + afterImage[itr].value.toString());
                    } else {
                        strbuilder.append(" Column value : null");
                    }
                    strbuilder.append(System.lineSeparator());

                }
            }
        } else {
            strbuilder.append(" Data : Empty");
        }
        strbuilder.append(System.lineSeparator());
        if (beforeColumnValues != null) {
            strbuilder.append(" Before : ");
            strbuilder.append(System.lineSeparator());

            // Same rendering as the after image, except the label "Column index : " carries a
            // space before the colon.
            ColumnInfo[] beforeImage = beforeColumnValues;
            for (int itr = 0; itr < beforeImage.length; itr++) {
                if (beforeImage[itr] == null) {
                    strbuilder.append(" Column position: ");
                    strbuilder.append(itr);
                    strbuilder.append(" is null");
                    strbuilder.append(System.lineSeparator());
                } else {
                    strbuilder.append(" Column index : " + beforeImage[itr].index);
                    if (beforeImage[itr].value != null) {
                        strbuilder.append(" Column value Length : " + beforeImage[itr].value.toString().length());
                        strbuilder.append(" Column value : " + beforeImage[itr].value.toString());
                    } else {
                        strbuilder.append(" Column value : null");
                    }
                    strbuilder.append(System.lineSeparator());
                }
            }
        } else {
            strbuilder.append(" Before : Empty");
        }
        strbuilder.append(System.lineSeparator());
        strbuilder.append("}");
        strbuilder.append(System.lineSeparator());
        return strbuilder.toString();

    }
}
