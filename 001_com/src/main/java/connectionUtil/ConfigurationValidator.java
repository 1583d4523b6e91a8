package connectionUtil;

import com.taldadex.mariaMysqlCommon.Constants;
import com.taldadex.mariaMysqlCommon.MysqlMariaSQL;
import com.taldadex.mariaMysqlCommon.exception.InvalidDatabaseConfigurationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks that a MariaDB (Galera) node of the failover ring keeps a binlog the reader can follow
 * from any node: row-based full-image binlog with a server id, replicated writes logged, and
 * cluster-wide GTIDs.
 */
public class ConfigurationValidator {

	private static final Logger logger = LogManager.getLogger(ConfigurationValidator.class);
	private final Connection connection;

	public ConfigurationValidator(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Every failing variable is named in one message, e.g. "log_bin is OFF (expected ON)", so
	 * InvalidDatabaseConfigurationDetailer can give a hint for each. A variable the server does
	 * not report counts as failing.
	 */
	public void validate() throws SQLException, InvalidDatabaseConfigurationException {
		Map<String, String> variables = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		try (Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(MysqlMariaSQL.MARIADB_GALERA_CONFIG)) {
			while (resultSet.next()) {
				variables.put(resultSet.getString(1), resultSet.getString(2));
			}
		}
		List<String> failures = new ArrayList<String>();
		expect(variables, Constants.log_bin, Constants.log_bin_on, failures);
		expect(variables, Constants.binlog_format, Constants.binlog_format_row, failures);
		expect(variables, Constants.binlog_row_image, Constants.FULL, failures);
		expect(variables, Constants.log_slave_updates, "ON", failures);
		expect(variables, Constants.wsrep_gtid_mode, "ON", failures);

		String serverId = variables.get(Constants.server_id);
		if (serverId == null || !serverId.trim().matches("[1-9][0-9]*")) {
			failures.add(Constants.server_id + " is " + serverId + " (expected a positive number)");
		}
		if (!variables.containsKey(Constants.gtid_binlog_pos)) {
			failures.add(Constants.Gtid + " position (" + Constants.gtid_binlog_pos + ") cannot be found");
		}
		if (!failures.isEmpty()) {
			String message = "Invalid database configuration: " + String.join(", ", failures);
			logger.error(message);
			throw new InvalidDatabaseConfigurationException(message);
		}
	}

	private static void expect(Map<String, String> variables, String name, String expected, List<String> failures) {
		String value = variables.get(name);
		if (value == null || !value.trim().equalsIgnoreCase(expected)) {
			failures.add(name + " is " + value + " (expected " + expected + ")");
		}
	}
}
