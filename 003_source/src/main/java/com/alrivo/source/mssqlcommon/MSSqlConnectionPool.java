/*
 * JDBCConnPool subclass whose two overrides only call the parent, so it behaves exactly like
 * JDBCConnPool.
 */
package com.alrivo.source.mssqlcommon;

import com.alrivo.pool.JDBCConnPool;
import com.alrivo.pool.ResourceException;

import java.sql.Connection;

public class MSSqlConnectionPool extends JDBCConnPool {
    public MSSqlConnectionPool() {
    }

    @Override
    public Connection createResource() throws ResourceException {
        return super.createResource();
    }

    @Override
    public boolean closeResource(Connection t) throws ResourceException {
        return super.closeResource(t);
    }
}
