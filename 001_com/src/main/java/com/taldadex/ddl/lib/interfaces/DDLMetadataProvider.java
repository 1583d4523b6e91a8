package com.taldadex.ddl.lib.interfaces;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.enums.SourceCDDLAction;

/**
 * What the reader tells the TypeEvolutionManager about the DDL it is handing over.
 * adapterMetadata is the reader's own object, passed back unchanged.
 */
public interface DDLMetadataProvider {

	/** Position of the DDL being handled. */
	SourcePosition getSourcePosition();

	/** The fully qualified table of the DDL; the argument is the name read from the DDL text. */
	TableIdentifier getFullyQualifiedName(Object adapterMetadata, TableIdentifier fullyQualifiedTableName);

	boolean isExcludedTable(Object adapterMetadata, TableIdentifier fullyQualifiedTableName);

	boolean isExcludedColumn(Object adapterMetadata, TableIdentifier fullyQualifiedTableName, Identifier columnName);

	/** Called with the evolved type before the DDL is propagated. */
	void updateTypeEvolutionResult(Object adapterMetadata, TypeInfo typeInfo, SourceCDDLAction action);

	void publishMonitorMetrics(MonitorEventsCollection events);
}
