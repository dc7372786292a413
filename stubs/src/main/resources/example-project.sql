-- The example mainframe project of the stand-in workbench: a COBOL program and the SQL table it reads.
INSERT INTO paths VALUES (1, 'C:\EXAMPLE\SRC\PAYROLL.CBL');
INSERT INTO occurrences VALUES (1, 1);
INSERT INTO Programs VALUES (1, 1, 1, NULL);
INSERT INTO ProgramAliases VALUES (1, 'PAYROLL', 0);
INSERT INTO VC_ContainerVsResources VALUES (1, 5, 3);
INSERT INTO SQLTables VALUES (1, 'EMPLOYEE');
