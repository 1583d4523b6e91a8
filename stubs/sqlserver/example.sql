-- Example input for the SQL Server stand-in (stubs.sqlserver.Loader, see README), for the programs' own settings:
-- run it as sample_user, which, being the first login of a fresh folder, becomes sysadmin.
CREATE LOGIN qatest WITH PASSWORD = '<password>';
CREATE DATABASE DemoCDC;
CREATE DATABASE qatest;

USE DemoCDC;
CREATE TABLE dbo.Employee (id INT PRIMARY KEY, name NVARCHAR(50) NOT NULL, salary DECIMAL(10, 2), hired DATETIME, active BIT);
CREATE TABLE dbo.AllDatatypes (id INT PRIMARY KEY, big BIGINT, small SMALLINT, price MONEY, ratio FLOAT, code CHAR(3),
  note VARCHAR(40), born DATE, seen DATETIME2, raw VARBINARY(8), uid UNIQUEIDENTIFIER);
-- The quiesce marker table, as QuiesceHandler.CREATE_STATEMENT gives it.
create table QUIESCEMARKER ( source varchar(100),  status varchar(100),  sequence int,  inittime datetime2,  updatetime datetime2 default CURRENT_TIMESTAMP,  approvedtime datetime2,  reason varchar(100),  constraint quiesce_marker_pk primary key (source, sequence));
INSERT INTO dbo.Employee VALUES (1, 'Ada', 5200.50, '2021-03-01 09:00:00', 1), (2, 'Brian', 4100.00, '2022-07-15 08:30:00', 0);
INSERT INTO dbo.AllDatatypes VALUES (1, 9000000000, 12, 19.99, 0.25, 'ABC', 'first row', '1990-05-17', '2024-01-02 03:04:05.678', 0x0AFF, '123e4567-e89b-12d3-a456-426614174000');
BACKUP DATABASE DemoCDC TO DISK = 'DemoCDC.bak';
EXEC sys.sp_cdc_enable_db;
EXEC sys.sp_cdc_enable_table @source_schema = N'dbo', @source_name = N'Employee', @role_name = NULL;
EXEC sys.sp_cdc_enable_table @source_schema = N'dbo', @source_name = N'AllDatatypes', @role_name = NULL;

USE qatest;
CREATE TABLE dbo.employee299 (id INT PRIMARY KEY, name VARCHAR(30), dept VARCHAR(20));
INSERT INTO dbo.employee299 VALUES (1, 'Chen', 'sales');
BACKUP DATABASE qatest TO DISK = 'qatest.bak';
EXEC sys.sp_cdc_enable_db;
EXEC sys.sp_cdc_enable_table @source_schema = N'dbo', @source_name = N'employee299', @role_name = NULL;
