/*
 * Metadata lookup client that returns table metadata for one table or for a named batch, and lists
 * of object names for one object type or several at once.
 */
package com.taldadex.client.intf;

import com.taldadex.ddl.lib.dto.TableInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MetaClientIntf
{
	public TableInfo getMetadata(String tablename) throws Exception;

	public Map<String, TableInfo> getMetadata(Collection<String> tables) throws Exception;

	public List<String> getObjectList(String objectType) throws Exception;

	public Map<String, List<String>> getObjectList(String[] objectTypes) throws Exception;
}
