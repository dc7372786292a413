-- Project P2: PRG1 and CUSTOMER of P1 under other IDs.
INSERT INTO paths VALUES (1, 'C:\SRC\PRG1.CBL');
INSERT INTO occurrences VALUES (1, 1);
INSERT INTO Programs VALUES (11, 1, 1, NULL);
INSERT INTO ProgramAliases VALUES (11, 'PRG1', 0);
INSERT INTO VC_ContainerVsResources VALUES (11, 5, 1);
INSERT INTO SQLTables VALUES (21, 'CUSTOMER');
