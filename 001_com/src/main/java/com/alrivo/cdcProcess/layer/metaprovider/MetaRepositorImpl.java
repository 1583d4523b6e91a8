package com.alrivo.cdcProcess.layer.metaprovider;

import com.alrivo.cdcProcess.Table;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.Context;
import com.alrivo.runtime.TypeGenerator;
import com.alrivo.runtime.compiler.Compiler;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.compiler.TypeField;
import com.alrivo.runtime.compiler.TypeName;
import com.alrivo.runtime.compiler.stmts.CreateTypeStmt;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.DatabaseColumn;
import com.alrivo.source.lib.type.dtenum;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *This class is responsible for meta data related operation 
 *It contacts to meta repository for all types of task such as creating new type and get existing type uuid
 */
public class MetaRepositorImpl
{
	static Logger logger = LogManager.getLogger(MetaRepositorImpl.class);

	String compName;
	String nameSpace;
	dtenum dateTimeAs;

	/**
	 * Keys compare case-insensitively, so two keys differing only in case share one entry and the
	 * later put replaces it.
	 */
	private Map<String, TypeDefOrName> typeDefMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	private static final String UNDER_SCORE = "_";

	public MetaRepositorImpl(UUID compUUID, dtenum dtAs) throws MetaDataRepositoryException 
	{
		this.dateTimeAs = dtAs;
		// A UUID that does not name a Source fails this cast. A null result fails on the next
		// line.
		MetaInfo.Source sourceInfo = (MetaInfo.Source) MetadataRepository.getINSTANCE().getMetaObjectByUUID(compUUID,WASecurityManager.get().getTOKEN());

		this.compName = sourceInfo.name;
		this.nameSpace = sourceInfo.nsName;
	}

	/**
	 * This method returns typeUUID based on type Name(simplename without namespace and componentame)
	 */
	public UUID getTypeUUID(String name) throws MetaDataRepositoryException 
	{
		String typeName = createTypeName(this.nameSpace, this.compName, name);

		// As in createType(Table), the namespace prefix is dropped before the lookup.
		String typeNameWithoutNamespace = typeName.substring(typeName.indexOf('.')+1);
		MetaInfo.Type type = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByName(EntityType.TYPE,this.nameSpace, typeNameWithoutNamespace, 1,WASecurityManager.get().getTOKEN());
		if (type != null)
		{
			return type.getUuid();
		}
		return null;
	}

	/**
	 * This method builds the type name from namespace, component name and the given name
	 */
	private String createTypeName(String nameSpace, String compName, String name)
	{
		String typeName = TypeGenerator.getTypeName(nameSpace, compName, name);
		return typeName;
	}

	/**
	 * First it checks the uuid with meta repository 
	 * If type is not available in meta repository then create a new type and return new type uuid
	 * otherwise return existing type uuid
	 */
	public UUID createType(Table table,UUID uuid)throws Exception {
		String tableName = table.getFullyQualifiedName();
		String typeName = createTypeName(this.nameSpace, this.compName,tableName);

		// The lookup is by the given uuid, not by name. A type found this way is returned without
		// comparing its structure to the table.
		MetaInfo.Type type =(MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByUUID(uuid,WASecurityManager.get().getTOKEN());
		UUID typeUUID = null;
		if(type == null)
		{
			typeUUID = createType(typeName, table);
		}
		else
		{
			typeUUID = type.getUuid();
		}

		return typeUUID;
	}

	/**
	 * This method creates a type for the table, or reuses an existing type of the same name
	 * after checking that its structure matches the table
	 */
	public UUID createType(Table table) throws Exception
	{
		String tableName     = table.getFullyQualifiedName();
		ArrayList<Column> columns = table.getColumns();
		String typeName      = createTypeName(this.nameSpace, this.compName, tableName);
		// Drops everything up to the first dot, so "A.B_C" gives "B_C". With no dot, indexOf
		// returns -1 and the whole name is kept.
		String typeNameWithoutNamespace = typeName.substring(typeName.indexOf('.')+1);

		MetaInfo.Type type = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByName(EntityType.TYPE,this.nameSpace,typeNameWithoutNamespace, 1,WASecurityManager.get().getTOKEN());
		UUID typeUUID;
		if (type == null)
		{
			typeUUID = createType(typeName, table);
		}
		else
		{
			logger.warn("Type {" + typeName + "} already exists, comparing structure");

			Map<String, String> colMap = type.fields;

			// The count check runs first. The per-column checks below only prove that table
			// columns exist in the type, so extra fields in the type are caught only here.
			checkColumnSize(columns, colMap, tableName, type);
			for (Column column : columns)
			{
				DatabaseColumn dbCol = (DatabaseColumn) column;

				String colName = column.getName();
				String colNameInType = TypeGenerator.getValidJavaIdentifierName(colName);

				// Must run before checkFieldType. A missing field would otherwise reach it as null
				// and be reported as a type mismatch instead of a missing column.
				checkFieldAvailable(colMap, colName, typeName, tableName);
				checkFieldType(dbCol, colMap.get(colNameInType), typeName, tableName);
				checkFieldKey(type.keyFields, dbCol, typeName, tableName);
			}
			// A reused type is not added to typeDefMap. Only newly created types are recorded
			// there.
			typeUUID = type.getUuid();
			logger.warn("Existing Type {" + typeName + "} is identitical, continue with existing type." + " UUID {" + typeUUID.toString() + "}");
		} 
		return typeUUID;
	}

	/**
	 * This method creates new type based on columns in table and returns type uuid
	 */
	private UUID createType(String typeName, Table table) throws Exception
	{
		List<TypeField> fields = new LinkedList<>();
		for (Column column : table.getColumns())
		{
			DatabaseColumn dbCol         = (DatabaseColumn) column;
			String         colNameForType   = TypeGenerator.getValidJavaIdentifierName(dbCol.getName());
			String         colAliasForType  = dbCol.getName();
			// This must use the same mapping and dateTimeAs as checkFieldType, or a type created
			// here would later fail its own comparison.
			String 		   colType       = CDCConstant.getCorrespondingClassForCDCType(dbCol.getInternalColumnType().getType(), dateTimeAs);
			TypeName       newtype        = new TypeName(colType, 0);

			TypeField col   = null;

			// The key flag set here is what checkFieldKey compares against when the type is
			// reused.
			if(dbCol.isKey())
			{
				col  = new TypeField(colNameForType, colAliasForType, newtype, true);
			}
			else
			{
				col  = new TypeField(colNameForType, colAliasForType, newtype, false);
			}
			fields.add(col);
		}

		TypeDefOrName typeDef = new TypeDefOrName(typeName, fields);
		// The source is fetched by name, taking the latest object, rather than by the UUID given
		// to the constructor.
		MetaInfo.Source sourceInfo = (MetaInfo.Source) MetadataRepository.getINSTANCE().getLatestMetaObjectByName(EntityType.SOURCE, this.nameSpace, this.compName,null, WASecurityManager.get().getTOKEN());
		Context ctx = Context.createContext(WASecurityManager.get().getTOKEN());

		CreateTypeStmt ctStmt = new CreateTypeStmt(typeDef.typeName,true, typeDef, sourceInfo);
		CallBackExecutor cb = new CallBackExecutor();
		// The callback stores the new type's UUID in cb.uuid. If it is never called, this method
		// returns null.
		Compiler.compile(ctStmt, ctx, cb);

		// For owner "HR" and table "EMP" the key is "HR_EMP". It is built differently from the
		// fully qualified name used for the type name.
		String fullyQualifiedTableName = (table.getOwner() + UNDER_SCORE + table.getName());
		this.typeDefMap.put(fullyQualifiedTableName, typeDef);
		return cb.uuid;
	}

	/**
	 * This method check whether type size is same(expected same) as  columns in table 
	 * if not throws AdapterException
	 */
	private void checkColumnSize(ArrayList<Column> columnsFromTable, Map<String, String> columnsFromType,String tableName, MetaInfo.Type type) throws AdapterException {
		// Counts are compared because each table column maps to exactly one field in the type.
		if (columnsFromTable.size() != columnsFromType.size())
		{
			String errMsg =String.format("Type already exists with a different metadata for the table - {%s}. Existing type -{%s}. cannot proceed for the table {%s}, the type name - {%s.%s}",
					tableName,type,tableName, type.nsName, type.name);
			throw new AdapterException(errMsg);
		}
	}

	/**
	 * This method checks that each columns in the table available in corresponding type if not throw an AdapterException
	 */
	private void checkFieldAvailable(Map<String, String> colMap, String colName, String typeName, String tableName)throws AdapterException 
	{
		// The column name is converted the same way as when the type was created, so the two can
		// be matched.
		String colNameInType = TypeGenerator.getValidJavaIdentifierName(colName);
		if (!colMap.containsKey(colNameInType)) 
		{
			String errMsg = String.format("Column {%s} is missing in the type {%s} for table {%s}, can not continue", colName, typeName, tableName);
			throw new AdapterException(errMsg);
		}
	}

	/**
	 * This method checks wheather type that is available in meta repository for particular table have same column type as table column type
	 * if not throw an AdapterException
	 */
	private void checkFieldType(DatabaseColumn dbCol,String fieldTypeName, String typeName, String tableName)throws AdapterException 
	{
		String fieldType = CDCConstant.getCorrespondingClassForCDCType(dbCol.getInternalColumnType().getType(),dateTimeAs);
		// fieldTypeName is null when the field is absent, and equals then reports a mismatch.
		if (!fieldType.equals(fieldTypeName))
		{
			String errMsg = String.format("Expected '%s.%s' of type {%s} to be {%s}. " +"Column type mismatch, can not proceed for table {%s}. Existing type - {%s}",typeName, dbCol.getName(), fieldType, fieldTypeName, tableName, typeName); 
			throw new AdapterException(errMsg);
		}
	}

	/**
	 * This method checks that the column is a key in the table exactly when it is a key field in the existing type
	 * If not throws an AdapterException
	 */
	private void checkFieldKey(List<String> keyFields, DatabaseColumn dbCol, String typeName,String tableName) throws AdapterException
	{
		String colNameInType = TypeGenerator.getValidJavaIdentifierName(dbCol.getName());
		// The key flag must match in both directions: a key in the type must be a key in the
		// table, and the reverse.
		if (keyFields.contains(colNameInType) && !dbCol.isKey())
		{
			String errMsg = String.format("Expected '%s.%s' to be a key field, can not proceed for table {%s}. Existing type - {%s}", typeName, dbCol.getName(), tableName, typeName);
			throw new AdapterException(errMsg);
		}

		if (dbCol.isKey() && !keyFields.contains(colNameInType)) 
		{
			String errMsg = String.format("Expected '%s.%s' is not to be a key field since it is not defined as a key before, can not proceed for table {%s}. Existing type - {%s}", typeName, dbCol.getName(), tableName,typeName);
			throw new AdapterException(errMsg);
		}
	}

	/**
	 * Returns the live map, so any change a caller makes is seen here.
	 */
	public Map<String, TypeDefOrName> getTypeDefMap()
	{
		return typeDefMap;
	}
}
