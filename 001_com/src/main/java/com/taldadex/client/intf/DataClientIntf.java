/*
 * Iterator-style data client: initialize it with a query context and SQL, step through with
 * hasNext and next, then close it.
 */
package com.taldadex.client.intf;

import com.taldadex.context.QueryContext;

public interface DataClientIntf
{
	public void initialize(QueryContext queryContext, String sqlQuery) throws Exception;
	public boolean hasNext() throws Exception;
	public Object next();
	public void close() throws Exception;
}
