/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.wizard;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A wizard call sent over the cluster to the agent that can reach the database. The agent puts the
 * answer in the wizard map under the call's sequence id.
 */
public class CDCWizardRemoteCall implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final AtomicLong sequence = new AtomicLong();

	public enum DatabaseType {
		ORACLE, MSSQL
	}

	private final String senderUUID;
	private final DatabaseType databaseType;
	private final String agentName;
	private final String functionName;
	private final Object[] args;
	private final String sequenceID;

	public CDCWizardRemoteCall(String senderUUID, DatabaseType databaseType, String agentName, String functionName,
			Object... args) {
		this.senderUUID = senderUUID;
		this.databaseType = databaseType;
		this.agentName = agentName;
		this.functionName = functionName;
		this.args = args;
		this.sequenceID = senderUUID + "-" + sequence.incrementAndGet();
	}

	public String getSequenceID() {
		return sequenceID;
	}

	@Override
	public String toString() {
		return "CDCWizardRemoteCall[" + sequenceID + " " + databaseType + " " + agentName + " " + functionName + " "
				+ Arrays.toString(args) + "]";
	}
}
