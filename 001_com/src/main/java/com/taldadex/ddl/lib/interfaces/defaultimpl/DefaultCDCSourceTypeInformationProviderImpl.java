package com.taldadex.ddl.lib.interfaces.defaultimpl;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.ddl.lib.dto.TableInfo;
import com.taldadex.ddl.lib.interfaces.SourceTypeInformationProvider;
import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.layer.metaprovider.MetaRepositorImpl;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.DatabaseColumn;
import com.alrivo.source.lib.type.dtenum;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates evolved types in the metadata repository the way a CDC reader creates its table types.
 * Each column is a clone of the prototype (a new column of its class), so the source type name
 * maps to its column type through that class (setInternalColumnType).
 */
public class DefaultCDCSourceTypeInformationProviderImpl implements SourceTypeInformationProvider {

	private static final Logger logger = LogManager.getLogger(DefaultCDCSourceTypeInformationProviderImpl.class);

	private final String appName;
	private final UUID sourceUUID;
	private final String dbType;
	private final DatabaseColumn columnPrototype;
	private final dtenum dateTimeAs;
	private MetaRepositorImpl metaRepository;

	public DefaultCDCSourceTypeInformationProviderImpl(String appName, UUID sourceUUID, String dbType,
			DatabaseColumn columnPrototype, dtenum dateTimeAs) {
		this.appName = appName;
		this.sourceUUID = sourceUUID;
		this.dbType = dbType;
		this.columnPrototype = columnPrototype;
		this.dateTimeAs = dateTimeAs;
	}

	@Override
	public IdentifierMetadata getIdentifierMetadata() {
		return MetadataBuilder.build(dbType);
	}

	@Override
	public UUID getSourceUUID() {
		return sourceUUID;
	}

	/**
	 * A new UUID is asked for, so the repository creates (or replaces) the type of this name
	 * instead of reusing the table's previous one.
	 */
	@Override
	public UUID createType(TableInfo tableInfo) throws Exception {
		if (metaRepository == null) {
			// The source is looked up only now; it is in the repository once the reader runs.
			metaRepository = new MetaRepositorImpl(sourceUUID, dateTimeAs);
		}
		TableIdentifier tableName = tableInfo.getTableIdentifier();
		Table table = new Table(tableName.getSecondPart() == null ? null : tableName.getSecondPart().getName(),
				tableName.getThirdPart() == null ? null : tableName.getThirdPart().getName());
		ArrayList<Column> columns = new ArrayList<Column>();
		int index = 0;
		for (ColumnInfo columnInfo : tableInfo.getColumns()) {
			DatabaseColumn column = (DatabaseColumn) columnPrototype.clone();
			column.setName(columnInfo.getColumnName());
			column.setDataTypeName(columnInfo.getColumnType());
			column.setInternalColumnType(columnInfo.getColumnType());
			column.setKey(columnInfo.isKey());
			column.setIndex(index++);
			columns.add(column);
		}
		table.setColumns(columns);
		UUID typeUUID = metaRepository.createType(table, new UUID(System.currentTimeMillis()));
		logger.info("Created type " + typeUUID + " for evolved table " + tableInfo.getFullyQualifiedTableName()
				+ " of application " + appName);
		return typeUUID;
	}
}
