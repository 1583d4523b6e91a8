/*
 * Table metadata for an MSSql source table: its columns, a flag for include/exclude column
 * filtering, and key column positions. The positions are derived from the columns on first request
 * and then cached. The caches are never reset, so the column list must be final before
 * getKeyColumnIndex or getKeyColumnSet is first called.
 */
package com.alrivo.source.mssqlcommon;

import com.alrivo.source.cdc.common.DatabaseTable;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.meta.MSSqlColumn;

import java.util.ArrayList;
import java.util.HashSet;

public class MSSqlTable extends DatabaseTable {

    ArrayList<MSSqlColumn> columns = new ArrayList<MSSqlColumn>(CDCConstant.WA_SIZE_COLUMNCOUNT);
    boolean hasIncludeExcludeColumns = false;
    /**
     * Null until it is first computed or set; after that it stays fixed.
     */
    int keyColumnIndex[] = null;
    HashSet<Integer> keyColumnIndexSet = new HashSet<Integer>();

    public MSSqlTable(String ownerName, String tabName) {
        super(ownerName, tabName);
    }

    public ArrayList<MSSqlColumn> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<MSSqlColumn> _columns) {
        this.columns = _columns;
    }

    public boolean getHasIncludeExcludeColumns() {
        return this.hasIncludeExcludeColumns;
    }

    public void setIncludeExcludeColumns(boolean has) {
        this.hasIncludeExcludeColumns = has;
    }

    /**
     * Lazily computed; see getColumnOffset for the layout of the array.
     */
    public int[] getKeyColumnIndex() {
        if (this.keyColumnIndex == null)
            this.keyColumnIndex = getColumnOffset(true);
        return this.keyColumnIndex;
    }

    /**
     * Accepted only while nothing is cached yet, so a value computed earlier, or set earlier,
     * wins.
     */
    public void setKeyColumnIndex(int[] keyColumnIndexInput) {
        if (this.keyColumnIndex == null)
            this.keyColumnIndex = keyColumnIndexInput;
    }

    public HashSet<Integer> getKeyColumnSet() {
        // If the table has no key columns, the set stays empty and is rebuilt, again empty, on
        // every call.
        if (!keyColumnIndexSet.isEmpty()) {
            return keyColumnIndexSet;
        }
        int[] keyCol = getKeyColumnIndex();
        for (int itr = 0; itr < keyCol.length; itr++) {
            // A value of -1 marks the unused tail slots, so only real positions enter the set.
            if (keyCol[itr] != -1) {
                keyColumnIndexSet.add(keyCol[itr]);
            }
        }
        return keyColumnIndexSet;
    }

    /**
     * Builds an array as long as the column list, with the matching positions packed at the front
     * and -1 in the rest. For example, with columns [a key, b, c key but excluded, d key] and
     * keyCol true, the result is [0, 3, -1, -1]; with keyCol false, it lists the excluded
     * positions instead.
     */
    private int[] getColumnOffset(boolean keyCol) {
        int size = columns.size();
        int[] indexArray = new int[size];

        for (int itr = 0; itr < size; itr++) {
            indexArray[itr] = -1;
        }
        int indexItr = 0;
        for (int itr = 0; itr < size; itr++) {
            MSSqlColumn col = columns.get(itr);
            if (keyCol) {
                if (col.isKey() && !col.isExcluded()) {
                    indexArray[indexItr++] = itr;
                }
            } else {
                if (col.isExcluded()) {
                    indexArray[indexItr++] = itr;
                }
            }
        }
        return indexArray;
    }


}
