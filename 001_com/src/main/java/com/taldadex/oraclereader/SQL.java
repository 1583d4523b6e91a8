/*
 * Holds the SQL text and expected counts that the Oracle reader code runs against the database. It
 * covers session date formats, privilege and role checks, table, column and key metadata lookups,
 * supplemental-logging checks and SCN, redo-thread and cluster queries. Each metadata query exists
 * as a plain form over DBA_ views and a _WITHSCHEMA form over CDB_ views joined to V$containers on
 * con_id for container databases. A "?" marks a JDBC bind parameter, while $USER_NAME, $OWNER,
 * $VIEW_NAME and $SCHEMA_NAME are text tokens that must be replaced in the string before the
 * statement runs.
 */
package com.taldadex.oraclereader;

public class SQL {
    /**
     * Column alias returned by every count query below, used to read the single count value.
     */
    public static final String COUNT = "COUNT";
    /**
     * Fixes how dates render as text: day, abbreviated month, four-digit year and 24-hour time;
     * the next two add nine fractional-second digits and, for the TZ variant, the time zone
     * region.
     */
    public static final String NLS_DATE_FORMAT =
            "ALTER SESSION SET NLS_DATE_FORMAT = 'DD-MON-YYYY HH24:MI:SS'";
    public static final String NLS_TIMESTAMP_FORMAT =
            "ALTER SESSION SET NLS_TIMESTAMP_FORMAT = 'DD-MON-YYYY HH24:MI:SS.FF9'";
    public static final String NLS_TIMESTAMP_TZ_FORMAT =
            "ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT = 'DD-MON-YYYY HH24:MI:SS.FF9 TZR'";
    /**
     * GV$DATABASE returns one row per instance, so on a cluster this yields a row of logging flags
     * for each instance.
     */
    public static final String SUPPLEMENTAL_CHECK =
            "SELECT SUPPLEMENTAL_LOG_DATA_MIN, SUPPLEMENTAL_LOG_DATA_PK,"
                    + "SUPPLEMENTAL_LOG_DATA_UI,SUPPLEMENTAL_LOG_DATA_ALL\n"
                    + "FROM GV$DATABASE";

    /**
     * Equals the number of privileges named in CHECK_PRIVILEGES; a count of 3 means the session
     * holds all of them, fewer means at least one is missing.
     */
    public static final int LOG_MINER_PRIVILEGES_CNT = 3;
    public static final String CHECK_PRIVILEGES =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'SELECT ANY TRANSACTION' "
                    + "OR privilege = 'SELECT ANY DICTIONARY' " + "OR privilege = 'CREATE SESSION' ";
    public static final String CHECK_SELECT_ANY_TRANSACTION =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'SELECT ANY TRANSACTION' ";
    public static final String CHECK_SELECT_ANY_DICTIONARY =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'SELECT ANY DICTIONARY' ";
    
    public static final String CHECK_CREATE_SESSION =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'CREATE SESSION' ";
    public static final String CHECK_LOGMINING =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'LOGMINING' ";
    /**
     * Expected count for CHECK_PRIVILEGES2, which tests for a single role.
     */
    public static final int LOG_MINER_PRIVILEGES_CNT2 = 1;
    public static final String CHECK_PRIVILEGES2 =
            "SELECT COUNT(*) AS COUNT FROM SESSION_ROLES WHERE " + "ROLE='EXECUTE_CATALOG_ROLE' ";
    /**
     * Matches the two privileges listed in XSTREAM_PRIVILEGES.
     */
    public static final int XSTREAM_PRIVILEGES_CNT = 2;
    public static final String XSTREAM_PRIVILEGES =
            "SELECT count(*) as COUNT FROM session_privs WHERE " + "privilege = 'CREATE SESSION' "
                    + "OR privilege = 'SELECT ANY TABLE' ";
    public static final int XSTREAM_ROLE_CNT = 1;
    /**
     * $USER_NAME is substituted textually; a count of XSTREAM_ROLE_CNT means the user is an
     * XStream administrator.
     */
    public static final String XSTREAM_ROLE_SQL =
            "SELECT COUNT(*) AS COUNT FROM  " + "ALL_XSTREAM_ADMINISTRATOR WHERE USERNAME='$USER_NAME'";

    /**
     * LIKE comparisons let callers pass wildcard patterns; binds are table pattern then owner
     * pattern, and KEYID has the form owner.table.
     */
    public static final String TABLE_NAME_SELECT =
            "SELECT DISTINCT(table_name),owner,owner||'.'||table_name AS KEYID from DBA_TAB_COLUMNS where "
                    + "(table_name like ? and owner like ? )";
    public static final String TABLE_NAME_EXCLUDE =
            "SELECT DISTINCT(table_name),owner from DBA_TAB_COLUMNS where " + "(table_name like ? and owner like ? )";

    /**
     * Binds are table, owner, then container name patterns; KEYID has the form
     * container.owner.table, so the same table in two containers gets distinct keys.
     */
    public static final String TABLE_NAME_SELECT_WITHSCHEMA =
            "SELECT DISTINCT(a.table_name),a.owner," + "b.name,a.con_id,b.name||'.'||a.owner||'.'||a.table_name AS "
                    + "KEYID from CDB_TAB_COLUMNS a,V$containers b  where a.con_id=b.con_id and "
                    + "(a.table_name like ? and a.owner like ? and b.name like ? )";
    public static final String TABLE_NAME_EXCLUDE_WITHSCHEMA =
            "SELECT DISTINCT(a.table_name),a.owner," + "b.name from CDB_TAB_COLUMNS a,V$containers b  where "
                    + "a.con_id=b.con_id and " + "(a.table_name like ? and a.owner like ? and b.name like ?)";
    /**
     * Hidden columns are left out by the hidden_column filter; binds are table pattern then owner
     * pattern.
     */
    public static final String COLUMN_META_SELECT =
            "SELECT owner, table_name, owner||'.'||table_name AS KEYID, column_name, column_id, data_type, "
                    + "data_length, data_precision, data_scale, nullable ,virtual_column from DBA_TAB_COLS where "
                    + "(table_name like ? and owner like ? and hidden_column like 'NO')";
    /**
     * Carries no filter of its own beyond the con_id join; the table, owner, hidden-column and
     * container-name filters with their three binds are held in
     * COLUMN_META_SELECT_WITHSCHEMA_JOIN_CHECK.
     */
    public static final String COLUMN_META_SELECT_WITHSCHEMA =
            "SELECT a.owner, a.table_name, b.name, b.name||'.'||a.owner||'.'"
                    + "||a.table_name AS KEYID, a.column_name,"
                    + " a.column_id, a.data_type, a.data_length, a.data_precision, "
                    + "a.data_scale, a.nullable ,a.virtual_column from cdb_tab_cols a,"
                    + "V$containers b  where a.con_id=b.con_id ";
    public static final String COLUMN_META_SELECT_WITHSCHEMA_JOIN_CHECK =
            " (a.table_name like ? and a.owner like ? and a.hidden_column "
                    + "like 'NO' and b.name like ?) ";
    public static final String PRIMARY_KEY_SELECT = " SELECT a.owner, a.table_name, b.column_name FROM "
            + "dba_constraints a, dba_cons_columns b WHERE "
            + "(a.constraint_type='P' AND a.constraint_name=b.constraint_name AND a.owner=b.owner "
            + "AND a.table_name like ? and a.owner like ?)";
    /**
     * Its third bind is compared with con_id, whereas the table queries above filter on container
     * name.
     */
    public static final String PRIMARY_KEY_SELECT_WITHSCHEMA =
            " SELECT a.owner, a.table_name, b.column_name"
                    + " FROM cdb_constraints a, cdb_cons_columns b WHERE "
                    + "(a.constraint_type='P' AND a.owner=b.owner AND a.con_id=b.con_id AND a.constraint_name=b"
                    + ".constraint_name AND a.table_name like ? and a.owner like"
                    + " ? and a.con_id like ?)";
    public static final String UNIQUE_KEY_SELECT =
            " SELECT a.owner, a.table_name, b.column_name " + "FROM dba_constraints a, dba_cons_columns b"
                    + " WHERE (a.constraint_type='U' AND a.constraint_name"
                    + "=b.constraint_name AND a.table_name like ? and a.owner"
                    + " like ?)";
    /**
     * Exact-match binds: index name first, then table owner.
     */
    public static final String UNIQUE_INDEX_COLUMN_SELECT =
            "SELECT column_name FROM " + "DBA_IND_COLUMNS " + "WHERE INDEX_NAME = ? and TABLE_OWNER = ? ";
    /**
     * Counts columns per unique index in ascending order, so the first row is the unique index
     * with the fewest columns.
     */
    public static final String UNIQUE_INDEX_SELECT = "SELECT  count(uc.column_name) AS colcount, ui.index_name "
            + "FROM DBA_IND_COLUMNS uc  JOIN DBA_INDEXES ui on ui.index_name=uc.index_name "
            + "where ui.TABLE_NAME like ? and ui.TABLE_OWNER like ?  and ui.UNIQUENESS='UNIQUE' "
            + "group by ui.index_name order by colcount asc";
    /**
     * Binds are table, owner and con_id, as in PRIMARY_KEY_SELECT_WITHSCHEMA.
     */
    public static final String UNIQUE_KEY_SELECT_WITHSCHEMA = " SELECT a.owner, a.table_name, b.column_name "
            + "FROM cdb_constraints a, cdb_cons_columns b "
            + "WHERE (a.constraint_type='U' AND a.owner=b.owner AND a.con_id=b.con_id AND a.constraint_name=b"
            + ".constraint_name AND a.table_name like ? and a.owner like"
            + " ? and a.con_id like ?)";
    /**
     * Only log groups marked ALWAYS count; the plain form accepts primary key, all column, unique
     * key and user groups.
     */
    public static final String LOGGING_LEVEL_CHECK = " SELECT OWNER, TABLE_NAME, LOG_GROUP_TYPE, LOG_GROUP_NAME, "
            + "ALWAYS FROM DBA_LOG_GROUPS WHERE ( (LOG_GROUP_TYPE = 'PRIMARY KEY LOGGING' OR LOG_GROUP_TYPE "
            + "= 'ALL COLUMN LOGGING' OR LOG_GROUP_TYPE = 'UNIQUE KEY LOGGING' OR "
            + "LOG_GROUP_TYPE = 'USER LOG GROUP') and ALWAYS = 'ALWAYS' and "
            + "TABLE_NAME like ? and OWNER like ?)";
    /**
     * Narrower than LOGGING_LEVEL_CHECK: only PRIMARY KEY LOGGING groups are matched, with binds
     * table, owner, con_id.
     */
    public static final String LOGGING_LEVEL_CHECK_WITHSCHEMA = " SELECT CON_ID, OWNER, TABLE_NAME, LOG_GROUP_TYPE, "
            + "LOG_GROUP_NAME,ALWAYS FROM CDB_LOG_GROUPS WHERE (LOG_GROUP_TYPE = 'PRIMARY KEY "
            + "LOGGING' and ALWAYS = 'ALWAYS' and TABLE_NAME like ? and OWNER like ? and CON_ID like ?)";

    public static final String SUPPLEMENTAL_PK_CHECK = "SELECT SUPPLEMENTAL_LOG_DATA_PK FROM GV$DATABASE";
    /**
     * Both this and CHECKPOINT_CHANGE read gv$database, giving one row per instance.
     */
    public static final String CURRENT_SCN = "select current_scn from gv$database";
    public static final String CHECKPOINT_CHANGE = "SELECT CHECKPOINT_CHANGE# from gv$database";
    /**
     * One row per redo thread with its last redo change number and open or closed status.
     */
    public static final String MINIMUM_THREAD_CHANGE = "SELECT THREAD#, LAST_REDO_CHANGE#, STATUS FROM V$THREAD";
    
    /**
     * Converts each thread's last change to a time, steps back a number of seconds and converts
     * back to an SCN; the ? sits inside a quoted literal, so it is not a bind marker and has to be
     * replaced in the text.
     */
    public static final String MINIMUM_THREAD_CHANGE_WITH_DELAY = "SELECT THREAD#, TIMESTAMP_TO_SCN("
            + "SCN_TO_TIMESTAMP(LAST_REDO_CHANGE#) - INTERVAL '?' SECOND)" + ", STATUS FROM V$THREAD";
    /**
     * Highest archived NEXT_CHANGE# per thread, i.e. where each thread's archived redo ends.
     */
    public static final String MINIMUM_ARCHIVE_THREAD_CHANGE =
            "SELECT THREAD#,MAX(NEXT_CHANGE#) FROM V$ARCHIVED_LOG GROUP BY THREAD#";
    public static final String DISTINCT_THREADS = "SELECT DISTINCT(THREAD#) FROM V$THREAD";
    public static final String OPEN_THREADS = "SELECT THREAD# FROM V$THREAD WHERE STATUS = 'OPEN'";
    public static final int CHECK_FOR_VIEW_CNT = 1;
    /**
     * $OWNER and $VIEW_NAME are substituted textually; a result equal to CHECK_FOR_VIEW_CNT means
     * the view exists.
     */
    public static final String CHECK_FOR_VIEW =
            "SELECT count(*) as COUNT FROM DBA_OBJECTS WHERE OWNER='$OWNER' "
                    + "AND OBJECT_TYPE='VIEW' AND OBJECT_NAME='$VIEW_NAME' ";
    /**
     * Container form of CHECK_FOR_VIEW, matching the PDB by name through $SCHEMA_NAME.
     */
    public static final String CHECK_FOR_VIEW_WITHSCHEMA =
            "SELECT COUNT(*) AS COUNT FROM V$PDBS A, CDB_OBJECTS " + "B WHERE A.CON_ID = B.CON_ID AND A.NAME = "
                    + "'$SCHEMA_NAME' AND  B.OWNER='$OWNER' AND B.OBJECT_TYPE = 'VIEW' AND  B.OBJECT_NAME = "
                    + "'$VIEW_NAME' ";
    /**
     * Each distinct thread number in v$log corresponds to a redo thread, one per cluster instance.
     */
    public static final String FETCH_RAC_INSTANCES = "SELECT UNIQUE thread# FROM v$log \n";
    /**
     * Returns the thread and sequence number of each thread's current online log.
     */
    public static String FETCH_DB_REDO = "select THREAD#, SEQUENCE# from v$log WHERE status = 'CURRENT'";
    /**
     * Reads the cluster_database parameter, whose value shows whether the database runs as a
     * cluster.
     */
    public static String CHECK_RAC = "select name, value from v$parameter where name = 'cluster_database'";
}
