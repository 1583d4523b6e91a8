/*
 * Pairs a column index with its captured value in a record image.
 */
package com.alrivo.cdcProcess;

public class ColumnInfo {
    public int index;
    public Object value;

    public ColumnInfo(int idx, Object val) {
        index = idx;
        value = val;
    }
}
