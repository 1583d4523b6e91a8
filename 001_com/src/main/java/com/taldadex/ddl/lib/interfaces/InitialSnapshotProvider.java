package com.taldadex.ddl.lib.interfaces;

import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.TypeInfo;

import java.util.Map;

/**
 * Gives the type of a table as the reader knows it when no evolved type is kept for it.
 */
public interface InitialSnapshotProvider {

	/** Returns null when the reader has no type for the table. */
	TypeInfo getTypeInfoForTable(TableIdentifier fullyQualifiedTableName, Object adapterPayload) throws Exception;

	void updateLocalCacheWithTypeInfoFromERATable(Map<TableIdentifier, TypeInfo> exisitingTypeDetails,
			Object adapterPayload) throws Exception;
}
