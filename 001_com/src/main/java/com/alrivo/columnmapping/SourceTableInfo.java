package com.alrivo.columnmapping;

/**
 * Source-side table information a TableDefinitionProvider gives for an event.
 */
public class SourceTableInfo
{
}
