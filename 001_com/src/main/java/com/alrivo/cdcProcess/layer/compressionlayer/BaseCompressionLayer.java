/*
 * Declares one operation that turns a CDC record into its compressed form.
 */
package com.alrivo.cdcProcess.layer.compressionlayer;

import com.alrivo.cdcProcess.CDCRecord;

public interface BaseCompressionLayer {
	CDCRecord compress(CDCRecord record);
}
