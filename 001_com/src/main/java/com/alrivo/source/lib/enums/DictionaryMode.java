/*
 * Catalog source choices: online, offline or an external dictionary file.
 */
package com.alrivo.source.lib.enums;

public enum DictionaryMode {

    OnlineCatalog,
    OfflineCatalog,
    ExternalDictionaryFileCatalog
}
