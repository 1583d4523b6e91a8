-- Example input for the native log-reader stand-in's readers (see README): changes to the database DemoCDC of
-- stubs/sqlserver/example.sql, run through stubs.sqlserver.Loader as sample_user. It prints the log's end LSN
-- first (the changes follow it), then makes two inserts, an update, a delete, a rolled-back insert and an
-- ALTER TABLE, and ends with a backup: the SQL Server stand-in counts a backup only until the next logged change.
SELECT log_end_lsn FROM sys.dm_db_log_stats(default);
INSERT INTO dbo.Employee VALUES (3, 'Chen', 3900.00, '2023-02-01 09:00:00', 1);
INSERT INTO dbo.Employee VALUES (4, 'Zoë', NULL, NULL, 0);
UPDATE dbo.Employee SET salary = 4000.00 WHERE id = 3;
DELETE FROM dbo.Employee WHERE id = 4;
BEGIN TRANSACTION;
INSERT INTO dbo.Employee VALUES (5, 'Dana', 1.00, NULL, 1);
ROLLBACK;
ALTER TABLE dbo.AllDatatypes ADD remark VARCHAR(20);
BACKUP DATABASE DemoCDC TO DISK = 'DemoCDC.bak';
