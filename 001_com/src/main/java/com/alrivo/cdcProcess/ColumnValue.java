/*
 * Pairs a column name with its value, both public and mutable.
 */
package com.alrivo.cdcProcess;

public class ColumnValue {
    public String colName;
    public Object value;

    public ColumnValue(String name, Object val) {
        colName = name;
        value = val;
    }
}
