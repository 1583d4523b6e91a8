/*
 * Contract through which shared code sets an implementer's connection URL, credentials, database,
 * included and excluded tables, before-image flag and start position, and reads back its
 * connection, database and table settings.
 */
package com.taldadex.mariaMysqlCommon;

import com.taldadex.Identifier.Identifier;

import java.sql.Connection;
import java.util.List;

public interface SetReaderVariables {
    void setConnectionURL(String value);
    void setDatabaseName(Identifier value);
    void setUsername(String value);
    void setPassword(String value);
    void setTablesValue(String value);
    void setExcludedTablesValue(String value);
    void setBooleanSendBeforeImage(boolean value);
    void setStartPosition(String value);
    void setTableList(List<Identifier> value);

    String getExcludedTablesValues();
    Identifier getDatabase();
    Connection getConnection();
    String getTablesValue();

    boolean isCDDLEnabled();
}
