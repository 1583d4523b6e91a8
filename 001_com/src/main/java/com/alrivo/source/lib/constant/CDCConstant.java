/*
 * Holds the configuration keys, default values, size limits, type codes and text markers shared by
 * change-data-capture readers, together with one mapping and two formatters. The WA_ integer type
 * codes feed getCorrespondingClassForCDCType, which turns a code into a fully qualified Java class
 * name; its dtenum argument matters only for datetime and time codes. Many keys come with typed
 * defaults and a _STRING twin holding the same default as text, and several names hold identical
 * key text. Fields declared static but not final, such as the WA_SIZE_ values, MIN_WAIT_TIME,
 * ACTOR_NAME and both formatters, are shared mutable state for every class that reads them.
 */
package com.alrivo.source.lib.constant;

import com.alrivo.source.lib.type.dtenum;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;

public class CDCConstant extends Constant {

	/**
	 * Unlike most members here, these sizes are not final, so any caller can reassign them and
	 * every later reader in the same class loader sees the new value.
	 */
	public static int WA_SIZE_ERROR_BUFFER = 3000;
    public static int WA_SIZE_DBNAME = 256;
    public static int WA_SIZE_USERNAME = 256;
    public static int WA_SIZE_PASSWORD = 256;
    public static int WA_SIZE_TABLENAME = 128;
    public static int WA_SIZE_SCHEMANAME = 256;
    public static int WA_SIZE_COMMON = 256;
    public static int WA_SIZE_TABLELIST = 2048;
    public static int WA_SIZE_LSN = 128;
    public static int WA_SIZE_TIMESTAMP = 8;
    public static int WA_SIZE_COLUMNCOUNT = 2048;
    public static int WA_SIZE_ROWDATA = 65536;
    public static int WA_MESSAGE_BUFFER = 262144;
    /**
     * Bound to INTEGER_SIZE, which is inherited from the superclass Constant; the trailing comment
     * states that the value is a count of bytes.
     */
    public static final int PB_RECORD_SIZE_LENGTH = INTEGER_SIZE; //byte size

    /**
     * Type codes run from 0 to 25 without gaps. getCorrespondingClassForCDCType has a case for
     * each of them and throws for any other int, so a new code needs a matching case there or
     * lookups for it fail at run time.
     */
    public static final int WA_UNSUPPORTED = 0;
    public static final int WA_BYTE = 1;
    public static final int WA_SIGNED_BYTE = 2;
    public static final int WA_SHORT = 3;
    public static final int WA_SIGNED_SHORT = 4;
    public static final int WA_INTEGER = 5;
    public static final int WA_SIGNED_INTEGER = 6;
    public static final int WA_LONG = 7;
    public static final int WA_SIGNED_LONG = 8;
    public static final int WA_FLOAT = 9;
    public static final int WA_DOUBLE = 10;
    public static final int WA_STRING = 11;
    public static final int WA_UTF16_STRING = 12;
    public static final int WA_BINARY = 13;
    public static final int WA_DATETIME = 14;
    public static final int WA_DATE = 15;
    public static final int WA_BLOB = 16;
    public static final int WA_CLOB = 17;
    public static final int WA_UTF16_CLOB = 18;
    public static final int WA_JSON = 19;
    public static final int WA_VARRAY = 20;
    public static final int WA_BIGINTEGER = 21;
    public static final int WA_TIME = 22;
    public static final int WA_BIT = 23;
	/**
	 * These two codes map to java.time classes, while WA_DATETIME, WA_DATE and WA_TIME map to Joda
	 * or String types.
	 */
	public static final int WA_JAVA_DATETIME = 24;
	public static final int WA_JAVA_ZONED_DATETIME = 25;
    
    /**
     * MIN_WAIT_TIME is mutable but MAX_WAIT_TIME is final, so a reassignment of the minimum is not
     * checked against the maximum here.
     */
    public static int MIN_WAIT_TIME = 1000;
    public static final int MAX_WAIT_TIME = 30720;
    
    /**
     * These three identity strings are not final, so they can be overwritten process-wide by any
     * caller.
     */
    public static String ACTOR_NAME = "READER";
    public static String ACTOR_UID = "23434324";
    public static String DRIVER_TYPE = "CDCREADER";
    
    public static final int MAX_CONNECTION_ATTEMPT = 10;
    public static final int RESPONSE_WAIT_TIME = 20;
    public static final long CONNECTION_WAIT_TIME = 50;

    /**
     * Each static final String set from a literal is a compile-time constant, which Java inlines
     * into the classes that use it. Changing its text therefore needs those classes recompiled
     * too, or they keep the old value.
     */
    public static final String ORACLE_DBNAME = "oracle";
    public static final String TABLE_NAME_SEPARATOR = ".";
    /**
     * TABLES and EXCLUDED_TABLES hold the same text as tables and excludedTables below, so lookups
     * through either name match. TABLES_SEPERATOR is the character between entries in such a list.
     */
    public static final String TABLES = "Tables";
    public static final String EXCLUDED_TABLES = "ExcludedTables";
    public static final String TABLES_SEPERATOR = ";";
	public static final String BI_DIR_MARKER_TABLE = "BiDirectionalMarkerTable";
	public static final String ORACLE_ALM = "OracleALM";
	public static final String ORACLE_CLASSIC = "OracleClassic";
	public static final String RESTART_AFTER_QUIESCE = "RestartAfterQuiesce";
	
	public static final String CDDL_ACTION = "CDDLAction";

	public static final String FILTER_TRANSACTION_BOUNDARIES = "FilterTransactionBoundaries";
	/**
	 * Each boolean default here has a _STRING twin with the same value written as text; changing
	 * one without the other makes typed and text-based defaults disagree.
	 */
	public static final String IS_FILTERTXNBOUNDARYVALUE_LOCALLY_ALTERED = "Is_FilterTxnBoundaryValue_Locally_Altered";
    public static final boolean FILTER_TRANSACTION_BOUNDARIES_DEFAULT_VALUE = true;
    public static final String FILTER_TRANSACTION_BOUNDARIES_DEFAULT_VALUE_STRING = "true";
    
    public static final boolean COMMITTED_TXN_DEFAULT_VALUE = true;
    public static final String COMMITTED_TXN_DEFAULT_VALUE_STRING = "true";
	
	public static final boolean INTEGRATEDSECURITY_DEFAULT_VALUE = false;
    public static final String INTEGRATEDSECURITY_DEFAULT_VALUE_STRING = "false";

    /**
     * CONNECTION_TYPE names the key, and the two short codes after it are its possible values.
     */
    public static final String CONNECTION_TYPE = "ConnectionType";
    public static final String CONNECTION_TYPE_MDR_FETCH = "MD";
    public static final String CONNECTION_TYPE_LGMNR = "LG";
    public static final String PROPAGATION_DELAY_DEFAULT = "5";

    /**
     * The reference is final but the list is not, so an add or remove by any caller changes it for
     * every user. The operation names are taken from com.alrivo.common.constants.Constant, written
     * in full because a plain Constant here resolves to this class's own superclass in the same
     * package. The instance-initializer block runs once when the anonymous ArrayList subclass is
     * built and fills it in insert, update, delete order. serialVersionUID is declared because
     * that subclass inherits Serializable.
     */
    public static final ArrayList<String> DML_OPERATIONS_LIST = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add(com.alrivo.common.constants.Constant.INSERT_OPERATION);
            add(com.alrivo.common.constants.Constant.UPDATE_OPERATION);
            add(com.alrivo.common.constants.Constant.DELETE_OPERATION);
        }
    };

	/**
	 * The lower-camel names below hold the exact key text, which often differs from the field
	 * name, for example fetchSize is "FetchSize".
	 */
	public static final String username = "Username";
	public static final String password = "Password";
	public static final String connectionURL = "ConnectionURL";
	public static final String connectionRetryPolicy = "connectionRetryPolicy";
	public static final String connectionRetryTimeout = "connectionRetryTimeout";
	public static final String connectionRetryMaxRetries = "connectionRetryMaxRetries";
	public static final String connectionRetryInterval = "connectionRetryInterval";
	public static final String fetchSize = "FetchSize";
	public static final String queueSize = "QueueSize";
	public static final String tables = "Tables";
	public static final String TABLES_WILDCARD = "TablesWildcard";
	public static final String TABLES_EXTENDED_PROPERTY = "TABLESEXTENDEDPROPERTY";
	public static final String excludedTables = "ExcludedTables";
	/**
	 * excludedTables and excludeTables differ by one letter and hold different key texts, so they
	 * are two separate keys.
	 */
	public static final String excludeTables = "ExcludeTables";
	public static final String ISESSION = "ISESSION";
	public static final String startSCN = "StartSCN";
	public static final String startTimestamp = "StartTimestamp";
	public static final String endSCN = "EndSCN";
	public static final String replaceInvalidDate = "ReplaceInvalidDate";
	public static final String sleepDuration = "SleepDuration";
	public static final String sendBeforeImage = "SendBeforeImage";
	public static final String compression = "Compression";
	public static final String populateSqlRedo = "PopulateSQLRedo";

	public static final String CONNECTION_OBJECT = "Connection";
	public static final String COMPONENT_UUID = "ComponentUUID";
	public static final String META_PROVIDER = "MetaProvider";
	
	public static final String LOGMINER_OPTIONS = "LogMinerOptions";

	public static final String RETURNDATETIMEAS = "_h_ReturnDateTimeAs";
	public static final String IGNORETHREAD0 = "_h_IgnoreThread0";
	public static final String DISCARD_TXNID_QUEUESIZE = "_h_DiscardTxnIDQueueSize";
	public static final String RETURNBINARYAS = "_h_ReturnBinaryAs";
	public static final String DATETIME = "DateTime"; 
	public static final String ZONEDDATETIME = "ZonedDateTime";
	public static final String COMMITTED_TXN = "CommittedTransactions";
	public static final String INTEGRATEDSECURITY = "IntegratedSecurity";
	public static final String sourceUUID = "sourceUUID";
	public static final String UUID = "UUID";
	public static final String SSL_CONFIG = "SSLConfig";
	/**
	 * The field name and the key text differ: QUERY_LIMIT holds "_h_AddFileLimit" and FILE_LIMIT
	 * holds "_h_LogFilesLimit".
	 */
	public static final String QUERY_LIMIT = "_h_AddFileLimit";
	public static final String FILE_LIMIT = "_h_LogFilesLimit";
	public static final String DATABASE_ROLE = "DatabaseRole";
	public static final String ARCHIVE_LOG_EXCLUSIVE = "_h_ArchiveLogExclusive";
	public static final String READ_BEFORE_CURRENT_SEQUENCE = "_h_ReadBeforeCurrentSequence";
	public static final String RAC_CONDITIONAL_BUFFERING = "_h_EnableRACConditionalBuffering";
	public static final String RAC_CONDITIONAL_BUFFER_POLICY = "_h_RACConditionalBufferPolicy";
	public static final String RAC_BUFFER_SIZE = "RacBufferSize";
	public static final String RAC_BUFFER_INTERVAL = "RacInterval";
	/**
	 * The default policy is text of name and number pairs separated by ";", with ":" between each
	 * name and its number.
	 */
	public static final String DEFAULT_RAC_BUFFER_POLICY = "BufferSize : 20000; Interval : 120";
	public static final boolean DEFAULT_RAC_CONDITIONAL_BUFFERING = true;
	public static final String EXTERNAL_DICTIONARY_FILE = "ExternalDictionaryFile";
	public static final String DICTIONARY_MODE = "DictionaryMode";
	public static final String EXTERNAL_DICTIONARY_CATALOG = "ExternalDictionaryFileCatalog";
	public static final String ONLINE_CATALOG = "OnlineCatalog";
	public static final String OFFLINE_CATALOG = "OfflineCatalog";
	/**
	 * PRIMARY_DB_ROLE and PHYSICAL_STANDBY_DB_ROLE spell the two constants of the DatabaseRole
	 * enum below, so DatabaseRole.valueOf accepts them. PHYSICAL and LOGICAL have no enum
	 * constant, and valueOf throws IllegalArgumentException for them.
	 */
	public static final String PRIMARY_DB_ROLE = "PRIMARY";
	public static final String PHYSICAL_DB_ROLE = "PHYSICAL";
	public static final String LOGICAL_DB_ROLE = "LOGICAL";
	public static final String PHYSICAL_STANDBY_DB_ROLE = "PHYSICAL_STANDBY";
	public static final String IGNORE_EXCEPTION = "IgnorableException";
	public static final String PROPAGATION_DELAY = "_h_PropagationDelay";
	public static final String SET_CONSERVATIVE_RANGE = "SetConservativeRange";
	public static final String LOGMINER_ADAPTER_RESTART = "_h_LogminerAdapterRestart";
	public static final String isSSLEnabled = "isSSLEnabled";
	public static final String FileName = "FileName";
	public static final String offset = "offset";
	public static final String HANDLE_2012_TS_REORDER_ISSUE = "_h_handle_2012_TS_reorder_issue";
	public static final String DEFAULT_HANDLE_2012_TS_REORDER_ISSUE_STRING = "false";
	public static final boolean DEFAULT_HANDLE_2012_TS_REORDER_ISSUE = false;
	public static final String databaseName = "DatabaseName";
	/**
	 * database and DATABASE hold the same text "Database", while databaseName is a different key.
	 */
	public static final String database = "Database";
	public static final String ServerName = "ServerName";
	public static final String TableObjectIds = "TableObjectIds";
	public static final String QueryTimeout = "QueryTimeout";
	public static final String RetryCount = "RetryCount";
	/**
	 * MaxRetries and maxRetries below differ only in case. String.equals treats them as different
	 * keys, whereas equalsIgnoreCase would not.
	 */
	public static final String MaxRetries = "MaxRetries";
	public static final String connectionPoolSize = "ConnectionPoolSize";
	public static final String POLLINGINTERVAL = "PollingInterval";
	public static final String THREAD_POOL_SIZE = "ThreadPoolSize";
	public static final String startPosition = "StartPosition";
	
	public static final String fetchTransactionMetadata = "FetchTransactionMetadata";
	public static final String cdcRoleName = "cdcRoleName";
	public static final String autoDisableTableCDC = "AutoDisableTableCDC";
	public static final String transactionSupport = "TransactionSupport";	
	public static final String fetchBatchOfTranscations = "_h_FetchBatchOfTranscations";
	public static final String waitBeforeThreadsTerminated = "_h_WaitBeforeThreadsTerminated";
	
	public static final String returnNumericAs = "_h_returnNumericAs";
	public static final String captureMethod = "CaptureMethod";
	public static final String sourceProcess = "sourceProcess";
	public static final String distribution = "distribution";
	public static final String sendPositions = "sendPositions";
	public static final String distributionId = "distributionId";
	public static final String CDDLHandler = "CDDLHandler";
	public static final String restartWithRetry = "_h_RestartWithRetry";
	public static final String wildcardResolveStatic = "_h_WildcardResolveStatic";


	/**
	 * tableObjectId is the singular key, distinct from the plural TableObjectIds above.
	 */
	public static final String tableObjectId = "TableObjectId";	
	public static final String sessionObject = "sessionObject"; 
	public static final String QUIESCE_MARKER_TABLE = "QuiesceMarkerTable";
	public static final String QUIESCE_TIMEOUT = "QuiesceTimeout";
	/**
	 * The field named position holds "ReaderPosition", which is a different key from startPosition
	 * ("StartPosition").
	 */
	public static final String position = "ReaderPosition";
	/**
	 * timeOut, retryInterval and maxRetries match the names written inside
	 * DEFAULT_CONNECTION_RETRY_POLICY.
	 */
	public static final String timeOut = "timeOut"; 
	public static final String maxRetries = "maxRetries";
	public static final String retryInterval = "retryInterval";
	public static final String loglevel = "loglevel";
	public static final String logdir = "logdir";

	public static final int SLEEP_TIME_IN_MILLISEC = 100;
	public static final String sessionName = "SessionName";
	public static final String RETURN_ZONED_DATETIME = "_h_returnZonedDateTime";
	public static final String sessionType = "SessionType";
	public static final String METADATA = "METADATA";

	/**
	 * Returns a class name as text, not a Class object, so resolving it by name requires the named
	 * library, such as Joda-Time or Jackson, to be on the classpath. Unsigned codes move to the
	 * next wider signed type: WA_BYTE gives "java.lang.Short" and WA_INTEGER gives
	 * "java.lang.Long". asDT is read only for WA_DATETIME and WA_TIME. For every other code it is
	 * ignored and may be null, but for those two codes a null asDT makes the enum switch throw
	 * NullPointerException. Any code not listed, such as 99, throws a RuntimeException with the
	 * message "Type 99 not a valid CDC Data type".
	 */
	public static String getCorrespondingClassForCDCType(int cdcType, dtenum asDT) {
		switch (cdcType) {
		case WA_UNSUPPORTED:
			return "java.lang.String";
		// unsigned types are widened to the next larger class
		case WA_BYTE:
		// An unsigned byte reaches 255, above Byte.MAX_VALUE of 127, so it shares Short with the
		// signed short.
		case WA_SIGNED_SHORT:
			return "java.lang.Short";
		case WA_SIGNED_BYTE:
			return "java.lang.Byte";
		case WA_SIGNED_INTEGER:
		// An unsigned short reaches 65535, above Short.MAX_VALUE of 32767, so it needs Integer.
		case WA_SHORT:
			return "java.lang.Integer";
		case WA_SIGNED_LONG:
		case WA_LONG:
		// An unsigned int reaches 4294967295, above Integer.MAX_VALUE of 2147483647, so it needs
		// Long.
		case WA_INTEGER:
			return "java.lang.Long";
		case WA_BIGINTEGER:
			return "java.math.BigInteger";

		case WA_FLOAT:
			return "java.lang.Float";
		case WA_DOUBLE:
			return "java.lang.Double";

		case WA_STRING:
			return "java.lang.String";
		// Binary and blob values get the general Object type, so this method does not fix their
		// concrete class.
		case WA_BINARY:
		case WA_BLOB:
			return "java.lang.Object";
		case WA_BIT:
			return "java.util.BitSet";

		case WA_JSON:
			return "com.fasterxml.jackson.databind.JsonNode";
		// CLOB and both UTF-16 codes all map to String, so the encoding difference between these
		// codes is not visible in the class name.
		case WA_CLOB:
			return "java.lang.String";
		case WA_VARRAY:
			return "java.sql.Array";
		// Dates map to a Joda LocalDate whatever asDT is; asString changes only datetime and time.
		case WA_DATE:
			return "org.joda.time.LocalDate";
		case WA_DATETIME:
			// Only asString yields String. Every other dtenum constant takes the default branch
			// and yields a Joda DateTime.
			switch (asDT) {
			case asString:
				return "java.lang.String";
			default:
				return "org.joda.time.DateTime";
			}
		case WA_TIME:
			// Same rule as datetime: asString gives String, and any other dtenum constant gives a
			// Joda LocalTime.
			switch (asDT) {
			case asString:
				return "java.lang.String";
			default:
				return "org.joda.time.LocalTime";
			}
		case WA_UTF16_STRING:
			return "java.lang.String";
		case WA_UTF16_CLOB:
			return "java.lang.String";
			
		case WA_JAVA_DATETIME:
			return "java.time.LocalDateTime";
		case WA_JAVA_ZONED_DATETIME:
			return "java.time.ZonedDateTime";
		default:
			// Unchecked, so callers are not forced to catch it. An unknown code ends the caller's
			// processing unless some caller above catches RuntimeException.
			throw new RuntimeException("Type " + cdcType + " not a valid CDC Data type");
		}
	}
	

	/**
	 * SLEEP_DURATION holds "_h_eofDelay", a different key from sleepDuration ("SleepDuration"),
	 * while FETCH_SIZE has the same text as fetchSize.
	 */
	public static final String SLEEP_DURATION = "_h_eofDelay";
	public static final String FETCH_SIZE = "FetchSize";
	public static final String APP_NAME = "appName";

	/**
	 * The bounds give two lower limits for fetch size, 1 and 100. DEFAULT_FETCH_SIZE of 10000 is
	 * above both and below MAX_FETCH_SIZE of 100000. DEFAULT_QUEUE_SIZE of 50000 lies inside the 1
	 * to 100000 queue range.
	 */
	public static final int MIN_FETCH_SIZE_ALLOWED = 100;
	public static final int MIN_FETCH_SIZE = 1;
	public static final int MAX_FETCH_SIZE = 100000;
	public static final int MIN_QUEUE_SIZE = 1;
	public static final int MAX_QUEUE_SIZE = 100000;
	public static final int DEFAULT_FETCH_SIZE = 10000;
	public static final int DEFAULT_SLEEP_DURATION = 1000;
	public static final int DEFAULT_QUEUE_SIZE = 50000;
	
	public static final int DEFAULT_ADD_FILE_LIMIT = 300000;
	/**
	 * The text form must stay equal to DEFAULT_QUEUE_SIZE, which is 50000.
	 */
	public static final String DEFAULT_QUEUE_SIZE_STRING = "50000";
	public static final int DEFAULT_FETCH_SIZE_MSSQL = 0;
	public static final String DEFAULT_FETCH_SIZE_MSSQL_STRING = "0";
	public static final int DEFAULT_LOG_FILE_LIMIT = 10000;
	public static final int DEFAULT_DISCARD_TXNID_QUEUE_SIZE = 64;
	public static final boolean DEFAULT_COMPRESSION = false;
	/**
	 * By its name this is in seconds, so 900 is 15 minutes.
	 */
	public static final int DEFAULT_QUERY_TIMEOUT_SECONDS = 900;
	public static final String DEFAULT_COMPRESSION_STRING = "false";
	/**
	 * "NOW" is the default start-position keyword, and "EOF", "TIME" and "LSN" are the other
	 * keywords defined beside it.
	 */
	public static final String DEFAULT_POSITION = "NOW";
	public static final String DEFAULT_POSITION_OLD = "EOF";
	public static final String DEFAULT_POSITION_TIME = "TIME";
	public static final String DEFAULT_POSITION_LSN = "LSN";
	public static final String DEFAULT_VALUE = "";
	public static final String DEFAULT_SESSIONNAME_VALUE = "temp";
	public static final String DEFAULT_LOGLEVEL_VALUE = "INFO";
	public static final int DEFAULT_CONNECTION_POOL_SIZE = 10;
	public static final String DEFAULT_CONNECTION_POOL_SIZE_STRING = "10";
	public static final String DEFAULT_POLLING_INTERVAL_SIZE_STRING = "5";
	public static final int DEFAULT_POLLING_INTERVAL_SIZE = 5;

	public static final boolean DEFAULT_FETCH_TRANSACTION_METADATA = false;
	public static final String DEFAULT_FETCH_TRANSACTION_METADATA_STRING = "false";
	public static final boolean DEFAULT_SEND_BEFORE_IMAGE = true;
	public static final String DEFAULT_SEND_BEFORE_IMAGE_STRING = "true";
	public static final String DEFAULT_CDC_ROLE_NAME = "TALDADEX_READER";
	public static final boolean DEFAULT_AUTO_DISABLE_TABLE_CDC = false;
	public static final String DEFAULT_AUTO_DISABLE_TABLE_CDC_STRING = "false";
	public static final boolean DEFAULT_TRANSACTION_SUPPORT = false;
	public static final String DEFAULT_TRANSACTION_SUPPORT_STRING = "false";
	public static final boolean DEFAULT_FETCH_BATCH_OF_TRANSACTIONS = false;
	public static final String DEFAULT_FETCH_BATCH_OF_TRANSACTIONS_STRING = "false";
	
	/**
	 * The long default and its text form both hold 900 and must be changed together.
	 */
	public static final long DEFAULT_WAIT_BEFORE_THREADS_TERMINATED = 900L;
	public static final String DEFAULT_WAIT_BEFORE_THREADS_TERMINATED_STRING = "900";

	/**
	 * The default capture method has the same text as CDC_CAPTURE_METHOD, so comparing either one
	 * against "CDC" gives the same result.
	 */
	public static final String DEFAULT_CAPTURE_METHOD = "CDC";
	public static final String CDC_CAPTURE_METHOD = "CDC";
	public static final String FILE_CAPTURE_METHOD = "FILE";	
	public static final boolean DEFAULT_SEND_POSITIONS = false;
	public static final boolean DEFAULT_RESTART_WITH_RETRY = false;
	public static final String DEFAULT_EMPTY_STRING = "";
	public static final boolean DEFAULT_WILDCARD_RESOLVE_STATIC = true;
	public static final String DEFAULT_QUIESCE_MARKER = "QUIESCEMARKER";
	public static final int QUIESCE_DEFAULT_TIMEOUT = 30;
	public static final boolean DEFAULT_MSSQL_LAYERED = false;
	
	public static final boolean DEFAULT_CAPTURE_CDDL = false;
	public static final String DEFAULT_CAPTURE_CDDL_STRING = "false";
	public static final String DEFAULT_CDDLCAPTUREACTION = "PROCESS";
	public static final String TYPE_EVOLUTION_MANAGER = "TypeEvolutionManager";
	/**
	 * MSJet_1_0 and MS_JET below both hold "MSJet".
	 */
	public static final String MSJet_1_0 = "MSJet";

	public static final String DDL_CMD = "DDLCmd";
	public static final String EXTERNAL_EXCEPTION = "External Exception";
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String EMPTY_STRING = "";
	public static final String DATA_TYPE = "DATA_TYPE";
	public static final String ORDINAL_POSITION = "ORDINAL_POSITION";
	public static final String CHARACTER_MAXIMUM_LENGTH = "CHARACTER_MAXIMUM_LENGTH";
	public static final String QUIESCE_TIMER = "QuiesceTimer";
	public static final String NUMERIC_PRECISION = "NUMERIC_PRECISION";
	public static final String NUMERIC_SCALE = "NUMERIC_SCALE";
	public static final String IS_NULLABLE = "IS_NULLABLE";	
	public static final String YES = "YES";
	public static final String N = "N";
	public static final String Y = "Y";
	
	public static final int TRANSID_ARRAY_SIZE = 1000;
	public static final int MAX_QUEUE_ENTRY_SIZE = 1024;


	/**
	 * The default policy is comma-separated name=value pairs. Its numbers repeat DEFAULT_TIMEOUT
	 * (30), DEFAULT_RETRYINTERVAL (30) and DEFAULT_MAXRETRIES (3), so a change to one should be
	 * made to both forms.
	 */
	public static final String DEFAULT_CONNECTION_RETRY_POLICY = "timeOut=30, retryInterval=30, maxRetries=3";
	public static final String DEFAULT_TIMEOUT = "30";
	public static final String DEFAULT_RETRYINTERVAL = "30";
	public static final String DEFAULT_MAXRETRIES = "3";
	
	
	/**
	 * OPERATION and TXNID hold the same texts as META_OPERATIONNAME and META_TXNID further down.
	 */
	public static final String OPERATION = "OperationName";
	public static final String TXNID = "TxnID";
	
	public static final String START_SCN = "STARTSCN";
	public static final String CURRENT_SCN = "CURRENTSCN";
	
	public static final String SCN = "SCN";
	public static final String COMMIT_SCN = "COMMITSCN";
	public static final String COMMIT_TIMESTAMP = "COMMIT_TIMESTAMP";
	public static final String DB_COMMIT_TIMESTAMP = "DBCommitTimestamp";
	public static final String ORIGIN_TIME_STAMP = "OriginTimeStamp";
	
	public static final String BEGIN = "BEGIN";
	public static final String COMMIT = "COMMIT";
	/**
	 * ROLLBACK is mixed case, "Rollback", while OPERATION_ROLLBACK is upper case, so String.equals
	 * treats them as different. ROLLBACK_TXN and DEFAULT_ROLLBACK_TXN both hold "1".
	 */
	public static final String ROLLBACK = "Rollback"; 
	public static final String ROW_ID = "ROWID";
	public static final String ROLLBACK_TXN = "1";
	public static final String STATUS = "STATUS";
	public static final String SESSION = "SESSION#";
	public static final String THREAD = "THREAD#";
	public static final String SERIAL = "SERIAL#";
	public static final String OPEN = "OPEN";
	public static final String CLOSED = "CLOSED";
	public static final String SUPPORT_PDB = "SupportPDB";
	/**
	 * This default is a boxed Boolean, as are the two at the end of the class. Comparing them with
	 * == against another Boolean compares references, so equals or booleanValue gives the value
	 * comparison.
	 */
	public static final Boolean DEFAULT_SUPPORT_PDB = false;
	public static final String DEFAULT_ROOT_CONTAINER = "CDB$ROOT";
	public static final String DEFAULT_CONTAINER = "DefaultContainer";
	public static final String DEFAULT_CONTAINER_ID = "DefaultContainerId";
	public static final String DEFAULT_SCHEMA = "DefaultSchema";

	//Metadata fields
	public static final String DEFAULT_ROLLBACK_TXN = "1";
	public static final String META_TABLENAME="TableName";
	public static final String META_OPERATIONNAME="OperationName";
	public static final String META_OPERATION_NAME_LOB="OpNameLob";
	public static final String META_TXNID="TxnID";
	public static final String META_TIMESTAMP="TimeStamp";
	public static final String META_SEQUENCE="SEQUENCE";
	public static final String META_STARTLSN="StartLSN";	
	public static final String META_BEGINLSN="BeginLsn";
	public static final String META_COMMITLSN="CommitLsn";
	public static final String IS_PK_UPDATE="PK_UPDATE";
	public static final String PK_UPDATE_TRUE="true";
	public static final String META_BEGIN_TIMESTAMP="BeginTimestamp";
	public static final String META_COMMIT_TIMESTAMP="CommitTimestamp";
	public static final String META_PART_ID = "PartitionId";
	public static final String META_ROLLBACK="Rollback";
	public static final String META_TRANSACTIONNAME="TransactionName";
	public static final String META_NAME="Name";
	public static final String META_COLID="ColId";
	public static final String META_LOBID="LobId";
	public static final String META_LENGTH="Length";
	public static final String META_ISNULL="IsNull";
	public static final String META_ISEMPTY="IsEmpty";
	public static final String META_BINLOGFILE="BinlogFile";
	public static final String META_BINLOG_POSITION="BinlogPosition";
	
	//Operation Types
	public static final String OPERATION_BEGIN="BEGIN";
	public static final String OPERATION_COMMIT="COMMIT";
	/**
	 * Computed when the class initializes, giving "ROLLBACK". Because it is not a compile-time
	 * constant, other classes read it at run time instead of inlining it. toUpperCase uses the
	 * default locale, and none of these letters change under any locale's casing rules.
	 */
	public static final String OPERATION_ROLLBACK="Rollback".toUpperCase();
	public static final String OPERATION_INSERT="INSERT";
	public static final String OPERATION_UPDATE="UPDATE";
	public static final String OPERATION_DELETE="DELETE";
	public static final String OPERATION_MARK_SAVEPOINT="MARK_SAVEPOINT";
	public static final String OPERATION_NO_OPERATION="NO_OPERATION";
	public static final String OPERATION_DDL="DDL";
	
	/**
	 * UPDATE_SET_BEGIN and UPDATE_SET_END are another pair of operation-type names, alongside
	 * BEGIN and COMMIT.
	 */
	public static final String OPERATION_UPDATE_SET_BEGIN="UPDATE_SET_BEGIN";
	public static final String OPERATION_UPDATE_SET_END="UPDATE_SET_END";
	
	public static final String OPERATION_NOT_SUPPORTED="NotSupported";
	
	public static final String DATABASE_TYPE_ORACLE="ORACLE";
	
    public static final String LOGGER_NAME = "LoggerName";		
	public static final String excludeUsers = "ExcludeUsers";	
	public static final String QUIESCE_HANDLER = "QuiesceHandler";
	public static final String PROP_SEND_POSITION = "SendPosition";
	public static final String PROP_RESTART_POSITION = "RestartPosition";
	public static final String PROP_FULLY_QUALIFIED_COMP_NAME = "ComponentName";

	public static final String EXCLUDE_COLUMNS = "ExcludeColumns";
	public static final String KEY_COLUMNS = "KEYCOLUMNS";
	
    /**
     * Transaction-buffer keys come with text defaults: the cache type is "Disk" and the spillover
     * size is "1MB".
     */
    public static final String TXN_BUFFER_TYPE = "TransactionBufferType";
    public static final String DEFAULT_CACHE_TYPE = "Disk";
    public static final String TXN_BUFFER_SPILLOVER_SIZE = "TransactionBufferSpilloverSize";
    public static final String DEFAULT_TXN_BUFFER_SPILLOVER_SIZE = "1MB";
    public static final String TXN_BUFFER_DISK_LOCATION = "TransactionBufferDiskLocation";
    public static final String READER_TYPE = "ReaderType";
    public static final String OUT_BOUND_SERVER_PROCESS_NAME = "OutboundServerProcessName";
    public static final String XSTREAM_TIME_OUT = "XstreamTimeOut";
    public static final String CONN_URL_MSSQL_JDBC = "jdbc:sqlserver://";
	public static final String DEFAULT_KEY = "all";
	
	public static final String MSSQL_READER = "MSSqlReader";
	public static final String MS_JET = "MSJet";
	public static final String MSSQL_LAYERED = "MSSqlLayered";
	public static final String LOWER_CASE_NAMES = "LowerCaseNames";
	public static final String CALENDAR = "CALENDAR";
	public static final boolean DEFAULT_LOWER_CASE_NAMES = false;
	public static final String DEFAULT_LSN = "00000000000000000000";
	public static final String LAST_LSN = "ffffffffffffffffffff";
	
	/**
	 * MSSQL position texts are split on ":", and on "-" for the timestamp form, as the names of
	 * the two separators indicate.
	 */
	public static final String POSITION_SEPERATOR_MSSQL=":";
	public static final String POSITION_SEPERATOR_MSSQL_TS = "-";
	
	/**
	 * Holds 1,000,000 as a long, so multiplying an int by it is done in long arithmetic. For
	 * example, 5000 * ONE_MILL_SEC gives 5,000,000,000, which would overflow an int.
	 */
	public static final long ONE_MILL_SEC=1000000;
	public static final String METRICS="Metrics";
	public static final String UTC="UTC";
	public static final String MSSQL_DBNAME = "mssql";
	public static final String DDLCaptureMode ="DDLCaptureMode";
	public static final String CONNECTION_OJET = "ConnectionOJet";
	public static final String SCHEMAS = "SCHEMAS";
	public static final String DELIMITER_COMMA = ",";
	public static final String ADAPTER_NAME = "adapterName";
	public static final String ERA_POSITION = "EraPosition";
	public static final String DEFAULT_ERA_LSN = "00000000:00000000:0000";
	public static final String MSSQL_METACACHE_PROVIDER = "MSSqlMetacacheProvider";
	public static final String MSSQL_METADATA  = "Mssql_Metadata";
	public static final String DATABASE_OWNER = "db_owner";
	public static final String NULL_STRING = "NULL";
	
	/**
	 * These pool sizes are kept as text, "1" and "5", and need parsing before numeric use.
	 */
	public static final String DEFAULT_IBR_CONNECTION_POOL_SIZE = "1";
	public static final String DEFAULT_IBR_THREAD_POOL_SIZE = "5";
	
	public static final String JAAS_AUTH_CONFIG = "JAASConfiguration";
	public static final String VENDOR_CONFIG = "VendorConfiguration";
	public static final String DATABASE = "Database";
	public static final String CONTAINER = "Container";
	
	/**
	 * MYSQL_INVALID_TIMESTAMP and ZERO_TIMESTAMP further down both hold 0.
	 */
	public static final int MYSQL_INVALID_TIMESTAMP= 0;
	public static final String EVENT_GENERATOR_WITH_TIMESTAMP="EventGeneratorWithTimestamp";
	
	public static final String MYSQL_RETURN_ENUM_AS = "_h_returnEnumAs";
	public static final String RETURN_ENUM_AS_STRING = "String";	
	public static final String META_DATA_MISMATCH_EXCEPTION="METADATAMISMATCH";

	public static final String USER = "user";

	/**
	 * With these separators, the text "a=1&b=2" splits on "&" into two entries and then on "="
	 * into key and value.
	 */
	public static final String CONFIGURATION_PROPERTY_SEPARATOR = "&";
	public static final String KEY_VALUE_SEPARATOR = "=";
	/**
	 * The three values after the key are the spellings defined for it, and their cases differ, for
	 * example "convertToNull" against "ROUND".
	 */
	public static final String ZERO_DATETIME_BEHAVIOR= "ZeroDateTimeBehavior";
	public static final String ZERO_DATETIME_BEHAVIOR_CONVERT_TO_NULL= "convertToNull";
	public static final String ZERO_DATETIME_BEHAVIOR_ROUND= "ROUND";
	public static final String ZERO_DATETIME_BEHAVIOR_EXCEPTION= "Exception";
	
	public static final int ZERO_TIMESTAMP= 0;
	/**
	 * "UTF-8" is a charset name that Charset.forName accepts.
	 */
	public static final String UTF8 = "UTF-8";
	
	public static final String CHARSET_MAP="CharsetMap";
	
	/**
	 * The constant names match PRIMARY_DB_ROLE and PHYSICAL_STANDBY_DB_ROLE, so name() and valueOf
	 * move between this enum and those strings.
	 */
	public static enum DatabaseRole {
		PRIMARY, 
		PHYSICAL_STANDBY
	}
	
	public static final Boolean DEFAULT_RETURN_ZONED_DATETIME_AS = false;
	public static final Boolean DEFAULT_COMMITED_TXN = true;
	/**
	 * "String" is the same text as RETURN_ENUM_AS_STRING, and "Double" is the other value defined
	 * for numeric returns.
	 */
	public static final String DEFAULT_RETURN_NUMERIC_AS = "String";
	public static final String RETURN_NUMERIC_AS_DOUBLE = "Double";
	public static final String EXCLUDE_OPERATION_CODES = "_h_ExcludeOpCodes";
	public static final String RUNNING_THREADS = "_h_RunningThreads";
	
	/**
	 * Reads and writes an ISO local date, then one space, then an ISO local time. The time has
	 * hours and minutes, with optional seconds and an optional fraction of up to nine digits. The
	 * field is not final, so a reassignment changes the format for every user.
	 */
	public static DateTimeFormatter TIMESTAMP_FORMATTER = new DateTimeFormatterBuilder()
	        .append(DateTimeFormatter.ISO_LOCAL_DATE)
	        .appendLiteral(' ').append(DateTimeFormatter.ISO_LOCAL_TIME)
	        .toFormatter();

	/**
	 * Like TIMESTAMP_FORMATTER, but a space and a zone ID such as "UTC" or "+01:00" may follow,
	 * and the zone is matched case-sensitively. Text without the zone still parses, but the result
	 * then has no zone, so ZonedDateTime.from on it throws DateTimeException.
	 */
	public static DateTimeFormatter TIMESTAMPTZ_FORMATTER = new DateTimeFormatterBuilder()
	        .append(DateTimeFormatter.ISO_LOCAL_DATE)
	        .appendLiteral(' ').append(DateTimeFormatter.ISO_LOCAL_TIME)
	        .optionalStart().appendLiteral(' ').parseCaseSensitive().appendZoneId().optionalEnd()
	        .toFormatter();

}
