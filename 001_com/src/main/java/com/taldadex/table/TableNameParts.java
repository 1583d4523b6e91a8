/*
 * Splits an object name that may be dot-qualified into catalog, schema and table parts, then
 * rebuilds a qualified name from whichever parts are set. The database name decides the meaning of
 * a two-part name: for mysql the qualifier is a catalog, elsewhere it is a schema.
 */
package com.taldadex.table;

import com.taldadex.Identifier.StringParser;

public class TableNameParts {

    private String catalogName;
    private String schemaName;
    private String tableName;
    private String fqn;

    public TableNameParts(String objectName, String dbName) {
        // The name is split only when StringParser reports a dot. Otherwise the whole name becomes
        // the table and the catalog and schema stay null.
        if (StringParser.indexOf(objectName,'.','"') != -1) {
            String[] parts = StringParser.split(objectName, '.');
            int count = 0;

            if (parts.length > 3) {
                throw new IllegalArgumentException("Illegal argument in TABLES property found. Expected argument should contain at most 3 dot seperated string. Found '" + objectName + "'");
            }

            // Example: 'a.b.c' on a non-mysql database gives catalog a, schema b, table c. 'a.b'
            // on mysql gives catalog a, table b.
            if (parts.length == 3) {
                catalogName = parts[count++];
            }

            if ("mysql".equalsIgnoreCase(dbName)) {
                catalogName = parts[count++];
            } else {
                schemaName = parts[count++];
            }
            tableName = parts[count++];
        } else {
            tableName = objectName;
        }
        fqn = mergeParts(catalogName, schemaName, tableName);
    }


    /**
     * Null or empty parts are skipped along with their dot, so (null, 'S', 'T') merges to 'S.T'.
     */
    public static String mergeParts(String catalogName, String schemaName, String tableName) {
        StringBuilder mergedName = new StringBuilder();

        String dotSeparator = ".";

        if (catalogName != null && !catalogName.isEmpty()) {
            mergedName.append(catalogName);
            mergedName.append(dotSeparator);
        }

        if (schemaName != null && !schemaName.isEmpty()) {
            mergedName.append(schemaName);
            mergedName.append(dotSeparator);
        }

        if (tableName != null && !tableName.isEmpty()) {
            mergedName.append(tableName);
        }

        return mergedName.toString();
    }


    public String getFQN() {
        return fqn;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

}
