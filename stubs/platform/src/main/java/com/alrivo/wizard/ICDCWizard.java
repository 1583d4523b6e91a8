/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.wizard;

/**
 * The checks and look-ups a CDC source wizard offers the user interface. Each answer is the JSON
 * of a ValidationResult or a list. agentName names the agent to run the call on; none runs it here.
 */
public interface ICDCWizard {
	enum DBTYPE {
		ORACLE, MSSQL
	}

	String validateConnection(String userName, String password, String url, String agentName);

	String checkPrivileges(String userName, String password, String url, String agentName);

	String getTables(String userName, String password, String url, String fullTableName, String agentName)
			throws Exception;

	String getTableColumns(String userName, String password, String url, String tableNames, String agentName)
			throws Exception;
}
