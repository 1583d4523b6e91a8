/*
 * Static helpers that classify database names as system-owned. Schemas are checked by exact match
 * against a fixed list of built-in schema names, while qualified names are checked against three
 * regular expressions. The private constructor keeps the class from being instantiated.
 */
package com.taldadex.oracleutils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public final class DatabaseObject {
	/**
	 * Each pattern must match the whole qualified name, so a name without a dot never matches; for
	 * example, SCOTT.SYS_C0012 matches the second pattern.
	 */
	private static final Pattern wcTables[] = {
            Pattern.compile("\\w*\\.AQ\\$\\w*"),
            Pattern.compile("\\w*\\.SYS_C\\w*"),
            Pattern.compile("\\w*\\.SYS\\_IOT\\_OVER\\_\\d+$")
        };

    private static final List<String> schemas = Arrays.asList("ANONYMOUS", "APPQOSSYS", "APEX_040000", "AUDSYS", "BI", "CTXSYS", "DBSFWUSER", "DBSNMP", "DIP", "DMSYS", "DVF",
            "DVSYS", "EXDSYS", "EXFSYS", "GGSYS", "GSMADMIN_INTERNAL", "GSMCATUSER", "GSMUSER", "GSMROOTUSER", "LBACSYS", "MDSYS", "MGMT_VIEW", "MTSSYS", "ODM",
            "ODM_MTR", "OJVMSYS", "OLAPSYS", "ORACLE_OCM", "ORDDATA", "ORDPLUGINS", "ORDSYS", "OUTLN", "REMOTE_SCHEDULER_AGENT", "SI_INFORMTN_SCHEMA", "SPATIAL_CSW_ADMIN",
            "SPATIAL_CSW_ADMIN_USR", "SPATIAL_WFS_ADMIN", "SPATIAL_WFS_ADMIN_USR", "SYS", "SYS$UMF", "SYSBACKUP", "SYSDG", "SYSKM", "SYSMAN", "SYSRAC", "SYSTEM",
            "TSMSYS", "WKPROXY", "WKSYS", "WK_TEST", "WMSYS", "XDB", "XS$NULL", "XTISYS", "APEX_030200", "OWBSYS");

    /**
     * Returns a new mutable copy, so callers can change it without touching the shared list.
     */
    public static HashSet<String> systemSchemaNameList() {
        return new HashSet<String>(schemas);
    }

    /**
     * The lookup is case-sensitive and exact, so "sys" does not count as a system schema, and null
     * returns false.
     */
    public static boolean isSystemSchema(String schemaName) {
        return schemas.contains(schemaName);
    }

    public static boolean isSystemTableName(String qualName) {
        for (Pattern regex : wcTables) {
            if (regex.matcher(qualName).matches()) {
                return true;
            }
        }
        return false;
    }

    private DatabaseObject() {
    }
}
