/*
 * Caches table definitions and their repository type UUIDs for a CDC pipeline, and parses the
 * "Tables" property for per-table column selections. The constructor reads the provider flags,
 * splits "Tables" on ';', records column sets in excludedTableColMap or includedTableColMap,
 * writes the list back with the column selections stripped, and then loads the extended table
 * properties that getKeyCols reads. Lookups by name or identifier fill tableCache and
 * tableUUIDCache together. On a miss they call getTableDefinition, register the result with
 * metaRepoImpl and stamp the UUID onto the Table. getTableDefinition, createInstance,
 * getTableNames, initializeTableCache and updateLocalCacheForTable are defaults here that return
 * null or do nothing.
 */
package com.alrivo.cdcProcess.layer.metaprovider;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.StringParser;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.taldadex.specialNameHandler.Parser;
import com.taldadex.specialNameHandler.ParserFactory;
import com.alrivo.cdcProcess.Table;
import com.alrivo.cdcProcess.layer.metaprovider.exception.TableNotFoundException;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.dtenum;
import com.alrivo.utility.CDCTablesProperty;
import com.alrivo.utility.ParserUtility;
import com.alrivo.uuid.UUID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetacacheProvider implements MetaCacheProviderIntf, TypeUUIDGetter {
    private static final Logger logger = LogManager.getLogger(MetacacheProvider.class);
    /**
     * Every get, put and remove in this class wraps the caller's identifier in a new
     * NormalIdentifier before using it as a key.
     */
    Map<Identifier, UUID> tableUUIDCache;
    /**
     * Each Table is stored twice, under its name and under its type UUID's string form, so name
     * lookups and getTableStructure(UUID) reach the same object; removeTableType drops both keys.
     */
    Map<String, Table> tableCache;
    UUID compUUID;
    MetaRepositorImpl metaRepoImpl;
    /**
     * These three defaults are overwritten in the constructor from the "Compression",
     * "SendBeforeImage" and "PopulateSQLRedo" properties.
     */
    private boolean compressionEnabled = false;
    private boolean sendBeforeImage = true;
    private boolean populateSqlRedo = false;
    private UUID sourceUUID = null;
    private static final char openParanthesis = '(';
    private static final char closeParanthesis = ')';
    /**
     * Holds the ';'-separated entries of "Tables"; initializeExInTableColMap trims each entry in
     * place.
     */
    private String[]individualTableProp;
    /**
     * Accumulates the table entries joined by ';' with their "(...)" column lists removed; while
     * it is empty no separator is added before the next entry.
     */
    protected String rawTableList = "";

    /*
    structure to hold Excluded/Included column key as
    <tablename, set of column names/>
     */
    protected HashMap<Identifier, HashSet<String>> excludedTableColMap = null;
    protected HashMap<Identifier, HashSet<String>> includedTableColMap = null;
    protected  Parser parser;

    /**
     * Maps table name to column-group lists; getKeyCols reads only the KEYCOLUMNS group.
     */
    protected Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> tableNamePropertyMap = null;


    /**
     * The steps run in order: the parser must exist before the table list is split, and "Tables"
     * is rewritten only after every entry has been parsed.
     */
    public MetacacheProvider(UUID compUUID, Property prop, String dbType) throws MetaDataRepositoryException, TransactionManagerException {
        // The parser chosen for dbType performs all splitting, index lookups and FQN resolution in
        // the column-selection helpers below.
        parser = ParserFactory.getParser(dbType);
        tableUUIDCache = new HashMap<>();
        tableCache = new HashMap<>();
        metaRepoImpl = new MetaRepositorImpl(compUUID, getReturnDateTimeAs(prop));
        compressionEnabled = (Boolean) prop.getObject("Compression", false);
        sendBeforeImage = (Boolean) prop.getObject("SendBeforeImage", true);
        populateSqlRedo = (Boolean) prop.getObject("PopulateSQLRedo", false);
        sourceUUID = (UUID) prop.getObject(Property.SOURCE_UUID, null);

        // For example "S.T1(-C1,-C2);S.T2" yields the entries "S.T1(-C1,-C2)" and "S.T2".
        individualTableProp =  parser.split(prop.getString("Tables", ""), ';');
        // For that example, rawTableList becomes "S.T1;S.T2" and excludedTableColMap maps S.T1 to
        // the normalised names of C1 and C2.
        initializeExInTableColMap(individualTableProp);

        // Replace the table list with the one stripped of column selections
        if (!rawTableList.isEmpty()) {
            // This changes the shared Property map, so later readers of "Tables" see table names
            // only. An empty list leaves the original value in place.
            prop.getMap().put("Tables", rawTableList);
        }
        tableNamePropertyMap = getNewExtendedTableProperties(prop);

    }

    /**
     * Matches case-insensitively. A missing property gives asJODA, and any unrecognised text gives
     * asString.
     */
    private dtenum getReturnDateTimeAs(Property prop) {
        String dtAsStr =prop.getString("ReturnDateTimeAs",dtenum.asJODA.toString());
        if(dtAsStr.equalsIgnoreCase(dtenum.asZonedDateTime.toString())){
            return dtenum.asZonedDateTime;
        }
        else if(dtAsStr.equalsIgnoreCase(dtenum.asJODA.toString())){
            return dtenum.asJODA;
        }
        else{
            return dtenum.asString;
        }
    }

    @Override
    public UUID getTableUUID(Identifier tableIdentifier) throws Exception {
        // A null name returns null before either cache is consulted.
        String tableName = new NormalIdentifier(tableIdentifier).getName();
        if (tableName == null) {
            return null;
        }
        // Looked up under the NormalIdentifier that getTableStructure and addTableType store.
        UUID tableUUID = tableUUIDCache.get(new NormalIdentifier(tableIdentifier));

        // On a miss, the definition is loaded, registered as a repository type and cached under
        // the name, the UUID string and the identifier, so later calls return the same UUID.
        if (tableUUID == null) {
            Table tbl = getTableDefinition(tableIdentifier);
            tableUUID = metaRepoImpl.createType(tbl);
            tbl.typeUUID(tableUUID);
            tableCache.put(tableName, tbl);
            tableCache.put(tableUUID.toString(), tbl);
            tableUUIDCache.put(new NormalIdentifier(tableIdentifier), tableUUID);
        }

        return tableUUID;
    }


    @Override
    public Table getTableStructure(UUID tableUUID) {
        return tableCache.get(tableUUID.toString());
    }

    /**
     * Registers a type without caching it and without stamping the UUID onto the Table.
     */
    protected UUID createTableType(Identifier tableName) throws Exception {
            Table tbl = getTableDefinition(tableName);
            return metaRepoImpl.createType(tbl);
    }

    /**
     * Returns null by default. Callers in this class rely on a subclass override to obtain real
     * definitions.
     */
    protected Table getTableDefinition(Identifier tableName) throws Exception {
            return null;
    }

    @Override
    public Table getTableStructure(Identifier tableName) throws Exception {
        // Looked up by getPlainName(), the key addTableType and removeTableType use.
        Table tbl = tableCache.get(tableName.getPlainName());
        if (tbl == null) {
            try {
                tbl = getTableDefinition(tableName);
                // Cache under a normalized identifier built from the given one
               tableName =  new NormalIdentifier(tableName);

                if(tbl != null)
                {
                    UUID tableUUID = metaRepoImpl.createType(tbl);
                    tbl.typeUUID(tableUUID);
                    tableCache.put(tableName.getName(), tbl);
                    tableCache.put(tableUUID.toString(), tbl);
                    tableUUIDCache.put(tableName, tableUUID);
                }
            } catch (Exception exp){
                // The exception is logged with the table name and rethrown unchanged.
                logger.error("Got exception while creating type for table : " +  tableName.getName() + " ", exp);
                throw exp;
            }
        }

        return tbl;
    }

    @Override
    public Table getStaticTableStructure(Identifier tableName) throws Exception {

        Table tbl = tableCache.get(tableName.getPlainName());
        if (tbl == null) {
            String msg = ("Did not get table definition for table " + tableName + " in table Cache");
            logger.warn(msg);
            throw new TableNotFoundException(msg);
        }

        return tbl;
    }

    @Override
    public void initializeTableCache() throws Exception {
        // No-op by default
    }

    @Override
    public HashMap<String, Table> getTableCache() {
        // The cast holds because the constructor creates a HashMap. The caller gets the same map
        // this provider mutates.
        return (HashMap<String, Table>) tableCache;
    }

    public Map<String, TypeDefOrName> getTypeDefMap()
    {
        return metaRepoImpl.getTypeDefMap();
    }

    @Override
    public boolean isCompressionEnabled(){
        return compressionEnabled;
    }

    @Override
    public boolean sendBeforeImage(){
        return sendBeforeImage;
    }

    @Override
    public UUID getSourceUUID(){
        return sourceUUID;
    }

    @Override
    public boolean getFlagPopulateSQLRedo()
    {
        return populateSqlRedo;
    }

    protected MetacacheProvider createInstance(UUID compUUID, Property prop) throws TransactionManagerException, SQLException, MetaDataRepositoryException {
        return null;
    }

    /*
    Below 2 methods are utilities to process Included and Excluded columns
     */

    private HashMap<String, HashSet<String>> getExcludedColumnMap(String tableProperty)  {
        //tableProperty should contain both "(" and ")"
        if(parser.contains(tableProperty, openParanthesis) && parser.contains(tableProperty, closeParanthesis) ) {
            HashMap<String, HashSet<String>> tableMap = new HashMap<>();
            int beginIndex = parser.indexOf(tableProperty, openParanthesis);
            int endIndex = parser.indexOf(tableProperty, closeParanthesis);
            String trimmedColName = tableProperty.substring(beginIndex + 1, endIndex);
            String rawTableName = tableProperty.substring(0, beginIndex);


            // The identifier metadata is always built for "oracle", whatever dbType was given to
            // the constructor.
            IdentifierMetadata metadata = MetadataBuilder.build("oracle");
            Identifier tableIdentifier =  new Identifier(rawTableName, metadata);
            String trimmedTableName = parser.getActualFQN(rawTableName);
            if (!rawTableList.isEmpty()) {
                rawTableList = rawTableList + ";";
            }
            rawTableList = rawTableList + rawTableName;

            // Strips the '-' marker from every column, so "-C1,-C2" gives the names of C1 and C2.
            HashSet<String> colName = extractColumns(trimmedColName, "-");
            tableMap.put(trimmedTableName, colName);
            if (excludedTableColMap == null) {
                excludedTableColMap = new HashMap<>();
            }
            // A repeated table entry replaces the earlier column set for the same identifier.
            excludedTableColMap.put(tableIdentifier, colName);
            return tableMap;
        }
        else{
            if (!rawTableList.isEmpty()) {
                rawTableList = rawTableList + ";";
            }
            rawTableList = rawTableList + tableProperty;
            return null;
        }

    }

    /**
     * Mirrors getExcludedColumnMap but strips '+' markers and fills includedTableColMap.
     */
    private HashMap<String, HashSet<String>> getIncludedColumnMap(String tableProperty) {

        //tableProperty should contain both "(" and ")"
        if(parser.contains(tableProperty, openParanthesis) && parser.contains(tableProperty, closeParanthesis) ) {
            HashMap<String, HashSet<String>> tableMap = new HashMap<>();
            int beginIndex = parser.indexOf(tableProperty, openParanthesis);
            int endIndex = parser.indexOf(tableProperty, closeParanthesis);
            String trimmedColName = tableProperty.substring(beginIndex + 1, endIndex);
            String rawTableName = tableProperty.substring(0, beginIndex);

            new MetadataBuilder();
            IdentifierMetadata metadata = MetadataBuilder.build("oracle");
            Identifier tableIdentifier = new Identifier(rawTableName, metadata);
            String trimmedTableName = parser.getActualFQN(rawTableName);
            if (!rawTableList.isEmpty()) {
                rawTableList = rawTableList + ";";
            }
            rawTableList = rawTableList + rawTableName;

            HashSet<String> colName = extractColumns(trimmedColName, "+");
            tableMap.put(trimmedTableName, colName);
            if (includedTableColMap == null) {
                includedTableColMap = new HashMap<>();
            }
            includedTableColMap.put(tableIdentifier, colName);
            return tableMap;
        }
        else {
            if (!rawTableList.isEmpty()) {
                rawTableList = rawTableList + ";";
            }
            rawTableList = rawTableList + tableProperty;
            return null;
        }
    }

    /**
     *
     * @param columnList comma separated list of columns
     * @param replaceWithEmptyString text removed from each column name
     * @return the normalized column names
     */
    private HashSet<String> extractColumns(String columnList,
                                           String replaceWithEmptyString) {
        String[] extractedColumns = parser.split(columnList, ',');
        HashSet<String> extractedColSet = new HashSet<>();
        // Each piece is trimmed, loses its marker and is normalised through NormalIdentifier with
        // "oracle" metadata. Repeated names collapse in the set.
        for (int colItr = 0; colItr < extractedColumns.length; colItr++) {
            String col = extractedColumns[colItr].trim();
            col = new NormalIdentifier(StringParser.replaceAll(col, replaceWithEmptyString, "", '"'),
                        MetadataBuilder.build("oracle")).getName();
            extractedColSet.add(col);
        }
        return extractedColSet;
    }

    /**
     * '-' is tested before '+', so an entry containing both takes the exclusion path. An entry
     * that has a marker but no parentheses is still appended to rawTableList unchanged.
     */
    private void initializeExInTableColMap(String[] tableNames) {
        for (int tableItr = 0; tableItr < tableNames.length; tableItr++) {
            tableNames[tableItr] = tableNames[tableItr].trim();
            if (parser.contains(tableNames[tableItr], '-')) {
                getExcludedColumnMap(tableNames[tableItr]);
            } else if (parser.contains(tableNames[tableItr],'+')) {
                getIncludedColumnMap(tableNames[tableItr]);
            }
            else{

                if (!rawTableList.isEmpty()) {
                    rawTableList = rawTableList + ";";
                }
                rawTableList = rawTableList + tableNames[tableItr];
            }
        }
    }

    @Override
    public ArrayList<Identifier> getTableNames() throws SQLException {
        return null;
    }

    /**
     * Defaults to an empty case-insensitive TreeMap. When a CDCTablesProperty is present, its map
     * is returned in place of the default.
     */
    private Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> getNewExtendedTableProperties(Property prop) throws TransactionManagerException {

        Map<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> tableNamePropertyMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        CDCTablesProperty tableExtendedProp = (CDCTablesProperty)prop.getObject("TABLESEXTENDEDPROPERTY",null);
        if (tableExtendedProp != null) {
            tableNamePropertyMap = tableExtendedProp.getTableProperties();
        }
        return tableNamePropertyMap;
    }

    /**
     * Scans the entries one by one, normalises each key with "oracle" metadata and compares it to
     * table with a case-sensitive equals; the first match wins. With no match or no KEYCOLUMNS
     * group the result is an empty case-insensitive set.
     */
    protected  TreeSet<String> getKeyCols(String table) {
        List<String> keyColsList = null;
        TreeSet<String> keyCols = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Map<ParserUtility.ColumnGroupTypes, List<String>> myMap = null;

        if(tableNamePropertyMap != null) {
            IdentifierMetadata metadata = MetadataBuilder.build("oracle");
            for (Map.Entry<String, Map<ParserUtility.ColumnGroupTypes, List<String>>> rawTableName : tableNamePropertyMap.entrySet()) {
                NormalIdentifier identifier = new NormalIdentifier(rawTableName.getKey(), metadata);
                if (table.equals(identifier.getName())) {
                    myMap = rawTableName.getValue();
                    break;
                }
            }
        }
        if (myMap != null) {
            keyColsList = myMap.get(ParserUtility.ColumnGroupTypes.KEYCOLUMNS);
        }
        if (keyColsList != null) {
            for (int itr = 0; itr < keyColsList.size(); itr++) {
                keyCols.add(keyColsList.get(itr));
            }
        }
        return keyCols;
    }

    @Override
    public void updateLocalCacheForTable(Identifier tableName, TypeInfo typeInfo) throws Exception{
       // No-op by default
    }

    @Override
    public void removeTableType(Identifier tableName, Table table) throws Exception {
        tableCache.remove(tableName.getPlainName());
        tableCache.remove(table.typeUUID().toString());
        tableUUIDCache.remove(new NormalIdentifier(tableName));
    }
    @Override
    public void addTableType(Identifier tableName, Table tbl, UUID tableUUID) throws Exception {
        {
            tbl.typeUUID(tableUUID);
            tableName =  new NormalIdentifier(tableName);
            tableCache.put(tableName.getPlainName(), tbl);
            tableCache.put(tableUUID.toString(), tbl);
            tableUUIDCache.put(tableName, tableUUID);
        }
    }
    public MetaRepositorImpl getMetaRepoImpl() {
        return metaRepoImpl;
    }

    @Override
    public UUID getTypeUUIDForTable(Identifier tableIdentifier) {
        UUID tableUUID = tableUUIDCache.get(new NormalIdentifier(tableIdentifier));
        return tableUUID;
    }
}
