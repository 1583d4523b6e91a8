/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.wizard;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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

	/**
	 * The wizard classes of each database type, which the agent runs a call's function on: the
	 * first that has the function (MSJetWizard sends MSSQL calls too, for its backup check).
	 */
	private static final Map<DatabaseType, List<String>> WIZARDS = Map.of(DatabaseType.ORACLE, List.of("com.taldadex.oraclereader.OracleCDCWizard"),
			DatabaseType.MSSQL, List.of("com.alrivo.source.mssqlwizard.MSSqlWizard", "com.alrivo.source.mssqlwizard.MSJetWizard"));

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

	/**
	 * Runs the call as the agent does: the named function of a new wizard of the call's database
	 * type, with the call's arguments, whose last one, the agent name, is null, so the wizard runs
	 * it itself. A function the agent cannot run gives a failed result.
	 */
	public String runOnAgent() {
		try {
			for (String wizard : WIZARDS.get(databaseType))
				for (Method method : Class.forName(wizard).getMethods())
					if (method.getName().equals(functionName) && method.getParameterCount() == args.length)
						return (String) method.invoke(Class.forName(wizard).getConstructor().newInstance(), args);
			throw new NoSuchMethodException(functionName);
		} catch (Exception e) {
			return new ValidationResult(false, "Agent could not run " + functionName + ": " + e).toJson();
		}
	}

	@Override
	public String toString() {
		return "CDCWizardRemoteCall[" + sequenceID + " " + databaseType + " " + agentName + " " + functionName + " "
				+ Arrays.toString(args) + "]";
	}
}
