/*
 * Mutable holder for one column's after-image and before-image values: a start offset, a length,
 * whether a value was present and whether it was quoted, starting at zero, false and quoted.
 */
package com.alrivo.cdcProcess.oracle;

public class RedoDataOffsets {
	public int colOffsetAfter;
	public int colLengthAfter;
	public boolean colHasDataAfter;
	public boolean colHasQuotesAfter;
	public int colOffsetBefore;
	public int colLengthBefore;
	public boolean colHasDataBefore;
	public boolean colHasQuotesBefore;

	public RedoDataOffsets() {
		colOffsetAfter = 0;
		colLengthAfter = 0;
		colHasDataAfter = false;

        // by default should be treated as string
		colHasQuotesAfter = true;
		colOffsetBefore = 0;
		colLengthBefore = 0;
		colHasDataBefore = false;
		colHasQuotesBefore = true;
	}
}
