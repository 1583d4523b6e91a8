/*
 * Holds SQL Server query and statement text as static strings for reading table, column and key
 * metadata, checking and enabling change data capture, moving between log sequence numbers, and
 * reading change rows in transaction order. Nothing runs here: callers prepare each string and
 * bind its ? markers by position. Several strings are fragments that callers must finish by
 * appending text or by formatting before they run. The objects named with # are temporary and
 * exist only in the session that creates them, so the check, create, exec and drop statements for
 * one object must run on the same connection.
 */
package com.alrivo.source.mssqlcommon;

/**
 * Has only static String fields and no methods, so callers read the members directly without
 * creating an instance.
 */
public class SQL {


	/**
	 * Binds the catalog, then a table-name pattern, then a schema pattern. Backslash is the LIKE
	 * escape, so a literal _ or % is written \_ or \%. KEYID joins schema and name; for example,
	 * dbo and Orders give dbo.Orders. The text stops inside an open outer parenthesis, so the
	 * caller must append any further alternatives and the closing ) before it runs.
	 */
	public static String TABLE_NAME_SELECT = "SELECT DISTINCT(TABLE_NAME),TABLE_SCHEMA, '' + TABLE_SCHEMA + '.' + TABLE_NAME AS KEYID FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_CATALOG = ?  AND ( (TABLE_NAME LIKE ? ESCAPE '\\' AND TABLE_SCHEMA LIKE ? ESCAPE '\\') ";
	/**
	 * Uses the same filter and binding order as TABLE_NAME_SELECT, but without KEYID. It also
	 * leaves the outer parenthesis open for the caller to close.
	 */
	public static String TABLE_NAME_EXCLUDE = "SELECT DISTINCT(TABLE_NAME),TABLE_SCHEMA FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_CATALOG = ? AND ( (TABLE_NAME LIKE ? ESCAPE '\\' AND TABLE_SCHEMA LIKE ? ESCAPE '\\') ";
	/**
	 * Returns one row per column of the matched tables and takes the same three parameters.
	 * CHARACTER_MAXIMUM_LENGTH is null for non-character types, and NUMERIC_PRECISION and
	 * NUMERIC_SCALE are null for non-numeric types, so readers must allow for nulls. The outer
	 * parenthesis is again left open.
	 */
	public static String COLUMN_META_SELECT = "SELECT TABLE_SCHEMA, TABLE_NAME,COLUMN_NAME,ORDINAL_POSITION,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,NUMERIC_PRECISION,NUMERIC_SCALE,IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_CATALOG = ? AND ( (TABLE_NAME LIKE ? ESCAPE '\\' AND TABLE_SCHEMA LIKE ? ESCAPE '\\') ";
 	/**
 	 * Keeps only key-column rows whose constraint has the IsPrimaryKey property, after the
 	 * constraint is rebuilt as a bracket-quoted schema.name and resolved with OBJECT_ID.
 	 * ORDINAL_POSITION here is the column's place within the key, not within the table. Unlike the
 	 * three queries above, its parentheses are balanced.
 	 */
 	public static String PRIMARY_KEY_SELECT = "SELECT COLUMN_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE OBJECTPROPERTY(OBJECT_ID(QUOTENAME(CONSTRAINT_SCHEMA) + '.' + QUOTENAME(CONSTRAINT_NAME)), 'IsPrimaryKey') = 1 AND TABLE_CATALOG = ? AND (TABLE_NAME LIKE ? ESCAPE '\\' AND TABLE_SCHEMA LIKE ? ESCAPE '\\') ";
 	/**
 	 * Takes a database name and returns its is_cdc_enabled flag. No row comes back for a name that
 	 * does not exist.
 	 */
 	public static String CHECK_IF_CDC_ENABLED_ON_DB = "SELECT IS_CDC_ENABLED FROM SYS.DATABASES WHERE NAME = ?";
	public static String CHECK_IF_SYSADMIN = "SELECT IS_SRVROLEMEMBER ('sysadmin') AS IS_SYS_ADMIN";
	/**
	 * Takes no database name and acts on the connection's current database, so the connection must
	 * already be using the target database.
	 */
	public static String ENABLE_CDC_ON_DB = "EXEC SYS.sp_cdc_enable_db";
 	/**
 	 * OBJECT_ID accepts a name such as dbo.Orders. A name that does not resolve gives NULL, so the
 	 * query returns no row.
 	 */
 	public static String CHECK_IF_CDC_ENABLED_ON_TABLE = "SELECT IS_TRACKED_BY_CDC FROM SYS.TABLES WHERE OBJECT_ID = OBJECT_ID(?)";
	/**
	 * Parameters bind the schema, the table and the gating role, in that order.
	 */
	public static String ENABLE_CDC_ON_TABLE ="EXEC SYS.sp_cdc_enable_table @SOURCE_SCHEMA = ?, @SOURCE_NAME = ?, @ROLE_NAME = ?";
	/**
	 * Resolves the name with db_id and reads from master.sys.databases, so it returns both flags
	 * for the named database whatever database the connection is using.
	 */
	public static String CHECK_DATABASE_IS_PUBLISHED_IS_CDC_ENABLED ="select is_published, is_cdc_enabled from master.sys.databases where database_id = db_id(?)";
	/**
	 * Returns 1 if the table is either published or tracked by capture. It returns 0 otherwise, or
	 * when the name does not resolve, because object_id is unique in sys.tables.
	 */
	public static String CHECK_TABLE_PUBLISHED_OR_CDC_ENABLED ="select count(object_id) [Is_Published_Or_CDC_Enabled] from sys.tables where object_id = object_id(?) and( is_published = 1 or is_tracked_by_cdc = 1)";
	/**
	 * Binds the schema, the table and the capture instance. The instance name can come from
	 * GET_CAPTURE_INSTANCE_NAME, which returns one row per instance when a table has more than
	 * one.
	 */
	public static String DISABLE_CDC_ON_TABLE = "EXEC SYS.sp_cdc_disable_table @SOURCE_SCHEMA = ?, @SOURCE_NAME   = ?, @capture_instance = ?";
	public static String SQL_MAX_LSN = "SELECT SYS.fn_cdc_get_max_lsn()AS MAX_LSN";
	public static String SQL_END_LSN = "select log_end_lsn from sys.dm_db_log_stats(default)";
	/**
	 * Caps one read window. It takes the first 20000 start_lsn values after the bound LSN in
	 * lsn_time_mapping and returns the largest, so a window never spans more than 20000 mapped
	 * transactions. It returns NULL when no later rows exist.
	 */
	public static String SQL_MAX_LSN_TS = "select max(t1.trans) from (select top 20000 start_lsn as trans from cdc.lsn_time_mapping where start_lsn > ? order by start_lsn) as t1";
	/**
	 * Returns the LSN that follows the argument, so resuming from the last processed LSN through
	 * this call does not read that LSN twice.
	 */
	public static String SQL_NEXT_LSN = "SELECT SYS.fn_cdc_increment_lsn(?)AS MIN_LSN";
	/**
	 * CONVERT style 1 parses a hex string with a 0x prefix into the binary(10) form that the other
	 * LSN queries take.
	 */
	public static String SQL_START_LSN = "SELECT CONVERT(BINARY(10), ?, 1) AS BEGIN_LSN";
	/**
	 * Maps a point in time to the first LSN strictly after it.
	 */
	public static String SQL_START_TIME   = "SELECT SYS.fn_cdc_map_time_to_lsn('SMALLEST GREATER THAN', ?) AS BEGIN_LSN";
	public static String GET_CAPTURE_INSTANCE_NAME = "select capture_instance from cdc.change_tables where source_object_id = object_id(?)";
	/**
	 * Reads the transaction id and the begin and end times for one start_lsn. SQL_LSN_STRING below
	 * also returns the start_lsn itself.
	 */
	public static String SQL_FETCH_TRANID_TIMESTAMP = "SELECT tran_id , tran_begin_time, tran_end_time from cdc.lsn_time_mapping WHERE start_lsn= ?";
	/**
	 * Takes a capture instance name, not a table name, and returns the lowest LSN still held for
	 * that instance.
	 */
	public static String SQL_MIN_LSN = "SELECT SYS.fn_cdc_get_min_lsn(?)";
	/**
	 * Binds the table name first and then the schema. SHADOWTABLE_COLUMN_COUNT binds the schema
	 * first and then the table, so the two need different binding orders.
	 */
	public static String SOURCETABLE_COLUMN_COUNT ="select count(c.name) from sys.columns c, sys.objects o, sys.schemas s where o.name = ? and s.name= ? and o.schema_id=s.schema_id and c.object_id=o.object_id;";
	/**
	 * Counts the captured columns across every capture instance of the table, joined through
	 * cdc.change_tables. With two instances, both column sets are counted.
	 */
	public static String SHADOWTABLE_COLUMN_COUNT= "select count(a.column_name) from cdc.captured_columns a, sys.objects b, sys.schemas c, cdc.change_tables d where c.name= ? and b.name= ? and b.schema_id=c.schema_id and d.source_object_id=b.object_id and a.object_id=d.object_id;";
	public static String CHECK_MSSQL_VERSION = "SELECT @@version";
	public static String GET_MSSQL_SERVERNAME = "SELECT @@servername";
	/**
	 * OBJECT_ID gives NULL in __object_id when the name does not resolve.
	 */
	public static String GET_OBJECTID_FROM_TABLENAME = "SELECT OBJECT_ID(?) as __object_id";	
	public static String TRANSACTION_ORDERING_PROC_DROP = "drop procedure #extractProc ";
	/**
	 * Returns NULL when #extractProc does not exist in this session. The drop above fails on a
	 * missing procedure, so this check belongs before it.
	 */
	public static String TRANSACTION_ORDERING_PROC_CHECK = "select OBJECT_ID('tempdb..#extractProc') ";
	/**
	 * Returns the lowest start_lsn still present in lsn_time_mapping, or NULL when the table is
	 * empty.
	 */
	public static String LSN_TIME_MAPPING_MIN_LSN = "select min(start_lsn) as start_lsn from cdc.lsn_time_mapping ";
	public static String SQL_LSN_STRING = "SELECT start_lsn, tran_id, tran_begin_time, tran_end_time from cdc.lsn_time_mapping WHERE start_lsn = ? ";
	/**
	 * #tablesProc holds the object ids of the tables to read. Its name can be passed as the fourth
	 * argument of TRANSACTION_ORDERING_PROC_EXEC.
	 */
	public static String CREATE_TABLEPROC = "create table #tablesProc (objid int)";
	public static String DROP_CHECK_BACKUP_DONE_PROC = "drop procedure #Check_backup_done";
	/**
	 * Reads the first Current LSN that fn_dblog returns, issues CHECKPOINT, and reads the first
	 * one again. BACK_UP_DONE is 1 when that LSN did not change and 0 when it did.
	 */
	public static String CREATE_BACKUP_DONE_PROC = "CREATE PROCEDURE #check_backup_done AS BEGIN declare @lsn nvarchar(24) checkpoint select top 1 @lsn = [Current LSN] from fn_dblog(default, default) checkpoint select (select top 1 case @lsn when [Current LSN] then 1 else 0 end from fn_dblog(default, default)) as BACK_UP_DONE END ";
	public static String EXEC_CHECK_BACKUP_DONE_PROC = "exec #check_backup_done";
	public static String CHECK_CHECK_BACKUP_DONE_PROC = "select OBJECT_ID('tempdb..#check_backup_done') ";
	/**
	 * This fragment ends inside an open VALUES list. The caller appends the rows and closes them
	 * with a derived table aliased drvd whose column is NewVal, for example (101),(102))
	 * drvd([NewVal]).
	 */
	public static String INSERT_INTO_TABLEPROC = "INSERT INTO #tablesProc (objid)  SELECT drvd.[NewVal]  FROM   (VALUES ";
	/**
	 * Binds the start LSN, the end LSN, a semicolon list of object ids and a table name holding
	 * object ids. When the fourth argument is not null, the list is ignored; otherwise a list of
	 * 1;2 becomes values(1), (2).
	 */
	public static String TRANSACTION_ORDERING_PROC_EXEC = "exec #extractProc ?,?,?,?";
	public static String TRANSACTION_ORDERING_PROC_CREATE = "create procedure #extractProc(@lsn binary(10), @tolsn binary(10) = null, @TableList varchar(max) = null, @TableTable NVarchar(300) = null) as   begin       declare @FromTransStr nvarchar(22),             @ToTransStr   nvarchar(22),             @sql          varchar(max)             declare @BaseTables table (objid int primary key)      if (@TableTable is not null)         set @sql = N'select objid from ' + @TableTable     else         set @sql = N'select objid from (values(' + replace(@TableList COLLATE SQL_Latin1_General_CP1_CI_AS, ';', '), (') + ')) t (objid)'       insert into @BaseTables exec (@sql)      declare @operations table (trans binary(10), lsn binary(10), cmdid int, tab sysname, objid int, seckey binary(14), primary key(seckey))        declare @s nvarchar(max) = N''      select @s = @s +              N'select TB01.__$start_lsn,                     TB01.__$seqval,                     TB01.__$command_id,                     N''' + capture_instance + N''',                     ' + cast(TB04.objid as nvarchar(10)) + ',                     TB01.__$start_lsn + cast(TB01.__$command_id as binary(4))                from [cdc].[' + capture_instance + N'_CT] TB01                     left join                     [cdc].[' + capture_instance + N'_CT] TB02                         on  TB01.__$start_lsn  = TB02.__$start_lsn                     and TB02.__$command_id = TB01.__$command_id - 1               where TB01.__$start_lsn between ' + convert(nvarchar(22), @lsn, 1) + N' and ' + convert(nvarchar(22), @tolsn, 1) + N'                 and TB01.__$operation in (1,2,3) and TB02.__$start_lsn is null '        from [cdc].[change_tables] TB03           inner join           @BaseTables TB04   on TB04.objid = TB03.source_object_id     insert into @operations exec (@s)       delete @operations      from @operations O1     where O1.tab = (select O2.tab                       from @operations O2                      where O2.seckey = (select max(O3.seckey)                                           from @operations O3                                          where O1.seckey > O3.seckey))     insert into @operations values(@tolsn, @tolsn, 0x7fffffff, N'', 0, @tolsn + 0x7fffffff)     declare @table     sysname      = null,              @objid     int          = null,            @fromtrans binary(10)   = null,            @totrans   binary(10)   = null,            @prevkey   binary(14)   = 0x00,              @thiskey   binary(14)   = null,              @nextkey   binary(14)   = null,              @thisstr   nvarchar(30),              @nextstr   nvarchar(30),            @nullcmdid int          = 0            select top 2            @nullcmdid = @nullcmdid + cmdid - cmdid,            @fromtrans = isnull(@fromtrans, trans),   @totrans   = trans,   @table     = isnull(@table, tab),   @objid     = isnull(@objid, objid),   @thiskey   = isnull(@thiskey, seckey),   @nextkey   = seckey       from @operations      where seckey > @prevkey      order by       seckey     if @nullcmdid is NULL raiserror (N'Column __$command_id in Shadow Tables contains null data, When TransactionSupport flag is set to true we need valid data in __$command_id column in shadow tables. Null data cannot be processed by ACMEFLOW for TransactionSupport                                       . Position Reader to a point past this data.', 15, 1)     while @table COLLATE SQL_Latin1_General_CP1_CI_AS != N'' COLLATE SQL_Latin1_General_CP1_CI_AS      begin          select @FromTransStr = convert(nvarchar(22), @fromtrans, 1),           @ToTransStr   = convert(nvarchar(22), @totrans, 1),           @thisstr      = convert(nvarchar(30), @thiskey, 1),           @nextstr      = convert(nvarchar(30), @nextkey, 1)           EXEC('select ' + @objid + ' as __$objid, * from [cdc].[' + @table + N'_CT] T01 where __$start_lsn between ' + @FromTransStr + ' and ' + @ToTransStr + ' and T01.__$start_lsn + cast(__$command_id as binary(4)) between ' + @thisstr + ' and ' + @nextstr + ' order by T01.__$start_lsn + cast(__$command_id as binary(4)) + cast(__$operation as binary(4))')           select @prevkey   = @thiskey,           @objid     = null,           @table     = null,           @thiskey   = null,           @nextkey   = null,           @fromtrans = null,           @totrans   = null           select top 2           @fromtrans = isnull(@fromtrans, trans),   @totrans   = trans,   @table     = isnull(@table, tab),   @objid     = isnull(@objid, objid),       @thiskey   = isnull(@thiskey, seckey),       @nextkey   = seckey           from @operations          where seckey > @prevkey      order by       seckey    end    end";
	/**
	 * Builds the same procedure, except that each run is ordered by start LSN, then __$seqval,
	 * then command id and operation.
	 */
	public static String TRANSACTION_ORDERING_PROC_CREATE_WITHSEQ = "create procedure #extractProc(@lsn binary(10), @tolsn binary(10) = null, @TableList varchar(max) = null, @TableTable NVarchar(300) = null) as   begin       declare @FromTransStr nvarchar(22),             @ToTransStr   nvarchar(22),             @sql          varchar(max)             declare @BaseTables table (objid int primary key)      if (@TableTable is not null)         set @sql = N'select objid from ' + @TableTable     else         set @sql = N'select objid from (values(' + replace(@TableList COLLATE SQL_Latin1_General_CP1_CI_AS, ';', '), (') + ')) t (objid)'       insert into @BaseTables exec (@sql)      declare @operations table (trans binary(10), lsn binary(10), cmdid int, tab sysname, objid int, seckey binary(14), primary key(seckey))        declare @s nvarchar(max) = N''      select @s = @s +              N'select TB01.__$start_lsn,                     TB01.__$seqval,                     TB01.__$command_id,                     N''' + capture_instance + N''',                     ' + cast(TB04.objid as nvarchar(10)) + ',                     TB01.__$start_lsn + cast(TB01.__$command_id as binary(4))                from [cdc].[' + capture_instance + N'_CT] TB01                     left join                     [cdc].[' + capture_instance + N'_CT] TB02                         on  TB01.__$start_lsn  = TB02.__$start_lsn                     and TB02.__$command_id = TB01.__$command_id - 1               where TB01.__$start_lsn between ' + convert(nvarchar(22), @lsn, 1) + N' and ' + convert(nvarchar(22), @tolsn, 1) + N'                 and TB01.__$operation in (1,2,3) and TB02.__$start_lsn is null '        from [cdc].[change_tables] TB03           inner join           @BaseTables TB04   on TB04.objid = TB03.source_object_id     insert into @operations exec (@s)       delete @operations      from @operations O1     where O1.tab = (select O2.tab                       from @operations O2                      where O2.seckey = (select max(O3.seckey)                                           from @operations O3                                          where O1.seckey > O3.seckey))     insert into @operations values(@tolsn, @tolsn, 0x7fffffff, N'', 0, @tolsn + 0x7fffffff)     declare @table     sysname      = null,              @objid     int          = null,            @fromtrans binary(10)   = null,            @totrans   binary(10)   = null,            @prevkey   binary(14)   = 0x00,              @thiskey   binary(14)   = null,              @nextkey   binary(14)   = null,              @thisstr   nvarchar(30),              @nextstr   nvarchar(30),            @nullcmdid int          = 0            select top 2            @nullcmdid = @nullcmdid + cmdid - cmdid,            @fromtrans = isnull(@fromtrans, trans),   @totrans   = trans,   @table     = isnull(@table, tab),   @objid     = isnull(@objid, objid),   @thiskey   = isnull(@thiskey, seckey),   @nextkey   = seckey       from @operations      where seckey > @prevkey      order by       seckey     if @nullcmdid is NULL raiserror (N'Column __$command_id in Shadow Tables contains null data, When TransactionSupport flag is set to true we need valid data in __$command_id column in shadow tables. Null data cannot be processed by ACMEFLOW for TransactionSupport                                       . Please position Reader to a point past this data.', 15, 1)     while @table COLLATE SQL_Latin1_General_CP1_CI_AS != N'' COLLATE SQL_Latin1_General_CP1_CI_AS      begin          select @FromTransStr = convert(nvarchar(22), @fromtrans, 1),           @ToTransStr   = convert(nvarchar(22), @totrans, 1),           @thisstr      = convert(nvarchar(30), @thiskey, 1),           @nextstr      = convert(nvarchar(30), @nextkey, 1)           EXEC('select ' + @objid + ' as __$objid, * from [cdc].[' + @table + N'_CT] T01 where __$start_lsn between ' + @FromTransStr + ' and ' + @ToTransStr + ' and T01.__$start_lsn + cast(__$command_id as binary(4)) between ' + @thisstr + ' and ' + @nextstr + ' order by T01.__$start_lsn + __$seqval + cast(__$command_id as binary(4)) + cast(__$operation as binary(4))')           select @prevkey   = @thiskey,           @objid     = null,           @table     = null,           @thiskey   = null,           @nextkey   = null,           @fromtrans = null,           @totrans   = null           select top 2           @fromtrans = isnull(@fromtrans, trans),   @totrans   = trans,   @table     = isnull(@table, tab),   @objid     = isnull(@objid, objid),       @thiskey   = isnull(@thiskey, seckey),       @nextkey   = seckey           from @operations          where seckey > @prevkey      order by       seckey    end    end";
	public static String SERVER_TIMEZONE="SELECT DATENAME (TZOFFSET, SYSDATETIMEOFFSET())"; //Returns e.g: +07:00
	/**
	 * String.format fills %s before the statement is prepared, so it must receive a
	 * comma-separated list of quoted names. Any listed name missing from the result is not visible
	 * in the cdc schema to this login.
	 */
	public static String CHECK_HAS_ACCESS_TO_CDC_TABLES="SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA ='cdc' and TABLE_NAME IN (%s)";
	/**
	 * Binds the user name and then two role names. The WHERE on DP2.name removes the unmatched
	 * rows that the outer joins add, so the count is how many of those two roles the user holds,
	 * from 0 to 2.
	 */
	public static String CHECK_USER_ROLE="SELECT COUNT(*)  FROM sys.database_role_members AS DRM   RIGHT OUTER JOIN sys.database_principals AS DP1     ON DRM.role_principal_id = DP1.principal_id   LEFT OUTER JOIN sys.database_principals AS DP2     ON DRM.member_principal_id = DP2.principal_id  WHERE DP1.type = 'R' and DP2.name= ?  and DP1.name IN (?,?) ";
	/**
	 * Returns the session's database user name, which is the kind of name that DP2.name in
	 * CHECK_USER_ROLE is compared against.
	 */
	public static String LOGIN_USER = "SELECT CURRENT_USER";
	
}
