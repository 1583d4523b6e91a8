package com.alrivo.source.lib.intf;

import com.alrivo.source.lib.exc.TransactionManagerException;

/**
 * A record that carries no change, only the time and log position reached.
 */
public interface INoopRecord {
	void setTimestamp(long timestamp) throws TransactionManagerException;

	void setLSN(byte[] LSN) throws TransactionManagerException;
}
