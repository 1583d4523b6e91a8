package com.taldadex.metakeyprovider;

/**
 * These constants are the keys of MetaKeyProvider's supplier map. A constant with no supplier
 * there makes toJson throw NullPointerException.
 */
public enum AdapterName {
    DATABASEREADER,
    MYSQLREADER,
    ORACLEREADER,
    INCREMENTALBATCHREADER,
    MSSQLREADER,
    MSJET,
    MARIADBXPANDREADER,
    MARIADBREADER,
    POSTGRESREADER
}
