/*
 * Chooses which CDC configuration handler to build for a session: a property map entry
 * MSSqlLayered set to true yields MSSQL_Log_CDCConfigurationHandler, otherwise
 * MSSQL_CDCConfigurationHandler, and both receive the same connection and role name.
 */
package com.alrivo.source.mssqlcommon.MSSQLConfiguration;

import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.intf.ISession;
import com.alrivo.source.mssqlcommon.MSSqlConnection;

public class CDCConfigurationFactory {
    public static ICDCConfiguration constructCDCConfigurationHandler(ISession iSession, MSSqlConnection mssqlConnection, String roleName) throws TransactionManagerException {
        if(isMSSQLLayered(iSession)){
            return new MSSQL_Log_CDCConfigurationHandler(mssqlConnection, roleName);
        }else{
            return new MSSQL_CDCConfigurationHandler(mssqlConnection, roleName);
        }
    }


    private static boolean isMSSQLLayered(ISession iSession) throws TransactionManagerException {
        // A missing MSSqlLayered key counts as not layered; when present, its value is cast to
        // Boolean and unboxed.
        return iSession.getPropertyMap().containsKey("MSSqlLayered") && (Boolean)iSession.getPropertyMap().get("MSSqlLayered");
    }
}
