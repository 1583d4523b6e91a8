package com.taldadex.ddl.lib.interfaces;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.alrivo.uuid.UUID;

/**
 * The source side of type evolution: how names in DDL text are read and how an evolved table
 * becomes a type.
 */
public interface SourceTypeInformationProvider {

	/** Identifier rules of the source database, for names read from DDL text. */
	IdentifierMetadata getIdentifierMetadata();

	/** UUID of the source component, for notifications. */
	UUID getSourceUUID();

	/** Creates the type of the evolved table and returns its UUID. */
	UUID createType(TableInfo tableInfo) throws Exception;
}
