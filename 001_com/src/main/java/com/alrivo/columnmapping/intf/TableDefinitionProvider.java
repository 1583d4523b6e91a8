/*
 * Looks up table definitions for column mapping: source info for an event, and source or target
 * table metadata by an untyped identifier, each lookup declaring the checked exceptions it may
 * raise.
 */
package com.alrivo.columnmapping.intf;

import com.alrivo.columnmapping.SourceTableInfo;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.event.Event;
import com.alrivo.exception.AdapterHaltableException;
import com.alrivo.exception.SchemaNotFoundException;
import com.alrivo.exception.TableNotFoundException;
import com.alrivo.source.cdc.common.Table;

public interface TableDefinitionProvider
{
	public SourceTableInfo getSourceInfo(Event eventRef);
	/**
	 * The identifier's type is left to the implementation.
	 */
	public Table getSourceTableInfo(Object tableIdentifier) throws TableNotFoundException, AdapterHaltableException, AdapterException;
	public Table getTargetTableInfo(Object tableIdentifier) throws TableNotFoundException, ConnectionException, AdapterHaltableException, SchemaNotFoundException;
}
