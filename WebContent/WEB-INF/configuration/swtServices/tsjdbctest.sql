-- The TSJDBCTEST table of swtservice.TestJDBCResourceKindImpl (resource kind TSJDBCTEST); run by the
-- ConnectionPoolURL's INIT setting in web.xml when a connection opens.
CREATE TABLE IF NOT EXISTS TSJDBCTEST (SEG1 nvarchar(10) NOT NULL, SEG2 nvarchar(10) NOT NULL, SEG3 int NOT NULL,
  FIELD01 nvarchar(30), FIELD02 int, FIELD03 decimal(10,2), FIELD04 nvarchar(10), FIELD05 nvarchar(10),
  FIELD06 nvarchar(10), FIELD07 nvarchar(10), FIELD08 nvarchar(10), FIELD09 nvarchar(10), FIELD10 nvarchar(10),
  FIELD11 nvarchar(10), FIELD12 nvarchar(10), PRIMARY KEY (SEG1, SEG2, SEG3));
