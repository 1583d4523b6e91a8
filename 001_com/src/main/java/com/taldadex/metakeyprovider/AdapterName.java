package com.taldadex.metakeyprovider;

/**
 * These constants are the keys of MetaKeyProvider's supplier map.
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
