/*
 * Lists the two transaction cache kinds, Memory and Disk.
 */
package com.alrivo.cdcProcess;

public enum TxnCacheType {
	Memory, Disk
}
