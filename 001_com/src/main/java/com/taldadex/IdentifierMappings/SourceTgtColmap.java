/*
 * Source table, target table and their column map: one SourceToTargetColmap entry.
 */
package com.taldadex.IdentifierMappings;

import com.taldadex.Identifier.Identifier;

	class SourceTgtColmap{
		Identifier sourceTable;
		Identifier targetTable;
		ColumnMapValues columnMap;
	}
