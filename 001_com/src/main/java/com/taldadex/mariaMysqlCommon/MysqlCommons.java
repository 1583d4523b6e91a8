/*
 * Validates a reader's configuration map and stores the checked values on a shared
 * SetReaderVariables holder. It then resolves the configured include and exclude table patterns
 * against JDBC database metadata into a list of "catalog.table" Identifier names, which it also
 * stores on that holder. getAndCheckProperties must run before buildTableList, because
 * buildTableList reads the table values, the optional database and the connection back from the
 * holder. Separate helpers map each table's column type names to MySQLColumnType codes, compare
 * metadata column counts with event column counts, and reject one setting taken from the
 * connection URL.
 */
package com.taldadex.mariaMysqlCommon;

import static com.taldadex.mariaMysqlCommon.Constants.MYSQL_METADATA;
import static com.taldadex.mariaMysqlCommon.Constants.SCHEMA;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.MetaIdentifier;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;
import com.taldadex.mariaMysqlCommon.exception.ExternalSQLException;
import com.alrivo.common.exc.UnexpectedDDLException;
import com.alrivo.exception.TableFailureException;
import com.alrivo.exception.TableNotFoundException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Its only state is the reader passed to the constructor; validated properties and the resolved
 * table list are written to it, and table resolution reads them back.
 */
public class MysqlCommons {

    private static final Logger logger = LogManager.getLogger(MysqlCommons.class);
    
    /**
     * Shared holder that the setters below fill, and that buildTableList and getTableParts read
     * back, so the order of calls on this object matters.
     */
    private SetReaderVariables reader = null;
    
    public static final String MYSQL_CONNECTION_URL_DELIMITER = "&";
    public static final String DEFAULT_EMPTY_STRING_VALUE ="";
    
    public MysqlCommons(SetReaderVariables reader) {
        this.reader = reader;
    }

	/**
	 * To set the properties
	 */
	public void getAndCheckProperties(Map<String, Object> properties) throws Exception {
		
		// ConnectionURL is required. A missing key and a null value fail with the same message
		// that a blank value gets below.
		if (!properties.containsKey("ConnectionURL") || properties.get("ConnectionURL") == null) {
           throw new IllegalArgumentException(IllegalArgumentExceptionScenarios.MISSING_URL.getErrorMessage());
        }

        // This cast is outside any try block, so a non-String value escapes as a
        // ClassCastException rather than as an IllegalArgumentException.
        String connectionURL = (String) properties.get("ConnectionURL");

        // A value of only spaces, such as "   ", is rejected. Otherwise the trimmed form is what
        // gets stored.
        if (connectionURL.trim().isEmpty()) {
            throw new IllegalArgumentException(IllegalArgumentExceptionScenarios.MISSING_URL.getErrorMessage());
        }
        reader.setConnectionURL(connectionURL.trim());

        // Database is optional but still used when given: getTableParts qualifies every
        // unqualified table name with it. Without it, only "db.table" entries are accepted.
        if (properties.containsKey("Database") && properties.get("Database") != null) {
            final Identifier database = new Identifier((String) properties.get("Database"), MYSQL_METADATA);
            logger.warn("Database property is not supported in Mysql and MariaDB reader, but user is still using it. "
                    + "Database: [ " + database.getName() + " ]");
            if (database.getName().trim().isEmpty()) {
                throw new IllegalArgumentException(IllegalArgumentExceptionScenarios.MISSING_DATABASE_NAME.getErrorMessage());
            }
            reader.setDatabaseName(database);
        }

        try {
            // The length check works on the untrimmed value, so a username of " " passes. The cast
            // inside the condition can throw ClassCastException, which the catch below turns into
            // a format error.
            if (!properties.containsKey("Username") || properties.get("Username") == null
                    || ((String) properties.get("Username")).length() <= 0) {
                String errorMessage = IllegalArgumentExceptionScenarios.MISSING_USERNAME.getErrorMessage();
                logger.error(errorMessage);
                throw new IllegalArgumentException(errorMessage);
            }

            String username = (String) properties.get("Username");

            reader.setUsername(username);
        } catch (ClassCastException e) {
            String errorMessage = IllegalArgumentExceptionScenarios.ERROR_USERNAME.getErrorMessage()
                    + " - Value specified cannot be cast to java.lang.String";
            logger.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        // The password follows the same rules as Username: it must be present, non-null, non-empty
        // and a String.
        try {
            if (!properties.containsKey("Password") || properties.get("Password") == null
                    || ((String) properties.get("Password")).length() <= 0) {
                String errorMessage = IllegalArgumentExceptionScenarios.MISSING_PASSWORD.getErrorMessage();
                logger.error(errorMessage);
                throw new IllegalArgumentException(errorMessage);
            }

            String password = (String) properties.get("Password");
            reader.setPassword(password);
        } catch (ClassCastException e) {
            String errorMessage = IllegalArgumentExceptionScenarios.ERROR_PASSWORD.getErrorMessage()
                    + " - Value specified cannot be cast to java.lang.String";
            logger.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        try {
            String tablesValue = DEFAULT_EMPTY_STRING_VALUE;

            // Tables takes precedence over Table. If Tables is present but empty, Table is used
            // instead, so Tables="" with Table="db.t1" stores "db.t1". When neither has a value,
            // the method throws.
            if (properties.containsKey("Tables") && properties.get("Tables") != null
                    && ((String) properties.get("Tables")).length() > 0) {
                tablesValue = (String) properties.get("Tables");
            } else if (properties.containsKey("Table") && properties.get("Table") != null
                    && ((String) properties.get("Table")).length() > 0) {
                tablesValue = (String) properties.get("Table");
            } else {
                throw new IllegalArgumentException(
                        IllegalArgumentExceptionScenarios.MISSING_TABLE_PROPERTY.getErrorMessage());
            }

            // The stored value is later split on ';' by getInterestedTablesList, so one property
            // can carry several patterns.
            reader.setTablesValue(tablesValue.trim());
            
        } catch (ClassCastException e) {
            String errorMessage = IllegalArgumentExceptionScenarios.ERROR_TABLE_FORMAT.getErrorMessage()
                    + " - Value specified cannot be cast to java.lang.String";
            logger.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        try {
            // ExcludedTables is optional. Any exception here, including a failed String cast, is
            // rethrown as an IllegalArgumentException with the cause's message appended.
            if (properties.containsKey("ExcludedTables") && properties.get("ExcludedTables") != null
                    && ((String) properties.get("ExcludedTables")).length() > 0) {
                String excludedTablesValue = properties.get("ExcludedTables").toString();
                reader.setExcludedTablesValue(excludedTablesValue.trim());
            }
        } catch (Exception e) {
            String errorMessage = IllegalArgumentExceptionScenarios.ERROR_EXCLUDE_TABLE_FORMAT.getErrorMessage() + " - "
                    + e.getMessage();
            logger.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        try {
            if (properties.containsKey("SendBeforeImage") && properties.get("SendBeforeImage") != null) {
                // The value must already be a Boolean object. A String such as "true" fails the
                // cast and is reported as a SendBeforeImage error.
                boolean sendBeforeImage = (boolean) properties.get("SendBeforeImage");
                reader.setBooleanSendBeforeImage(sendBeforeImage);
            }
        } catch (Exception e) {
            String errorMesage = IllegalArgumentExceptionScenarios.ERROR_SENDBEFOREIMAGE.getErrorMessage();
            logger.error(errorMesage);
            throw new IllegalArgumentException(errorMesage);
        }

        // Only "Galera" (in any case) or an empty string is accepted. Any other non-null value,
        // for example "NDB", throws.
        if (properties.containsKey("ClusterSupport") && properties.get("ClusterSupport") != null
                && !properties.get("ClusterSupport").toString().equalsIgnoreCase("Galera")
                && !properties.get("ClusterSupport").toString().isEmpty()) {
            throw new IllegalArgumentException(IllegalArgumentExceptionScenarios.ERROR_MARIADB_GALERA.getErrorMessage());
        }
        
        // StartPosition is stored as its trimmed toString form, with no format check here.
        if (properties.containsKey("StartPosition") && properties.get("StartPosition") != null) {
            String startPosition = properties.get("StartPosition").toString().trim();
            reader.setStartPosition(startPosition);
        }
        
	}

	/**
	 * Exclusions are resolved first so that the include pass can filter against them. The
	 * resulting list replaces the table list on the reader, and the reader must already hold an
	 * open connection.
	 */
	public void buildTableList() throws Exception {

		DatabaseMetaData databaseMetaData = getDatabaseMetadata();
		
		HashMap<Identifier, String> excludeTableNameHash = getExcludedTablesHash(databaseMetaData);

		List<Identifier> interestedTables = getInterestedTablesList(databaseMetaData, excludeTableNameHash);
		
		reader.setTableList(interestedTables);
		
	}

	/**
	 * Wraps the SQLException from reading connection metadata into an ExternalSQLException, after
	 * logging it.
	 */
	private DatabaseMetaData getDatabaseMetadata() throws ExternalSQLException {

		DatabaseMetaData databaseMetaData = null;
		try {
			databaseMetaData = reader.getConnection().getMetaData();
		} catch (SQLException exception) {
			String errorMessage = "Problem in retrieving metadata from database. " + exception;
			logger.error(errorMessage, exception);
			throw new ExternalSQLException(errorMessage, exception);
		}

		return databaseMetaData;
	}

	/**
	 * Returns a map used as a set: the value " " is a placeholder, and the caller only checks
	 * whether a key is present. When no ExcludedTables value was stored, the map is empty.
	 */
	private HashMap<Identifier, String> getExcludedTablesHash(DatabaseMetaData databaseMetaData) throws Exception {

		String excludedTablesValue = reader.getExcludedTablesValues();
		HashMap<Identifier, String> excludedTableNameHash = new HashMap<Identifier, String>();

		TableParts tableParts = null; // To avoid null pointer exception in error string.
		String excludedTable = null;
		
        try {
            if (excludedTablesValue != null) {
                // Each ';'-separated entry is a pattern, so "db.a;db.b%" yields two lookups.
                String[] excludedTables = getTables(excludedTablesValue);

                for (int index = 0; index < excludedTables.length; index++) {
                    excludedTable = excludedTables[index];
                    // A malformed entry makes getTableParts throw an IllegalArgumentException. The
                    // outer catch turns it into a TableFailureException that names the entry.
                    tableParts = getTableParts(excludedTable,
                            IllegalArgumentExceptionScenarios.INVALID_EXCLUDE_TABLE);
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("Trying to fetch excluded table metadata for catalog '"
                                + tableParts.getCatalog() + "' and schema '" + SCHEMA + "' and table pattern '"
                                + tableParts.getTableName() + "'");
                    }

                    // Exclusion matches only objects of type TABLE, while the include pass also
                    // accepts views, aliases and synonyms. The table part is passed as a JDBC
                    // table name pattern, so wildcards such as '%' expand here.
                    try (ResultSet excludeTableResultSet = getExcludedTablesFromDatabaseMetadata(tableParts,
                            databaseMetaData)) {
                        while (excludeTableResultSet.next()) {
                            String databaseName = new MetaIdentifier(excludeTableResultSet.getString(1), MYSQL_METADATA)
                                    .getName();
                            String tableName = new MetaIdentifier(excludeTableResultSet.getString(3), MYSQL_METADATA)
                                    .getName();
                            // Columns 1 and 3 of a JDBC getTables result are the catalog and the
                            // table name. They are joined as "catalog.table", the same form that
                            // getInterestedTablesList builds for its lookup.
                            String fullName = databaseName + "." + tableName;
                            excludedTableNameHash.put(new Identifier(fullName, MYSQL_METADATA), " ");
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure, whether SQL or argument parsing, is reported with the two-part name
            // when parsing succeeded and with the raw entry text otherwise.
            String errorString = " Failure in fetching excluded table metadata from Database for the table "
                    + getTableName(tableParts, excludedTable) + "\n Cause : " + exception.getCause()
                    + ";Message : " + exception.getMessage();
            logger.error(errorString, exception);
            throw new TableFailureException(getTableName(tableParts, excludedTable),
                    new ExternalSQLException(errorString));
        }
        
        if (excludedTableNameHash.size() != 0)
            logger.info("List of Excluded Tables - { " + excludedTableNameHash.keySet().toString() + "}");

        return excludedTableNameHash;
    }

	private List<Identifier> getInterestedTablesList(DatabaseMetaData databaseMetaData,
			HashMap<Identifier, String> excludeTableNameHash) throws Exception {
		List<Identifier> tables = new ArrayList<>();

		// Splits the Tables or Table value stored by getAndCheckProperties; "db.t1;db.t2" gives
		// two patterns resolved one after another.
		String[] interestedTables = getTables(reader.getTablesValue());
		
		TableParts tableParts = null; // To avoid null pointer exception in error string.
		String interestedTable = null;
		
		try {
			for (int index = 0; index < interestedTables.length; index++) {
				interestedTable = interestedTables[index];
				tableParts = getTableParts(interestedTable, IllegalArgumentExceptionScenarios.INVALID_TABLE);

				// Tracks whether this pattern matched anything. A pattern with no matches only
				// logs a warning and does not fail on its own.
				boolean aTableMatched = false;
				if (logger.isDebugEnabled()) {
					logger.debug("Trying to fetch table metadata for catalog '" + tableParts.getCatalog()
							+ "' and schema '" + SCHEMA + "' and table pattern '" + tableParts.getTableName() + "'");
				}

				// The include lookup accepts TABLE, VIEW, ALIAS and SYNONYM objects, unlike the
				// exclusion lookup.
				try (ResultSet interestedTableResultSet = getInterestedTablesFromDatabaseMetadata(tableParts,
						databaseMetaData)) {

					while (interestedTableResultSet.next()) {
						aTableMatched = true;
						
						String databaseName = new Identifier(interestedTableResultSet.getString(1), MYSQL_METADATA).getName();
						String tableName = new Identifier(interestedTableResultSet.getString(3), MYSQL_METADATA).getName();

						String fullName = databaseName + "." + tableName;
						
						// check if interested table is in excluded table list
						boolean isExcluded = excludeTableNameHash.get(new Identifier(fullName, MYSQL_METADATA)) != null ? true : false;

						if (!isExcluded) {
							// The stored name is rebuilt from the RawIdentifier form of each part,
							// joined with ".", rather than from fullName.
							tables.add(new Identifier(
									new RawIdentifier(databaseName, false, MYSQL_METADATA).getName() + "."
									+ new RawIdentifier(tableName, false, MYSQL_METADATA).getName(),	MYSQL_METADATA));

							if (logger.isInfoEnabled()) {
								logger.info("Adding table " + fullName + " to the list of tables to be queried");
							}
						} else {
							if (logger.isInfoEnabled()) {
								logger.info("Table " + fullName + " being excluded as it is in ExcludedTables");
							}
						}
					}

					if (!aTableMatched) {
						logger.warn("No tables matched " + tableParts.getTableTwoPartName());
					}
				}
			}
		} catch (Exception exception) {
			String errorString = " Failure in fetching tables metadata from Database for the table "
					+ getTableName(tableParts, interestedTable) + "\n Cause : " + exception.getCause()
					+ ";Message : " + exception.getMessage();
			logger.error(errorString, exception);
			throw new TableFailureException(getTableName(tableParts, interestedTable), new ExternalSQLException(errorString, exception));
		}
		
		// An empty result fails only when isCDDLEnabled is false. Otherwise the empty list is
		// returned and stored.
		if (tables.size() == 0) {
            String errorMessage = "Found no tables to take change data from";
            logger.warn(errorMessage);
            if (!reader.isCDDLEnabled()) {
                throw new TableNotFoundException(errorMessage);
            }
        }
		
		logger.info("Include table list : " + tables.toString());
        
		return tables;

	}

	/**
	 * Prefers the parsed two-part name for messages and falls back to the raw entry text when
	 * parsing has not produced parts.
	 */
	private String getTableName(TableParts tableParts, String tableName) {
		return tableParts != null ? tableParts.getTableTwoPartName() : tableName;
	}

	/**
	 * Include lookup: the table types requested are TABLE, VIEW, ALIAS and SYNONYM, with the
	 * schema pattern fixed to SCHEMA.
	 */
	private ResultSet getInterestedTablesFromDatabaseMetadata(TableParts tableParts, DatabaseMetaData databaseMetaData)
			throws SQLException {

		ResultSet interestedTableResultSet = databaseMetaData.getTables(tableParts.getCatalog(), SCHEMA,
				tableParts.getTableName(), new String[] { "TABLE", "VIEW", "ALIAS", "SYNONYM" });

		return interestedTableResultSet;
	}

	/**
	 * Exclusion lookup: identical to the include lookup except that only TABLE objects are
	 * requested.
	 */
	private ResultSet getExcludedTablesFromDatabaseMetadata(TableParts tableParts, DatabaseMetaData databaseMetaData)
			throws SQLException {

		ResultSet interestedTableResultSet = databaseMetaData.getTables(tableParts.getCatalog(), SCHEMA,
				tableParts.getTableName(), new String[] { "TABLE" });

		return interestedTableResultSet;
	}

	/**
	 * String.split drops trailing empty strings, so "a;b;" gives two entries. Entries are not
	 * trimmed here; getTableParts trims each one.
	 */
	private String[] getTables(String tablesValue) {
		return tablesValue.split(";");
	}

	/**
	 * "db.t" becomes catalog "db" and table "t". A plain "t" is paired with the Database property,
	 * and throws if none was set. StringTokenizer skips empty tokens, so "db..t" is accepted as
	 * db.t, while "a.b.c" (3 tokens) and ".t" (1 token) throw.
	 */
	private TableParts getTableParts(String table, IllegalArgumentExceptionScenarios illegalArgumentExceptionScenarios) {

		TableParts tableParts = null;

		table = table.trim();

		if (table.contains(".")) {

			StringTokenizer tokenizer = new StringTokenizer(table, ".");

			if (tokenizer.countTokens() != 2) {
				throw new IllegalArgumentException(illegalArgumentExceptionScenarios.getErrorMessage()
						+ " - Expected argument should contain at most 2 dot separated strings. Found '" + table + "'");
			}
			tableParts = new TableParts(tokenizer.nextToken(), tokenizer.nextToken());
		} else {
			Identifier database = reader.getDatabase();

			if (database == null) {
				throw new IllegalArgumentException(illegalArgumentExceptionScenarios.getErrorMessage()
						+ " - Unqualified table name given, but no Database property was included: '" + table + "'");
			}
			tableParts = new TableParts(database, table);

		}

		return tableParts;
	}

	/**
	 * For each "db.t" name, queries JDBC column metadata and maps every column's TYPE_NAME to a
	 * MySQLColumnType, keeping the result-set order. The map key is rebuilt from the TABLE_CAT and
	 * TABLE_NAME that the driver returns.
	 */
	public HashMap<Identifier, List<MySQLColTypeWithNativeType>> getTableToColumnTypes(List<Identifier> tables,
			Connection connection) throws Exception {
		DatabaseMetaData dmd;
		String schemaName;
		Identifier catalogName;
		Identifier keyName;
		ArrayList<MySQLColTypeWithNativeType> tempTypeList;
		HashMap<Identifier, List<MySQLColTypeWithNativeType>> result = new HashMap<Identifier, List<MySQLColTypeWithNativeType>>();
		try {
			// Any failure to obtain metadata is logged and rethrown as an ExternalSQLException.
			dmd = connection.getMetaData();
		} catch (Exception e1) {
			String errorMessage = "Problem in retrieving metadata from database. " + e1;
			logger.error(errorMessage, e1);
			throw new ExternalSQLException(errorMessage, e1);
		}
		for (int i = 0; i < tables.size(); i++) {
			catalogName = null;
			schemaName = null;
			keyName = null;
			tempTypeList = new ArrayList<MySQLColTypeWithNativeType>();
			Identifier tableName;
			Identifier fullTableName = tables.get(i);
			// A name with a dot is split into catalog and table. A name without one is queried
			// with a null catalog, which JDBC treats as not narrowing the search by catalog.
			if (fullTableName.getName().contains(".")) {

				StringTokenizer tokenizer = new StringTokenizer(fullTableName.getName(), ".");
				// This check runs outside the per-table try block, so a name with more than two
				// parts escapes as an IllegalArgumentException, not a TableFailureException.
				if (tokenizer.countTokens() != 2) {
					String errorMessage = IllegalArgumentExceptionScenarios.ERROR_TABLE_NAME.getErrorMessage()
							+ fullTableName;
					logger.error(errorMessage);
					throw new IllegalArgumentException(errorMessage);
				}
				catalogName = new NormalIdentifier(tokenizer.nextToken(), MYSQL_METADATA);
				tableName = new Identifier(tokenizer.nextToken(), MYSQL_METADATA);
			} else {
				catalogName = null;
				tableName = tables.get(i);
			}
			 
			try (ResultSet rs = dmd.getColumns(catalogName != null ? catalogName.getName() : null, schemaName,
					new MetaIdentifier(tableName).getName(), null);) {
				while (rs.next()) {
					// The key is recomputed on every row, and the value from the last row is kept.
					// When getColumns returns no rows, keyName stays null and the empty list is
					// stored under a null key.
					keyName = new Identifier(
							new RawIdentifier(rs.getString("TABLE_CAT"), false, MYSQL_METADATA) + "."
							+ new RawIdentifier(rs.getString("TABLE_NAME"), false, MYSQL_METADATA),
							MYSQL_METADATA);
					String typeName = rs.getString("TYPE_NAME");
					tempTypeList.add(new MySQLColTypeWithNativeType(typeName, TextToMySQLColumnType(typeName)));
				}
			} catch (Exception e) {
				String errorMessage = "Failed to get column list of " + fullTableName + " " + e;
				logger.error(errorMessage, e);
				// Column lookup failures are tied to the table being processed through
				// TableFailureException.
				throw new TableFailureException(fullTableName.getName(), new ExternalSQLException(errorMessage, e));
			}
			logger.info("Table {} is populated with this no. of columns {} with these types {}", keyName,
					tempTypeList.size(), tempTypeList.toString());
			result.put(keyName, tempTypeList);
		}
		return result;
	}

	/**
	 * Matches the type name exactly and case-sensitively; getMySQLColTypeFromText upper-cases
	 * before calling. Synonyms share a code: INT and INTEGER, DECIMAL and NUMERIC, REAL and FLOAT.
	 * A null argument makes the String switch throw NullPointerException.
	 */
	MySQLColumnType TextToMySQLColumnType(String t) {
		MySQLColumnType typeCode;

		switch (t) {
		case "CHAR":
			typeCode = MySQLColumnType.MYSQL_CHAR;
			break;
		case "VARCHAR":
			typeCode = MySQLColumnType.MYSQL_VARCHAR;
			break;
		case "TINYINT":
			typeCode = MySQLColumnType.MYSQL_TINYINT;
			break;
		case "SMALLINT":
			typeCode = MySQLColumnType.MYSQL_SMALLINT;
			break;
		case "MEDIUMINT":
			typeCode = MySQLColumnType.MYSQL_MEDIUMINT;
			break;
		case "INT":
			typeCode = MySQLColumnType.MYSQL_INTEGER;
			break;
		case "INTEGER":
			typeCode = MySQLColumnType.MYSQL_INTEGER;
			break;
		case "BIGINT":
			typeCode = MySQLColumnType.MYSQL_BIGINT;
			break;
		// Names with an " UNSIGNED" suffix map to separate unsigned codes, so "INT UNSIGNED" and
		// "INT" give different results.
		case "TINYINT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_TINYINT_UNSIGNED;
			break;
		case "SMALLINT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_SMALLINT_UNSIGNED;
			break;
		case "MEDIUMINT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_MEDIUMINT_UNSIGNED;
			break;
		case "INT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_INTEGER_UNSIGNED;
			break;
		case "INTEGER UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_INTEGER_UNSIGNED;
			break;
		case "BIGINT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_BIGINT_UNSIGNED;
			break;
		case "DECIMAL":
			typeCode = MySQLColumnType.MYSQL_DECIMAL;
			break;
		case "NUMERIC":
			typeCode = MySQLColumnType.MYSQL_DECIMAL;
			break;
		case "DECIMAL UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_DECIMAL_UNSIGNED;
			break;
		case "NUMERIC UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_DECIMAL_UNSIGNED;
			break;
		case "REAL":
			typeCode = MySQLColumnType.MYSQL_FLOAT;
			break;
		case "FLOAT":
			typeCode = MySQLColumnType.MYSQL_FLOAT;
			break;
		case "DOUBLE":
			typeCode = MySQLColumnType.MYSQL_DOUBLE;
			break;
		case "REAL UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_FLOAT_UNSIGNED;
			break;
		case "FLOAT UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_FLOAT_UNSIGNED;
			break;
		case "DOUBLE UNSIGNED":
			typeCode = MySQLColumnType.MYSQL_DOUBLE_UNSIGNED;
			break;
		case "DATE":
			typeCode = MySQLColumnType.MYSQL_DATE;
			break;
		case "TIME":
			typeCode = MySQLColumnType.MYSQL_TIME;
			break;
		case "TIMESTAMP":
			typeCode = MySQLColumnType.MYSQL_TIMESTAMP;
			break;
		case "DATETIME":
			typeCode = MySQLColumnType.MYSQL_DATETIME;
			break;
		case "YEAR":
			typeCode = MySQLColumnType.MYSQL_YEAR;
			break;
		case "TINYBLOB":
			typeCode = MySQLColumnType.MYSQL_TINYBLOB;
			break;
		case "BLOB":
			typeCode = MySQLColumnType.MYSQL_BLOB;
			break;
		case "MEDIUMBLOB":
			typeCode = MySQLColumnType.MYSQL_MEDIUMBLOB;
			break;
		case "LONGBLOB":
			typeCode = MySQLColumnType.MYSQL_LONGBLOB;
			break;
		case "TINYTEXT":
			typeCode = MySQLColumnType.MYSQL_TINYTEXT;
			break;
		case "TEXT":
			typeCode = MySQLColumnType.MYSQL_TEXT;
			break;
		case "MEDIUMTEXT":
			typeCode = MySQLColumnType.MYSQL_MEDIUMTEXT;
			break;
		case "LONGTEXT":
			typeCode = MySQLColumnType.MYSQL_LONGTEXT;
			break;
		case "BINARY":
			typeCode = MySQLColumnType.MYSQL_BINARY;
			break;
		case "VARBINARY":
			typeCode = MySQLColumnType.MYSQL_VARBINARY;
			break;
		case "BIT":
			typeCode = MySQLColumnType.MYSQL_BIT;
			break;
		case "ENUM":
			typeCode = MySQLColumnType.MYSQL_ENUM;
			break;
		case "SET":
			typeCode = MySQLColumnType.MYSQL_SET;
			break;
		case "JSON":
			typeCode = MySQLColumnType.MYSQL_JSON;
			break;
		// Any name not listed, such as "GEOMETRY" or a lower-case "int", falls back to
		// MYSQL_UNKNOWN rather than failing.
		default:
			typeCode = MySQLColumnType.MYSQL_UNKNOWN;
			break;
		}

		return typeCode;
	}

	/**
	 * Only the column counts are compared, so metadata with 5 columns against an event with 6
	 * throws an UnexpectedDDLException. A change that keeps the count passes.
	 */
	public void verifyDDLChange(String tableName, int metaColumncount, int eventColumncount, String binlogName,
			Long binlogPosition, String event) throws Exception {

		if (metaColumncount != eventColumncount) {
			String errorMessage = "Could not proceed with further processing, since the Table structure of {"
					+ tableName + "} has been modified. Metadata Structure : No.of.Columns : { " + metaColumncount
					+ " } ; Event Structure : No.of.Columns { " + eventColumncount + " } ; BinLog FileName "
					+ binlogName + " BinLog Position " + binlogPosition + " Failed Operation : " + event + " ;";
			// The full message, including the binlog file, position and both counts, goes into the
			// exception; the log line carries only the event.
			logger.error("Failed Operation : " + event);
			throw new UnexpectedDDLException(errorMessage);
		}

	}

	public MySQLColumnType getMySQLColTypeFromText(String type) {
		// Upper-casing first lets "varchar" map to MYSQL_VARCHAR, which the case-sensitive switch
		// would otherwise send to MYSQL_UNKNOWN.
		return TextToMySQLColumnType(type.toUpperCase());
	}
	
	public void validateConfigurationPropertiesInUrl(Map<String, Object> configurationPropertiesInURL) {
        
        // Only the exact key "ZeroDateTimeBehavior" is examined. Its value must be a String, and
        // trim() needs it to be non-null.
        if(configurationPropertiesInURL.containsKey("ZeroDateTimeBehavior")) {
            
            String zeroDateTimeBehaviorValue = (String) configurationPropertiesInURL.get("ZeroDateTimeBehavior");
            
            // "ROUND", " round " and any other casing or padding are rejected. Every other value
            // passes unchanged.
            if("ROUND".equalsIgnoreCase(zeroDateTimeBehaviorValue.trim())) {
                
                throw new IllegalArgumentException(IllegalArgumentExceptionScenarios.ZERO_DATETIME_BEHAVIOR_ROUND_NOT_SUPPORTED.getErrorMessage());
                
            }
            
        }
        
    }

}
