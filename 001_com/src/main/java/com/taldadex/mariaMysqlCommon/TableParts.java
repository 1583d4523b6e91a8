/*
 * Pairs a catalog identifier with a table name that is always wrapped as a MetaIdentifier with
 * MySQL metadata, and joins their getName() results with a dot; the String-only constructor first
 * wraps the catalog as a NormalIdentifier.
 */
package com.taldadex.mariaMysqlCommon;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.MetaIdentifier;
import com.taldadex.Identifier.NormalIdentifier;

class TableParts {
  Identifier catalog;
  Identifier tableName;

  TableParts(Identifier catalog, String tableName) {
    this.catalog = catalog;
    this.tableName = new MetaIdentifier(tableName, Constants.MYSQL_METADATA);
  }

  TableParts(String catalogName, String tableName) {
    this(new NormalIdentifier(catalogName, Constants.MYSQL_METADATA), tableName);
  }

  String getCatalog() {
    return catalog.getName();
  }

  String getTableName() {
    return tableName.getName();
  }

  String getTableTwoPartName() {
    return getCatalog() + "." + getTableName();
  }
}
