/*
 * Static checks on Oracle reader settings held in a Property object; each check throws when a
 * value or a combination of values is not allowed. validateCddlProperty and
 * validateDataGuardProperties check how dictionary, DDL capture and database role settings fit
 * together, and the DataGuard check also writes the archive-log flag into both the property map
 * and the caller's parser map. validateTQLProperties asks getTqlValidationMethods for a map from
 * property name to a deferred check. It runs only the checks whose map value is non-null and does
 * not start with "$", then joins every failure message into one IllegalArgumentException.
 */
package com.taldadex.oracle.validation;

import com.taldadex.Identifier.StringParser;
import com.alrivo.cdcProcess.TxnCacheType;
import com.alrivo.exception.ImproperCDDLConfigException;
import com.alrivo.source.lib.enums.DictionaryMode;
import com.alrivo.source.lib.enums.OracleReaderType;
import com.alrivo.source.lib.prop.Property;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OraclePropertiesValidators
{
	public static void validateCddlProperty(Property prop) throws ImproperCDDLConfigException
	{
		String dictionaryMode = prop.getObject("DictionaryMode", "OnlineCatalog").toString();
		String ddlCaptureMode = prop.getObject("DDLCaptureMode", "None").toString();
		// A non-null _h_CaptureDDL value replaces DDLCaptureMode, so the capture mode checked
		// below may come from either key.
		ddlCaptureMode = prop.getString("_h_CaptureDDL", ddlCaptureMode);
		boolean cddlCapture = prop.getBoolean("CDDLCapture", false);
		// Only three combinations are rejected and everything else passes; for example
		// OfflineCatalog with capture mode All and CDDLCapture false throws nothing.
		if ("OfflineCatalog".equalsIgnoreCase(dictionaryMode) && "None".equalsIgnoreCase(ddlCaptureMode) && !cddlCapture)
		{
			String errMsg = "When DictionaryMode is set to OfflineCatalog, CDDLCapture must be set to true";
			throw new ImproperCDDLConfigException(errMsg);
		}
		else if ("OnlineCatalog".equalsIgnoreCase(dictionaryMode) && "None".equalsIgnoreCase(ddlCaptureMode)
				&& cddlCapture)
		{
			String errMsg = "When CDDLCapture is true, DictionaryMode must be set to OfflineCatalog";
			throw new ImproperCDDLConfigException(errMsg);
		}
		else if ("OfflineCatalog".equalsIgnoreCase(dictionaryMode)
				&& ("All".equalsIgnoreCase(ddlCaptureMode) || "Minimal".equalsIgnoreCase(ddlCaptureMode)) && cddlCapture)
		{
			String errMsg = "When CDDLCapture is true, DDLCaptureMode must be set to None";
			throw new ImproperCDDLConfigException(errMsg);
		}
	}

	public static void validateDataGuardProperties(Property prop, Map<String, Object> parserProperties) throws IllegalArgumentException
	{
		String dbRole = prop.getObject("DatabaseRole", "PRIMARY").toString();
		if ("PHYSICAL_STANDBY".equalsIgnoreCase(dbRole))
		{
			// The flag goes into both maps so that readers of the Property and readers of
			// parserProperties see the same forced value.
			prop.getMap().put("_h_ArchiveLogExclusive", true);
			parserProperties.put("_h_ArchiveLogExclusive", true);
		}
		if ("PHYSICAL_STANDBY".equalsIgnoreCase(dbRole))
		{
			// Standby checks run in a fixed order (archive flag, then dictionary mode, then a
			// non-empty ExternalDictionaryFile), so only the first failing one is reported.
			if (!prop.getBoolean("_h_ArchiveLogExclusive", false))
			{
				throw new IllegalArgumentException("In order to use DatabaseRole as DataGuard_Standby, ArchiveLogExclusive must be set to true");
			}
			else if (!prop.getObject("DictionaryMode", "OnlineCatalog").toString().equalsIgnoreCase("ExternalDictionaryFileCatalog"))
			{
				throw new IllegalArgumentException(
						"In order to use DatabaseRole as PHYSICAL_STANDBY, DictionaryMode must be set to ExternalDictionaryFileCatalog and ExternalDictionaryFile must be specified");
			}
			else if (prop.getString("ExternalDictionaryFile", "").isEmpty())
			{
				throw new IllegalArgumentException(
						"In order to use DatabaseRole as DataGuard_Standby, DictionaryMode must be set to ExternalDictionaryCatalog and ExternalDictionaryFile must be specified");
			}
		}
		else
		{
			// Any role other than PHYSICAL_STANDBY, including unrecognised values, is held to the
			// PRIMARY rule here.
			if (prop.getObject("DictionaryMode", "OnlineCatalog").toString().equalsIgnoreCase("ExternalDictionaryFileCatalog"))
			{
				throw new IllegalArgumentException("DictionaryMode as ExternalDictionaryFileCatalog is not allowed for PRIMARY DatabaseRole. "
						+ "Supported DictionaryMode for DatabaseRole as PRIMARY are OnlineCatalog and OfflineCatalog");
			}
		}
	}

	public static void validateTQLProperties(Property prop) throws IllegalArgumentException
	{
		StringBuilder exceptionMessage = new StringBuilder();
		Map<String, Object> propMap = prop.getMap();
		for (Map.Entry<String, OracleValidation> validationEntry : getTqlValidationMethods(prop).entrySet())
		{
			// Absent or null entries are skipped, and so is any value whose text begins with "$",
			// for example "$SIZE".
			if (propMap.get(validationEntry.getKey()) != null && !propMap.get(validationEntry.getKey()).toString().startsWith("$"))
			{
				try
				{
					validationEntry.getValue().validate();
				}
				catch (IllegalArgumentException e)
				{
					// Failures are collected rather than rethrown, so one call reports every bad
					// property; exceptions other than IllegalArgumentException leave the loop at
					// once.
					exceptionMessage.append(e.getMessage());
				}
			}
		}
		// The checks come from a HashMap, so the order of the joined messages is not fixed.
		if (exceptionMessage.length() != 0)
			throw new IllegalArgumentException(new String(exceptionMessage));
	}

	private static Map<String, OracleValidation> getTqlValidationMethods(Property prop)
	{
		// Each key must equal the property name it checks, because validateTQLProperties uses the
		// key to decide whether to run the check; the lambdas read prop only when validate() is
		// called.
		Map<String, OracleValidation> validationMethods = new HashMap<>();
		validationMethods.put("Compression", () -> prop.validateBoolean("Compression"));
		validationMethods.put("FilterTransactionBoundaries", () -> prop.validateBoolean("FilterTransactionBoundaries"));
		validationMethods.put("SupportPDB", () -> prop.validateBoolean("SupportPDB"));
		validationMethods.put("CommittedTransactions", () -> prop.validateBoolean("CommittedTransactions"));
		validationMethods.put("SendBeforeImage", () -> prop.validateBoolean("SendBeforeImage"));
		validationMethods.put("FetchSize", () -> prop.validateInt("FetchSize", 1, 100000));
		validationMethods.put("QueueSize", () -> prop.validateInt("QueueSize", 1, 100000));
		validationMethods.put("OutboundServerProcessName",
				() -> OraclePropertiesValidators.validateOutboundServerProcessName(prop.getObject("OutboundServerProcessName", null)));
		validationMethods.put("QuiesceMarkerTable",
				() -> OraclePropertiesValidators.validateQuiesceMarkerTable(prop.getObject("QuiesceMarkerTable", null)));
		validationMethods.put("SSLConfig", () -> OraclePropertiesValidators.validateSSLConfig(prop.getObject("SSLConfig", null)));
		validationMethods.put("TransactionBufferSpilloverSize", () -> OraclePropertiesValidators
				.validateTransactionBufferSpilloverSize(prop.getObject("TransactionBufferSpilloverSize", null)));
		validationMethods.put("StartTimestamp", () -> OraclePropertiesValidators.validateStartTimestamp(prop.getObject("StartTimestamp", null)));
		validationMethods.put("TransactionBufferDiskLocation", () -> OraclePropertiesValidators
				.validateTransactionBufferDiskLocation(prop.getObject("TransactionBufferDiskLocation", null)));
		validationMethods.put("DictionaryMode", () -> OraclePropertiesValidators.validateDictionaryMode(prop.getObject("DictionaryMode", null)));
		validationMethods.put("TransactionBufferType",
				() -> OraclePropertiesValidators.validateTransactionBufferType(prop.getObject("TransactionBufferType", null)));
		validationMethods.put("ReaderType", () -> OraclePropertiesValidators.validateReaderType(prop.getObject("ReaderType", null)));
		validationMethods.put("Tables", () -> OraclePropertiesValidators.validateTables(prop));
		validationMethods.put("ConnectionURL", () -> OraclePropertiesValidators.validateConnetionURL(prop.getObject("ConnectionURL", null)));
		validationMethods.put("Username", () -> OraclePropertiesValidators.validateUserName(prop.getObject("Username", null)));
		validationMethods.put("StartSCN", () -> OraclePropertiesValidators.validateStartSCN(prop.getObject("StartSCN", null)));
		return validationMethods;
	}

	/**
	 * Returns false for blank text or the literal "null" in any case, so " NULL " fails; it never
	 * throws despite its signature.
	 */
	private static boolean validateString(Object value) throws IllegalArgumentException
	{
		String trimmedValue = value.toString().trim();
		if (trimmedValue.isEmpty() || trimmedValue.equalsIgnoreCase("null"))
			return false;
		return true;
	}

	private static void validateTransactionBufferDiskLocation(Object transactionBufferDiskLocation) throws IllegalArgumentException
	{
		if (!validateString(transactionBufferDiskLocation))
		{
			String errMsg = "Invalid TransactionBufferDiskLocation : For input string : (" + transactionBufferDiskLocation + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateOutboundServerProcessName(Object outboundServerProcessName) throws IllegalArgumentException
	{
		if (!validateString(outboundServerProcessName))
		{
			String errMsg = "Invalid OutboundServerProcessName : For input string : (" + outboundServerProcessName + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateQuiesceMarkerTable(Object quiesceMarkerTable) throws IllegalArgumentException
	{
		if (!validateString(quiesceMarkerTable))
		{
			String errMsg = "Invalid QuiesceMarkerTable : For input string : (" + quiesceMarkerTable + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateSSLConfig(Object SSLConfig) throws IllegalArgumentException
	{
		// Unlike validateString this rejects only the literal "null", so an empty SSLConfig
		// passes.
		String trimmedSSLConfig = SSLConfig.toString().trim();
		if (trimmedSSLConfig.equalsIgnoreCase("null"))
		{
			String errMsg = "Invalid SSLConfig : For input string : (" + SSLConfig + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateTransactionBufferSpilloverSize(Object value) throws IllegalArgumentException
	{
		// Example: "512 MB" ends in MB, substring drops the last two chars giving "512 ", trim
		// gives 512, which passes; "0KB" fails the lower bound, and "1.5GB" or "3000000000KB" fail
		// parseInt. The suffix match is case-sensitive, so "512mb" is rejected.
		String transactionBufferSpilloverSize = value.toString().trim();
		if (!validateString(value))
		{
			String errMsg = "Invalid TransactionBufferSpilloverSize : For input string : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
		else if (!transactionBufferSpilloverSize.endsWith("KB") && !transactionBufferSpilloverSize.endsWith("MB")
				&& !transactionBufferSpilloverSize.endsWith("GB"))
		{
			String errMsg = "Invalid TransactionBufferSpilloverSize : For input string : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
		try
		{
			int bufferSpilloverSize = Integer.parseInt(transactionBufferSpilloverSize
					.substring(0, transactionBufferSpilloverSize.length() - 2).trim());
			if (bufferSpilloverSize < 1 || bufferSpilloverSize > Integer.MAX_VALUE)
			{
				String errMsg = "Invalid TransactionBufferSpilloverSize : For input string : (" + value + "). \n";
				throw new IllegalArgumentException(errMsg);
			}
		}
		catch (NumberFormatException e)
		{
			String errMsg = "Invalid TransactionBufferSpilloverSize : For input string : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateStartTimestamp(Object value) throws IllegalArgumentException
	{
		String startTimeStamp = value.toString().trim();
		if (!startTimeStamp.equalsIgnoreCase("null"))
		{
			try
			{
				// The pattern wants day-month-year then 24-hour time, with the month as text in
				// the default locale; non-lenient parsing rejects out-of-range fields such as day
				// 32.
				DateFormat timeStampFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				timeStampFormat.setLenient(false);
				timeStampFormat.parse(startTimeStamp);
			}
			catch (ParseException e)
			{
				String errMsg = "Invalid StartTimestamp : For input string : (" + value + "). \n";
				throw new IllegalArgumentException(errMsg);
			}
		}
	}

	private static void validateDictionaryMode(Object value) throws IllegalArgumentException
	{
		// Matching is case-insensitive against each enum constant's toString, and the set is
		// rebuilt on every call.
		HashSet<String> values = new HashSet<String>();
		for (DictionaryMode dictionaryMode : DictionaryMode.values())
		{
			values.add(dictionaryMode.toString().toLowerCase());
		}
		String dictMode = value.toString().trim().toLowerCase();
		if (!values.contains(dictMode))
		{
			String errMsg = "Invalid DictionaryMode : For input string : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateTransactionBufferType(Object value) throws IllegalArgumentException
	{
		HashSet<String> values = new HashSet<String>();
		for (TxnCacheType txnCacheType : TxnCacheType.values())
		{
			values.add(txnCacheType.toString().toLowerCase());
		}
		// Same case-insensitive enum match as validateDictionaryMode, using TxnCacheType.
		String transactionBufferType = value.toString().trim().toLowerCase();
		if (!values.contains(transactionBufferType))
		{
			String errMsg = "Invalid TransactionBufferType : For input string : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateReaderType(Object value) throws IllegalArgumentException
	{
		HashSet<String> values = new HashSet<String>();
		for (OracleReaderType readerType : OracleReaderType.values())
		{
			values.add(readerType.toString().toLowerCase());
		}
		// Same case-insensitive enum match, using OracleReaderType.
		String readerType = value.toString().trim().toLowerCase();
		if (!values.contains(readerType))
		{
			String errMsg = "Invalid ReaderType : For input Reader type : (" + value + "). \n";
			throw new IllegalArgumentException(errMsg);
		}
	}

	private static void validateTables(Property prop) throws IllegalArgumentException
	{
		StringBuilder errMsg = new StringBuilder();
		int invalidTableCount = 0;
		// Each key is a table entry, and its value maps a per-table property name to its values.
		Map<String, Map<String, String[]>> parsedTable = prop.parseTableProperty();
		for (Map.Entry<String, Map<String, String[]>> table : parsedTable.entrySet())
		{
			try
			{
				checkTable(StringParser.extractTable(table.getKey()));
			}
			catch (IllegalArgumentException e)
			{
				invalidTableCount++;
				// Messages are numbered, giving for example "1) Table name is empty.2) ..." with
				// no separator other than what each message carries.
				errMsg.append(invalidTableCount).append(") ").append(e.getMessage());
			}
			// This call sits outside the try, so an empty per-table value throws straight out of
			// the loop and the name messages gathered so far are not reported.
			validateTableProperty(table.getKey(), table.getValue());
		}

		if (errMsg.length() > 0)
		{

			String suggestedAction = "For NON-CDB, table name should be {Schema Name}.{Table Name}. "
					+ "For CDB, table name should be {Container Name}.{Schema Name}.{Table Name}. ";
			errMsg.append(suggestedAction);
			throw new IllegalArgumentException(errMsg.toString());
		}
	}

	private static void checkTable(String table) throws IllegalArgumentException
	{

		table = table.trim();
		if (table.isEmpty())
			throw new IllegalArgumentException("Table name is empty.");
		String tableParts[] = StringParser.split(table, '.');
		// A name must split into two or three dot-separated parts (schema.table, or
		// container.schema.table per the suggested action); one part or four parts are rejected.
		if (tableParts.length < 2)
			throw new IllegalArgumentException("Either Schema or Table name is missing for table :'" + table + "'.");
		else if (tableParts.length > 3)
			throw new IllegalArgumentException("Table name :'" + table + "' with dot is unsupported.");

		boolean istablePartEmpty = false;
		for (String part : tableParts)
		{
			// The OR-accumulation scans every part instead of stopping early; any empty part
			// triggers the error.
			istablePartEmpty |= part.isEmpty();
		}
		if (istablePartEmpty)
			throw new IllegalArgumentException("Table part name for table : '" + table + "' is empty.");
	}

	private static void validateTableProperty(String table, Map<String, String[]> parsedTable) throws IllegalArgumentException
	{
		for (Map.Entry<String, String[]> tableproperty : parsedTable.entrySet())
		{
			for (String column : tableproperty.getValue())
			{
				// The first empty value throws, naming the property and the table.
				if (column.isEmpty())
				{
					String errMsg = tableproperty.getKey() + " property is empty in table " + table + ". \n";
					throw new IllegalArgumentException(errMsg);
				}
			}
		}
	}

	private static void validateConnetionURL(Object value) throws IllegalArgumentException
	{
		String connetionURL = value.toString().trim();
		// Only blank text is rejected; the URL's format is not checked.
		if (connetionURL.isEmpty())
		{
			throw new IllegalArgumentException("Connetion URL cannot be empty. \n");
		}
	}

	private static void validateUserName(Object value) throws IllegalArgumentException
	{
		String userName = value.toString().trim();
		if (userName.isEmpty())
		{
			throw new IllegalArgumentException("User name cannot be empty. \n");
		}
	}

	private static void validateStartSCN(Object value) throws IllegalArgumentException
	{
		String startSCN = value.toString().trim();
		try
		{
			// Any value Long.parseLong accepts passes, including negatives such as "-5"; text such
			// as "12a" or a number beyond the long range fails.
			Long.parseLong(startSCN);
		}
		catch (NumberFormatException exp)
		{
			throw new IllegalArgumentException("Only numeric value is allowed for StartSCN. \n");
		}
	}
}
