/*
 * SQLException subtype that only forwards reason, SQL state and vendor error code to SQLException.
 */
package com.taldadex.oracle.exception;

import java.sql.SQLException;

public class MissingFileException extends SQLException {
    public MissingFileException(String reason, String sqlState, int errorCode) {
        super(reason, sqlState, errorCode);
    }
}
