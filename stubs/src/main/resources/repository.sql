-- Stand-in for the host's mainframe project repository (T-SQL): only the tables and columns the annotations plug-in reads.
CREATE TABLE paths (PathID int NOT NULL PRIMARY KEY, PathStr nvarchar(300) NOT NULL);
CREATE TABLE occurrences (OccurID int NOT NULL PRIMARY KEY, PathID int NOT NULL);
CREATE TABLE Programs (ProgramID int NOT NULL PRIMARY KEY, ProgramTypeID int NOT NULL, OccurID int NOT NULL, Ancestor nvarchar(250) NULL);
CREATE TABLE ProgramAliases (ProgramId int NOT NULL, AliasName nvarchar(250) NOT NULL, AliasType int NOT NULL);
CREATE TABLE VC_ContainerVsResources (IDResource int NOT NULL, ResourceTypeID int NOT NULL, Version int NOT NULL);
CREATE TABLE JCLPosition (PositionID int NOT NULL PRIMARY KEY, ResourceFilePath nvarchar(300) NOT NULL);
CREATE TABLE JCLJob (JobID int NOT NULL PRIMARY KEY, JobName nvarchar(250) NOT NULL, PositionID int NOT NULL);
CREATE TABLE MFCICSFile (DSName nvarchar(250) NOT NULL);
CREATE TABLE JCLPhysicalDataSet (DataSetID int NOT NULL PRIMARY KEY, DataSetName nvarchar(250) NOT NULL);
CREATE TABLE SQLTables (SqlTableID int NOT NULL PRIMARY KEY, TableName nvarchar(250) NOT NULL);
CREATE TABLE SqlFields (SqlFieldID int NOT NULL PRIMARY KEY, FieldName nvarchar(250) NOT NULL, SQLTableId int NOT NULL);
CREATE TABLE Resources (ResourceID int NOT NULL PRIMARY KEY, Name nvarchar(250) NOT NULL, ResourceType int NOT NULL);
CREATE TABLE IMSDBInfo (DBId int NOT NULL PRIMARY KEY, DBName nvarchar(250) NOT NULL);
CREATE TABLE IMSDBSegments (SegmentId int NOT NULL PRIMARY KEY, SegmentName nvarchar(250) NOT NULL, DBId int NOT NULL);
CREATE TABLE IMSMaps (MapId int NOT NULL PRIMARY KEY, MapName nvarchar(250) NOT NULL);
CREATE TABLE IMSMapIOFormat (Id int NOT NULL PRIMARY KEY, Name nvarchar(250) NOT NULL, IMSMapId int NULL);
-- a map set has IsMapSet -1, a map 0 and its map set as AncestorId
CREATE TABLE BMS (BMSId int NOT NULL PRIMARY KEY, BMSName nvarchar(250) NOT NULL, IsMapSet int NOT NULL, AncestorId int NULL);
