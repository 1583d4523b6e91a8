-- Sample input for the Oracle stand-in, run by stubs.oracle.Loader as the database's administrator
-- (the user that created it). Makes a LogMiner user with every grant the Oracle wizard checks,
-- a table with a few rows, and turns archive log and minimal supplemental logging on.
CREATE USER miner IDENTIFIED BY miner_pw;
CREATE ROLE EXECUTE_CATALOG_ROLE;
GRANT CREATE SESSION, LOGMINING, SELECT ANY TRANSACTION, SELECT ANY DICTIONARY, EXECUTE_CATALOG_ROLE TO miner;
CREATE USER scott IDENTIFIED BY tiger;
CREATE TABLE scott.authorizations (id NUMBER(10) PRIMARY KEY, holder VARCHAR2(40) NOT NULL, amount NUMBER(12,2), granted_on DATE);
INSERT INTO scott.authorizations VALUES (1, 'Ada', 120.50, DATE '2024-01-15');
INSERT INTO scott.authorizations VALUES (2, 'Brian; O''Neil', NULL, DATE '2024-02-01');
GRANT SELECT ON scott.authorizations TO miner;
ALTER DATABASE ARCHIVELOG;
ALTER DATABASE ADD SUPPLEMENTAL LOG DATA;
