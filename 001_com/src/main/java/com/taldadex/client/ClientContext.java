/*
 * Holds a connection pool, a database type string and a Property set for a client. All three are
 * set only in the constructor and read through getters, with no setters.
 */
package com.taldadex.client;

import com.taldadex.JDBCConnectionPool.JDBCConnectionPool;
import com.alrivo.source.lib.prop.Property;

public class ClientContext
{
	private JDBCConnectionPool connPool;
	private String dbType;
	private Property property;

	public ClientContext(JDBCConnectionPool connPool, String databaseType, Property prop)
	{
		this.connPool = connPool;
		this.dbType = databaseType;
		this.property = prop;
	}

	public JDBCConnectionPool getConnectionPool()
	{
		return connPool;
	}

	public String getDatabaseType()
	{
		return dbType;
	}

	public Property getPropertyData()
	{
		return property;
	}
}
