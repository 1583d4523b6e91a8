/*
 * Base class for JDBC clients: it takes the connection pool from the client context and keeps it
 * for subclasses to use.
 */
package com.taldadex.client.jdbc;

import com.taldadex.JDBCConnectionPool.JDBCConnectionPool;
import com.taldadex.client.ClientContext;

public class JDBCClient
{
    protected JDBCConnectionPool connPool;

    public JDBCClient(ClientContext ctx)
    {
        this.connPool = ctx.getConnectionPool();
    }
}
