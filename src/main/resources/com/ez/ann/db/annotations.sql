-- The annotation database (T-SQL). AnnDetail and Keyword are read by column position: keep their column order.
CREATE TABLE Annotation (
	ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	AID nvarchar(50) NOT NULL,
	name nvarchar(250) NULL,
	deleted int NOT NULL
);

CREATE TABLE AnnResource (
	ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	annID int NOT NULL REFERENCES Annotation (ID) ON DELETE CASCADE,
	RID nvarchar(800) NOT NULL
);

CREATE TABLE Resource (
	annResID int NOT NULL REFERENCES AnnResource (ID) ON DELETE CASCADE,
	ProjectInfo nvarchar(100) NOT NULL,
	dbID int NOT NULL,
	version int NOT NULL,
	resTypeID int NOT NULL
);

-- annResID has no foreign key: SQL Server refuses a second cascade path to AnnDetail, and annID's cascade deletes these rows
CREATE TABLE AnnDetail (
	annID int NOT NULL REFERENCES Annotation (ID) ON DELETE CASCADE,
	k nvarchar(50) NOT NULL,
	value nvarchar(max) NULL,
	createdDate datetime2 NULL,
	project nvarchar(100) NULL,
	resType nvarchar(10) NULL,
	resName nvarchar(250) NULL,
	progType nvarchar(10) NULL,
	annResID int NULL
);

CREATE TABLE Keyword (
	ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	name nvarchar(100) NOT NULL
);
