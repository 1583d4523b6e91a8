/*
 * Maps a database name to the handler that decides which column types are timestamps.
 * DatabaseHandler is the catch-all for unrecognised names and for null. Spanner, ASE and Sybase
 * names match ignoring case, while the other names must match exactly.
 */
package com.taldadex.handler;

import com.alrivo.common.constants.Constant;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseHandlerFactory {

    private static final Logger logger = LogManager.getLogger(DatabaseHandlerFactory.class);

    public static DatabaseHandlerIntf getHandler(String dbName) {
        try {
            // This comparison is case sensitive, as are those for mysql, mariadb and the SQL
            // Server constant, so "Oracle" skips this branch.
            if ("oracle".equals(dbName)) {
                return new OracleHandler();
            } else if ("mysql".equals(dbName) || "mariadb".equals(dbName)) {
                return new MySQLHandler();
            } else if (Constant.CLOUD_SPANNER.equalsIgnoreCase(dbName)
                    || Constant.GOOGLE_CLOUD_SPANNER.equalsIgnoreCase(dbName)) {
                return new SpannerHandler();
            } else if (Constant.ASE_TYPE.equalsIgnoreCase(dbName)
                    || Constant.SYBASE_TYPE.equalsIgnoreCase(dbName) || Constant.SQL_SERVER_TYPE.equals(dbName)) {
                return new MSSQLHandler();
            } else {
                return new DatabaseHandler();
            }
        } catch (Exception e) {
            logger.warn("Could not initialize DatabaseHandler due to the following error. " + e.getMessage());
            // After any exception the caller gets null instead of a handler, so it must check for
            // null before calling isTimestamp.
            return null;
        }
    }
}
