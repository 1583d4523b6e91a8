package com.alrivo.source.lib.intf;

import com.alrivo.exception.TableFailureException;
import com.alrivo.source.lib.exc.TransactionManagerException;

/**
 * A reader's transaction manager.
 */
public interface ITransactionManager {
	/**
	 * Called when the source is undeployed, to remove what the manager set up in the database.
	 */
	void undeploy() throws TransactionManagerException, TableFailureException;
}
