/*
 * Validates MSSQL reader properties and normalizes them in place before a Session is built.
 * initialiseParams runs the steps in a fixed order: read IntegratedSecurity into a field, require
 * DatabaseName and ConnectionURL and rewrite the URL, require Username and Password only without
 * integrated security, require Tables, then add system tables to the excluded list and pick the
 * start position. The fields integratedSecurity and timeOut carry state between these calls on one
 * instance. validateOnCompile repeats the presence checks statically, reporting each failure to
 * the compiler instead of throwing, so every missing setting is reported together.
 */
package com.alrivo.source.mssqlcommon;

import com.alrivo.common.errors.Error;
import com.alrivo.recovery.PartitionedSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.utils.StringUtils;
import com.alrivo.source.cdc.common.CoreException;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.positiontype;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UtilityValidateParams {
    // mssql schema parameters
    boolean integratedSecurity = false;

    static Logger logger = LogManager.getLogger(UtilityValidateParams.class);
    /**
     * Login timeout in seconds; getRetryParams overwrites it from connectionRetryPolicy, and it is
     * appended to the URL as loginTimeout only when positive.
     */
    int timeOut=30;

    public void validateTables(Property mssqlProperties) throws Exception {
        // A value of only spaces counts as missing; the error is logged, then thrown.
        if ((mssqlProperties.getString("Tables", "")).trim().length() <= 0) {
            final CoreException cdcException = new CoreException(Error.MISSING_TABLELIST);

            logger.error(cdcException.getMessage());

            throw cdcException;
        }
    }

    public void validateUsername(Property mssqlProperties) throws Exception {
        if ((mssqlProperties.getString("Username", "")).trim().length() <= 0) {
            final CoreException cdcException = new CoreException(Error.MISSING_USERNAME);

            logger.error(cdcException.getMessage());

            throw cdcException;
        }
    }

    public void validatePassword(Property mssqlProperties) throws Exception {
        // The password is read through getPassword, and a null or blank result both count as
        // missing.
        if ((mssqlProperties.getPassword("Password") == null) || (mssqlProperties.getPassword("Password").trim().length() <= 0)) {
            final CoreException cdcException = new CoreException(Error.MISSING_PASSWORD);
            logger.error(cdcException.getMessage());
            throw cdcException;
        }
    }

    public void validateAndInitalizeConnectionParam(Property mssqlProperties) throws Exception {
        String databaseName = null;
        // DatabaseName is required even when the URL names its own database.
        if ((mssqlProperties.getString("DatabaseName", "")).trim().length() > 0) {
            databaseName = mssqlProperties.getString("DatabaseName", "");
        } else {
            final CoreException cdcException = new CoreException(Error.MISSING_DATABASENAME);

            logger.error(cdcException.getMessage());

            throw cdcException;
        }

        String connectionURL = null;
        if ((mssqlProperties.getString("ConnectionURL", "")).trim().length() > 0) {
            connectionURL = mssqlProperties.getString("ConnectionURL", "");
            if (!connectionURL.contains("DatabaseName")) {
                connectionURL = connectionURL + ";databaseName=" + databaseName + ";";
            } else {
                // Otherwise the database named in the URL overrides the property: a segment
                // DatabaseName=hr sets databaseName to hr, the text after the first '=' is used,
                // and if several segments match, the last one wins.
                String[] splits = connectionURL.split(";");
                for (String split : splits) {
                    if (split.contains("DatabaseName")) {
                        String[] dbSplit = split.split("=");
                        databaseName = dbSplit[1];
                    }
                }
            }

            if (integratedSecurity) {
                connectionURL = connectionURL + ";integratedSecurity=true;authenticationScheme=nativeAuthentication;";
            }

            // to add the properties with default values.
            getRetryParams(mssqlProperties);
            // timeOut has just been set by getRetryParams; a policy value below 1 leaves it at 0,
            // and then no loginTimeout is added. With timeOut 30, the URL gains ;loginTimeout=30;.
            if(timeOut>0) {
                connectionURL = connectionURL + ";loginTimeout="+Integer.toString(timeOut)+ ";";
                if (logger.isInfoEnabled())
                    logger.info("connectionURL: " +connectionURL);
            }

            // The rewritten URL and the resolved database name are written back so that later
            // readers of these properties see them rather than the raw input.
            mssqlProperties.getMap().put("ConnectionURL", connectionURL);
            mssqlProperties.getMap().put("DatabaseName", databaseName);
        } else {
            final CoreException cdcException = new CoreException(Error.MISSING_CONNECTSTRING);
            logger.error(cdcException.getMessage());
            throw cdcException;
        }
    }
    /**
     * Parses connectionRetryPolicy as comma-separated key=value pairs, clamps the values and
     * writes the normalized policy plus QueryTimeout, retryInterval and maxRetries back. A missing
     * key leaves timeOut at its field value and leaves the other two at 0.
     */
    private void getRetryParams(Property mssqlProperties) throws Exception {
        if (logger.isInfoEnabled())
            logger.info("getting all parameters from Reader properties");
        String connectionRetryPolicy = null;
        int maxRetries=0;
        int retryInterval=0;

        // This default applies only when the property is absent; keys left out of a supplied
        // policy keep their fallbacks.
        String connectionRetryPolicyInput = mssqlProperties.getString("connectionRetryPolicy",
                "timeOut=30, retryInterval=30, maxRetries=3");
        Map<String, Object> connectionRetryPolicyMap = StringUtils.getKeyValuePairs(connectionRetryPolicyInput, ",", "=");
        if(connectionRetryPolicyMap.get("timeOut") != null){
            timeOut = StringUtils.getInt(connectionRetryPolicyMap, "timeOut");
            if(timeOut < 1)
                timeOut=0;
        }
        if(connectionRetryPolicyMap.get("maxRetries") != null){
            maxRetries = StringUtils.getInt(connectionRetryPolicyMap, "maxRetries");
            // Taken together, these two checks raise any maxRetries below 1 to 1: for example, -2
            // becomes 0 and then 1, while 5 stays 5.
            if(maxRetries < 1)
                maxRetries = 0;
            if (maxRetries < 1)
                maxRetries = 1;
        }
        if(connectionRetryPolicyMap.get("retryInterval") != null){
            retryInterval = StringUtils.getInt(connectionRetryPolicyMap, "retryInterval");
            if(retryInterval < 1)
                retryInterval = 0;
        }
        // For example, values timeOut 30, retryInterval 30 and maxRetries 3 give
        // timeOut=30,retryInterval=30,maxRetries=3.
        connectionRetryPolicy = "timeOut=" + timeOut + "," + "retryInterval" + "=" + retryInterval +
                "," + "maxRetries" + "=" + maxRetries;

        if (logger.isInfoEnabled())
            logger.info("retry policy: " +connectionRetryPolicy);
        mssqlProperties.getMap().put("connectionRetryPolicy", connectionRetryPolicy);
        // QueryTimeout gets the same number as timeOut, and all three values are stored as
        // strings.
        mssqlProperties.getMap().put("QueryTimeout",""+ timeOut +"");
        mssqlProperties.getMap().put("retryInterval",""+ retryInterval +"");
        mssqlProperties.getMap().put("maxRetries",""+ maxRetries +"");

    }

    /**
     * Each call appends the five fixed CDC system tables after any user list, separated by ';';
     * for example, dbo.a becomes
     * dbo.a;cdc.captured_columns;cdc.ddl_history;cdc.index_columns;cdc.lsn_time_mapping;dbo.systranschemas.
     * Calling it twice appends them again.
     */
    public void fillSystemTablesInExcludedTableList(Property mssqlProperties) {
        StringBuilder excludedTables = new StringBuilder("");
        /*
         * Stores all the table names to be excluded. Please note that there should
         * not be any space in the concatenated string.
         */
        if ((mssqlProperties.getString("ExcludedTables", "")).trim().length() > 0) {
            excludedTables.append(mssqlProperties.getString("ExcludedTables", ""));
            excludedTables.append(";");
        }
        excludedTables.append("cdc.captured_columns");
        excludedTables.append(";");
        excludedTables.append("cdc.ddl_history");
        excludedTables.append(";");
        excludedTables.append("cdc.index_columns");
        excludedTables.append(";");
        excludedTables.append("cdc.lsn_time_mapping");
        excludedTables.append(";");
        excludedTables.append("dbo.systranschemas");
        mssqlProperties.getMap().put("ExcludedTables", excludedTables.toString());
    }

    public Session validateAndInitalizePositionParam(Property mssqlProperties,
                                                     Map<String, Object> localCopyOfProperty) throws Exception {
        positiontype posType = positiontype.WA_POSITION_EOF;
        byte[] LSNValue = null;
        Session cdcSession = null;
        // Runs before the copy below so that the local property copy given to the Session already
        // holds the extended excluded list.
        fillSystemTablesInExcludedTableList(mssqlProperties);
        SourcePosition restartPosition = (SourcePosition) mssqlProperties.getObject("RestartPosition", null);
        localCopyOfProperty.putAll(mssqlProperties.getMap());
        boolean layered = false;
        layered = mssqlProperties.getBoolean("MSSqlLayered", false);
        // A restart position takes priority over StartPosition: in layered mode any non-null
        // SourcePosition is enough, while otherwise it must be a non-empty
        // PartitionedSourcePosition. In both cases an LSN-type Session is built with no LSN value.
        if ((layered && restartPosition != null && restartPosition instanceof SourcePosition)
                || ((!layered && (restartPosition != null && restartPosition instanceof PartitionedSourcePosition)) && !((PartitionedSourcePosition) restartPosition).isEmpty())) {
            logger.warn("Reader will start reading from restartPosition : " + restartPosition.toString());
            posType = positiontype.WA_POSITION_LSN;
            LSNValue = null;
            cdcSession = new Session(posType, LSNValue, localCopyOfProperty);
        } else if ((mssqlProperties.getString("StartPosition", "NOW").trim()).startsWith("TIME")) {
            posType = positiontype.WA_POSITION_TIMESTAMP;
            LSNValue = String.valueOf((mssqlProperties.getString("StartPosition", "NOW"))).getBytes();
            cdcSession = new Session(posType, LSNValue, localCopyOfProperty);
        } else if ((mssqlProperties.getString("StartPosition", "NOW").trim()).startsWith("LSN")) {
            posType = positiontype.WA_POSITION_LSN;
            LSNValue = String.valueOf((mssqlProperties.getString("StartPosition", "NOW"))).getBytes();
            cdcSession = new Session(posType, LSNValue, localCopyOfProperty);
        } else if ((mssqlProperties.getString("StartPosition", "NOW").trim()).equalsIgnoreCase("NOW")
                || (mssqlProperties.getString("StartPosition", "NOW").trim()).equalsIgnoreCase("EOF")) {
            posType = positiontype.WA_POSITION_EOF;
            LSNValue = null;
            if (logger.isInfoEnabled())
                logger.info("Reader will start reading from NOW.");
            cdcSession = new Session(posType, LSNValue, localCopyOfProperty);
        } else {
            final String errMsg = "Invalid StartPosition value specified: "
                    + mssqlProperties.getString("StartPosition", "NOW").trim();
            throw new MSSqlExternalException(com.alrivo.source.errorHandling.Error.INVALID_STARTPOSITION, errMsg);
        }
        return cdcSession;
    }

    public Session initialiseParams(Property mssqlProperties,
                                    Map<String, Object> localCopyOfProperty) throws Exception {
        Session cdcSession = null;
        // This must be set before validateAndInitalizeConnectionParam, which reads the field to
        // decide whether to add integrated security to the URL.
        integratedSecurity = mssqlProperties.getBoolean("IntegratedSecurity", false);
        validateAndInitalizeConnectionParam(mssqlProperties);
        if (!integratedSecurity) {
            validateUsername(mssqlProperties);
            validatePassword(mssqlProperties);
        }
        validateTables(mssqlProperties);
        // The position step comes last, so the property copy it takes holds the rewritten URL,
        // database name and retry values.
        cdcSession = validateAndInitalizePositionParam(mssqlProperties, localCopyOfProperty);
        return cdcSession;
    }

    /**
     * Works on a fresh Property over the source's stored properties and only checks presence; it
     * neither rewrites the URL nor validates StartPosition, and it keeps checking after each
     * reported error.
     */
    public static void validateOnCompile(final com.alrivo.runtime.compiler.Compiler compiler, final MetaInfo.MetaObject metaObject) {
        final MetaInfo.Source sourceInfo = (MetaInfo.Source) metaObject;
        final Property prop = new Property(sourceInfo.properties);
        final boolean integratedSecurity = prop.getBoolean("IntegratedSecurity", false);
        if (!integratedSecurity) {
            if ((prop.getString("Username", "")).trim().length() <= 0) {
                final CoreException cdcException = new CoreException(Error.MISSING_USERNAME);
                logger.error(cdcException.getMessage());
                compiler.error(cdcException.getMessage(), null);
            }

            if ((prop.getPassword("Password") == null) || (prop.getPassword("Password").trim().length() <= 0)) {
                final CoreException cdcException = new CoreException(Error.MISSING_PASSWORD);
                logger.error(cdcException.getMessage());
                compiler.error(cdcException.getMessage(), null);
            }
        }

        if ((prop.getString("DatabaseName", "")).trim().length() <= 0) {
            final CoreException cdcException = new CoreException(Error.MISSING_DATABASENAME);
            logger.error(cdcException.getMessage());
            compiler.error(cdcException.getMessage(), null);
        }

        if ((prop.getString("ConnectionURL", "")).trim().length() <= 0) {
            final CoreException cdcException = new CoreException(Error.MISSING_CONNECTSTRING);
            logger.error(cdcException.getMessage());
            compiler.error(cdcException.getMessage(), null);
        }

        if ((prop.getString("Tables", "")).trim().length() <= 0) {
            final CoreException cdcException = new CoreException(Error.MISSING_TABLELIST);
            logger.error(cdcException.getMessage());
            compiler.error(cdcException.getMessage(), null);
        }
    }
}
