/*
 * Wraps a JDBC session to an Oracle database for reading SCN boundaries. The Property constructor
 * opens the session, fixes its date and timestamp formats and prepares a per-thread redo query
 * once, for getMinimumThreadSCN to reuse. The SCN methods refuse to run after disconnect has set
 * isDisconnectCalled. getDistinctThreads seeds openThreads while that set is still empty. Both
 * validateStatus overloads accept every row here and can be overridden to filter threads, and
 * isConnectionFailure classifies exceptions by matching codes and message text.
 */
package com.taldadex.oraclereader;

import com.taldadex.oraclereader.exception.CloseCalledException;
import com.taldadex.oraclereader.exception.RACNodeInconsistentException;
import com.alrivo.DBCommons.ConnectionContext;
import com.alrivo.DBCommons.ConnectionManager;
import com.alrivo.DBCommons.ConnectionUtil;
import com.alrivo.cdcProcess.oracle.exception.OracleException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.alrivo.source.lib.constant.CDCConstant;

public class OracleConnection implements Serializable {

    /**
     * Primary session, used by most queries here; disconnect closes it and sets it to null.
     */
    protected  Connection dbConnection;
    /**
     * Used only by checkConnection and its accessor, separate from dbConnection.
     */
    Connection auxConnection;
    /**
     * Set only by the Property constructor and reused on each getMinimumThreadSCN call; disconnect
     * closes it.
     */
    protected PreparedStatement redoChangeStmt = null;
    protected Logger logger = LogManager.getLogger(OracleConnection.class);
    String userName;
    /**
     * Once set by disconnect it is never reset, so the SCN methods throw CloseCalledException from
     * then on.
     */
    private boolean isDisconnectCalled = false;
    /**
     * Filled by getDistinctThreads only while empty, and handed out by reference through
     * getOpenThreads.
     */
    protected HashSet<String> openThreads = new HashSet<>();

    /**
     * Order matters: getRedoChangeStatement prepares on dbConnection, so the connection must exist
     * first.
     */
    public OracleConnection(Property prop) throws SQLException {
        this.dbConnection = createNewConnection(prop);
        this.redoChangeStmt = getRedoChangeStatement(prop);
    }

    /**
     * Wraps an existing connection as is: no NLS settings are applied, redoChangeStmt stays null
     * and userName is never set.
     */
    public OracleConnection(Connection dbc) {
        this.dbConnection = dbc;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Mutates the caller's property map: it adds a program name built from the component name plus
     * the ConnectionType suffix, or "LG" if there is none, and removes ConnectionType after use.
     */
    private Connection createNewConnection(Property properties) throws SQLException {
        String connectionURL = properties.getString("ConnectionURL", "");
        String username = properties.getString("Username", "");
        String password = properties.getPassword("Password");
        // Any failure while building the name, such as a missing appName causing a
        // NullPointerException, is only logged at debug level, and the connection is still opened.
        try {
            if (properties.getMap().get("ConnectionType") != null) {
                properties.getMap().put(AppNameUtil.PROGRAM_NAME, AppNameUtil.getComponentName(properties.propMap.get("appName").toString(), (UUID) properties.propMap.get("UUID")) + '-' + properties.getMap().get("ConnectionType"));
                properties.getMap().remove("ConnectionType");
            } else {
                properties.getMap().put(AppNameUtil.PROGRAM_NAME, AppNameUtil.getComponentName(properties.propMap.get("appName").toString(), (UUID) properties.propMap.get("UUID")) + '-' + "LG");
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
            logger.debug("Naming JDBC connection with component name is not done.");
        }
        ConnectionContext connCtx = new ConnectionContext(connectionURL, properties.getMap(),
                username, password);
        // Recorded before connecting, so getUserName returns it even if the connection attempt
        // throws.
        this.userName = username;
        // With SSLConfig set, the URL comes from the Properties built by ConnectionUtil rather
        // than ConnectionURL, and row prefetch uses FetchSize or the library default.
        if (!properties.getString("SSLConfig", "").isEmpty()) {
            Properties props = (com.alrivo.DBCommons.ConnectionUtil.getConnectionProperties(properties.getMap()));
            String fetchsize = String.valueOf(properties.getInt("FetchSize", CDCConstant.DEFAULT_FETCH_SIZE));
            props.setProperty("defaultRowPrefetch", fetchsize);
            props.setProperty("oracle.net.keepAlive", "2000");
            connCtx = new ConnectionContext(props.getProperty("url"), props, properties.getMap(), username, password);
            Connection conn = ConnectionManager.getConnection(connCtx);
            return setNLS(conn);
        } else {
            logger.info("Connecting to {" + connectionURL + "} User : {" + username + "} ");
            Connection conn = ConnectionManager.getConnection(connCtx);
            logger.info("Sucessfully  established connection");
            return setNLS(conn);
        }
    }

    /**
     * Fixes the session's date, timestamp and timestamp-with-zone formats, so string conversions
     * in this session, such as the bind in convertTimeToSCN, use a known layout.
     */
    private Connection setNLS(Connection oraConn) throws SQLException {
        try (Statement stmt = oraConn.createStatement()) {
            stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT = 'DD-MON-YYYY HH24:MI:SS'");
            stmt.execute("ALTER SESSION SET NLS_TIMESTAMP_FORMAT = 'DD-MON-YYYY HH24:MI:SS.FF9'");
            stmt.execute("ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT = 'DD-MON-YYYY HH24:MI:SS.FF9 TZR'");
        }
        return oraConn;
    }

    public Connection getConnection() {
        return dbConnection;
    }

    /**
     * The flag is set before any close, so SCN methods are blocked even when closing fails; the
     * inner finally closes and nulls dbConnection even if the statement close throws.
     */
    public void disconnect() throws OracleException {
        isDisconnectCalled = true;
        try {
            try {
                if (redoChangeStmt != null && !redoChangeStmt.isClosed()) {
                    redoChangeStmt.close();
                    // Nulled only when it was still open; an already closed statement keeps its
                    // reference.
                    redoChangeStmt = null;
                }
            } finally {
                if (dbConnection != null && !dbConnection.isClosed()) {
                    dbConnection.close();
                }
                dbConnection = null;
            }
        } catch (SQLException e) {
            // Any SQLException from either close is wrapped as FAILED_CONNECTION, logged and
            // rethrown.
            String errorString = ";ErrorCode : " + e.getErrorCode() + ";SQLCode : " + e.getSQLState() + ";SQL Message : " + e.getMessage();
            OracleException orclException = new OracleException(com.alrivo.cdcProcess.oracle.exception.Error.FAILED_CONNECTION, (errorString));
            logger.error(orclException.getMessage());
            throw orclException;
        }
    }

    /**
     * Runs the caller's SQL and reads a column named COUNT from its first row only; for example,
     * required 3 with COUNT 2 returns false. A null or empty query returns true without touching
     * the database.
     */
    public boolean checkPrivileges(int requiredPrivCount, String privileges) throws OracleException {
        if (privileges != null && !privileges.isEmpty()) {
            int privCount = 0;
            boolean returnvalue = true;
            PreparedStatement preparedStmt = null;
            ResultSet resultSet = null;
            try {
                preparedStmt = getConnection().prepareStatement(privileges);
                resultSet = preparedStmt.executeQuery();
                resultSet.next();
                privCount = resultSet.getInt("COUNT");
                if (privCount < requiredPrivCount) {
                    returnvalue = false;
                }
                // Closed here and again in finally; JDBC makes closing an already closed statement
                // or result set a no-op.
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStmt != null) {
                    preparedStmt.close();
                }
            } catch (SQLException e) {
                String errorString = ";ErrorCode : " + e.getErrorCode() + ";SQLCode : " + e.getSQLState() + ";SQL Message : " + e.getMessage();
                OracleException orclException = new OracleException(com.alrivo.cdcProcess.oracle.exception.Error.FAILED_SQL_EXECUTION, (errorString));
                logger.error(orclException.getMessage());
                throw orclException;
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                    if (preparedStmt != null) {
                        preparedStmt.close();
                    }
                } catch (SQLException ex) {

                }
            }
            return returnvalue;
        } else {
            return true;
        }
    }

    /**
     * Only SUPPLEMENTAL_LOG_DATA_MIN from the first GV$DATABASE row decides the result: "NO" in
     * any case gives false, and any other value gives true; the other three columns are only
     * logged.
     */
    public boolean isSupLoggingEnabled() throws OracleException {
        String suppEnabled = null;
        PreparedStatement preparedStmt = null;
        ResultSet resultSet = null;
        try {
            preparedStmt = getConnection().prepareStatement("SELECT SUPPLEMENTAL_LOG_DATA_MIN, SUPPLEMENTAL_LOG_DATA_PK,SUPPLEMENTAL_LOG_DATA_UI,SUPPLEMENTAL_LOG_DATA_ALL\n"
                    + "FROM GV$DATABASE");
            resultSet = preparedStmt.executeQuery();
            resultSet.next();
            suppEnabled = resultSet.getString("SUPPLEMENTAL_LOG_DATA_MIN");

            if (logger.isInfoEnabled()) {
                logger.info("Supplemental Minimal Logging Type : " + resultSet.getString("SUPPLEMENTAL_LOG_DATA_MIN") + "\n"
                        + "Supplemental Primary Key : " + resultSet.getString("SUPPLEMENTAL_LOG_DATA_PK") + "\n"
                        + "Supplemental Unique Index : " + resultSet.getString("SUPPLEMENTAL_LOG_DATA_UI")
                        + "Supplemental All Column Logging : " + resultSet.getString("SUPPLEMENTAL_LOG_DATA_ALL"));
            }
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStmt != null) {
                preparedStmt.close();
            }
        } catch (SQLException e) {
            String errorString = ";ErrorCode : " + e.getErrorCode() + ";SQLCode : " + e.getSQLState() + ";SQL Message : " + e.getMessage();
            OracleException orclException = new OracleException(com.alrivo.cdcProcess.oracle.exception.Error.FAILED_SQL_EXECUTION, (errorString));
            logger.error(orclException.getMessage());
            throw orclException;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStmt != null) {
                    preparedStmt.close();
                }
            } catch (SQLException e) {

            }
        }
        if (suppEnabled.equalsIgnoreCase("NO")) {
            return false;
        } else {
            return true;
        }
    }

    public Connection auxConnection() {
        return auxConnection;
    }

    /**
     * Reachability probe: a query that succeeds returns normally, and any SQLException is wrapped
     * as FAILED_SQL_EXECUTION.
     */
    public void checkConnection() throws OracleException {
        try {
            try (PreparedStatement pingStatement = auxConnection.prepareStatement("select sysdate from dual");
                    ResultSet pingResult = pingStatement.executeQuery()) {
                return;
            }
        } catch (SQLException exSQLException) {
            throw new OracleException(com.alrivo.cdcProcess.oracle.exception.Error.FAILED_SQL_EXECUTION, exSQLException.getMessage());
        }
    }

    /**
     * Returns an empty string instead of failing after disconnect has nulled dbConnection.
     */
    public String getDBProductVersion() throws SQLException {
        if (dbConnection == null) {
            return "";
        }
        DatabaseMetaData meta = dbConnection.getMetaData();
        String productVersion = meta.getDatabaseProductVersion();
        return productVersion;
    }

    /**
     * The SCN is read as a string from the first row and parsed; if no row comes back, currSCN
     * stays null and Long.valueOf throws NumberFormatException.
     */
    protected Long getCurrentSCN() throws OracleException, SQLException, CloseCalledException {
        if (isDisconnectCalled) {
            CloseCalledException e = new CloseCalledException("Connection is disconnected, operation to get current SCN not possible");
            throw e;
        }
        String currSCN = null;
        ResultSet currentSCNResult = null;
        PreparedStatement currentSCNPreparedStmt = null;
        try {
            currentSCNPreparedStmt = dbConnection.prepareStatement("select current_scn from gv$database");
            currentSCNResult = currentSCNPreparedStmt.executeQuery();
            if (currentSCNResult.next()) {
                currSCN = currentSCNResult.getString("current_scn");
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            if (currentSCNResult != null) {
                currentSCNResult.close();
            }
            if (currentSCNPreparedStmt != null) {
                currentSCNPreparedStmt.close();
            }
        }
        return Long.valueOf(currSCN);
    }

    /**
     * Needs an instance built with the Property constructor, since only that one prepares
     * redoChangeStmt.
     */
    protected Long getMinimumThreadSCN(HashSet<Integer> runningThreads) throws SQLException, RACNodeInconsistentException, ConnectionException {
        if (isDisconnectCalled) {
            CloseCalledException e = new CloseCalledException("Connection is disconnected, operation to get current SCN not possible");
            throw e;
        }
        // Stays Long.MAX_VALUE if no row passes validateStatus, so callers get that value for "no
        // thread".
        long minThreadSCN = Long.MAX_VALUE;
        try (ResultSet rs = redoChangeStmt.executeQuery()) {
            while (rs.next()) {
                int threadID = rs.getInt(1);
                long threadSCN = rs.getLong(2);
                String status = rs.getString(3);
                if (logger.isDebugEnabled()) {
                    logger.debug("Fetched scn for Thread# : " + threadID + " SCN : " + threadSCN + " Status : " + status);
                }
                // Keeps the lowest SCN among accepted threads, e.g. thread 1 at 500 and thread 2
                // at 480 gives 480.
                if (validateStatus(status, threadID, runningThreads, threadSCN) && threadSCN < minThreadSCN) {
                    minThreadSCN = threadSCN;
                }
            }
        }
        return minThreadSCN;
    }

    /**
     * Accepts every row here; an override may throw the declared exceptions to abort the scan.
     */
    protected boolean validateStatus(String status, Integer threadID, HashSet<Integer> runningThreads, Long threadSCN) throws RACNodeInconsistentException, ConnectionException {
        return true;
    }

    public boolean validateStatus(Integer threadID) {
        return true;
    }

    /**
     * For each thread takes the highest NEXT_CHANGE# among its archived logs, then the lowest of
     * those across accepted threads.
     */
    protected Long getMinArchiveThreadSCN() throws SQLException {
        if (isDisconnectCalled) {
            CloseCalledException e = new CloseCalledException("Connection is disconnected, operation to get current SCN not possible");
            throw e;
        }
        long minThreadSCN = Long.MAX_VALUE;
        try (PreparedStatement stmt = dbConnection.prepareStatement("SELECT THREAD#,MAX(NEXT_CHANGE#) FROM V$ARCHIVED_LOG GROUP BY THREAD#");
                ResultSet rs = stmt.executeQuery();) {
            while (rs.next()) {
                int threadID = rs.getInt(1);
                long threadSCN = rs.getLong(2);
                if (logger.isDebugEnabled()) {
                    logger.debug("Fetched scn for Thread# : " + threadID + " SCN : " + threadSCN);
                }
                if (validateStatus(threadID) && threadSCN < minThreadSCN) {
                    minThreadSCN = threadSCN;
                }
            }
        }
		// NEXT_CHANGE# is the first SCN of the following log, so one less is the last SCN archived
		// on every thread; e.g. maxima 1001 and 901 give 900. With no rows this returns
		// Long.MAX_VALUE - 1.
		return minThreadSCN - 1;
    }

    public Long getSCN() throws Exception {
        return getCurrentSCN();
    }

    /**
     * Returns each redo thread number found in v$log once, in the order the query returns them.
     */
    public List<Integer> getRacInstances() throws SQLException {
        List<Integer> racInstances = new ArrayList<>();
        try (PreparedStatement racInstancesStmt = dbConnection.prepareStatement("SELECT UNIQUE thread# FROM v$log \n");
                ResultSet rs = racInstancesStmt.executeQuery()) {

            while (rs.next()) {
                racInstances.add(rs.getInt(1));
            }
        }
        return racInstances;
    }

    /**
     * The string is bound as a parameter and converted by the database, so it must match the
     * session timestamp format set by setNLS.
     */
    public Long convertTimeToSCN(String startTimeStamp) throws OracleException {
        Long scn = null;
        try {
            PreparedStatement timeToSCN = null;
            ResultSet resultSet = null;
            timeToSCN = getConnection().prepareStatement("select timestamp_to_scn(?) from dual");
            try {
                timeToSCN.setString(1, startTimeStamp);
                resultSet = timeToSCN.executeQuery();
                resultSet.next();
                scn = resultSet.getLong(1);
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } finally {
                    timeToSCN.close();
                }
            }

        } catch (SQLException e) {
            String errorString = ";ErrorCode : " + e.getErrorCode() + ";SQLCode : " + e.getSQLState() + ";SQL Message : " + e.getMessage();
            OracleException orclException = new OracleException(com.alrivo.cdcProcess.oracle.exception.Error.FAILED_CONVERSION_TIMESTAMP_TO_SCN, (errorString));
            throw orclException;
        }
        return scn;
    }

    /**
     * Thread numbers are kept as strings, matching the type of openThreads.
     */
    public HashSet<String> getDistinctThreads() throws SQLException {
        HashSet<String> distinctThreads = new HashSet<>();
        try (PreparedStatement distinctThreadsStmt = getConnection().prepareStatement("SELECT DISTINCT(THREAD#) FROM V$THREAD"); ResultSet rs = distinctThreadsStmt.executeQuery()) {
            while (rs.next()) {
                distinctThreads.add(rs.getString(1));
            }
        }
        // Only the first non-empty result seeds openThreads; threads that appear later are not
        // added.
        if (openThreads.isEmpty()) {
            openThreads.addAll(distinctThreads);
        }
        return distinctThreads;
    }

    // Matches SQL states, Oracle error numbers and messages that indicate a lost or refused connection
    public static boolean isConnectionFailure(Exception e) {
        String err = "";
        // For a RuntimeException the SQL state comes from its cause if that is recoverable; the
        // exception's own message is always appended, so codes inside message text match too.
        if (e instanceof RuntimeException) {
            Throwable exp = e.getCause();
            if (exp instanceof SQLRecoverableException) {
                err += ((SQLRecoverableException) exp).getSQLState();
            }
        } else if (e instanceof SQLRecoverableException) {
            err += ((SQLRecoverableException) e).getSQLState();
        }
        err += " " + e.getMessage();
        // Substring matching: e.g. state "08006" or a message containing "Connect", as in
        // "Connection reset", counts as a connection failure; the match is case-sensitive.
        if (err.contains("08000") || err.contains("08001") || err.contains("08002") || err.contains("08003") || err.contains("08004") || err.contains("08006") || err.contains("12505") || err.contains("12528") || err.contains("28001") || err.contains("01005") || err.contains("Connect") || err.contains("invalid username/password") || err.contains("No more data to read from socket")) {
            return true;
        }
        return false;
    }

    public HashSet<String> getOpenThreads() {
        return this.openThreads;
    }

    // With a propagation delay configured, each thread's last redo SCN is shifted back by that many seconds
    private PreparedStatement getRedoChangeStatement(Property prop) throws SQLException {
        if (prop.getMap().containsKey("_h_PropagationDelay")) {
            String propagationDelay = prop.getString("_h_PropagationDelay", "5");
            // String.replace puts the delay text directly into the SQL in place of the single '?',
            // since a bind marker inside a quoted literal would not be a parameter; a delay of 5
            // gives INTERVAL '5' SECOND.
            String sql = "SELECT THREAD#, TIMESTAMP_TO_SCN(SCN_TO_TIMESTAMP(LAST_REDO_CHANGE#) - INTERVAL '?' SECOND), STATUS FROM V$THREAD".replace("?", propagationDelay);
            PreparedStatement redoChangeStmt = dbConnection.prepareStatement(sql);
            return redoChangeStmt;
        } else {
            // Without a delay, each thread's raw LAST_REDO_CHANGE# is returned.
            String sql = "SELECT THREAD#, LAST_REDO_CHANGE#, STATUS FROM V$THREAD";
            PreparedStatement redoChangeStmt = dbConnection.prepareStatement(sql);
            return redoChangeStmt;
        }
    }
}
