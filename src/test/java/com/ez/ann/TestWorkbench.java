/*
 * Starts the workbench for every test class that extends this one, on the settings file named by
 * SETTINGS, and wipes the annotation database before each test so no test sees another's
 * annotations. The P1 and P2 project databases are filled by SQL scripts only once per JVM,
 * guarded by a static flag, because the tests only read them. The static helpers let tests build
 * annotations and program inputs, count table rows and reduce a findAnn result to a sorted set of
 * names.
 */
package com.ez.ann;

import com.ez.ann.db.EZAnnotationDbManager;
import com.ez.ann.db.ResourceIdentificator;
import com.ez.ann.model.AnnResource;
import com.ez.ann.model.EZAnnotation;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.workbench.Workbench;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the workbench on the test settings, with projects P1 and P2, and empties the annotation database before each
 * test.
 */
public abstract class TestWorkbench {

	/**
	 * Read by the workbench through Workbench.SETTINGS_PROPERTY; AnnDbConfigTest points the
	 * property elsewhere and sets it back to this path after each test.
	 */
	public static final String SETTINGS = "src/test/resources/workbench-test.properties";
	public static final String ANN_DB = "jdbc:sqlserver://localhost:1433;databaseName=ANNTEST";
	/**
	 * Resource identifiers built from rows as the project databases return them: type code, two
	 * unused columns, name, then path and program type for programs. A field row carries its table
	 * at index 6 as its qualifier.
	 */
	public static final String PRG1 = ResourceIdentificator.getRID(new Object[] { "5", null, null, "PRG1", "C:\\SRC\\PRG1.CBL", 1 });
	public static final String PRG2 = ResourceIdentificator.getRID(new Object[] { "5", null, null, "PRG2", "C:\\SRC\\PRG2.CBL", 15 });
	public static final String JOB1 = ResourceIdentificator.getRID(new Object[] { "22", null, null, "JOB1", "C:\\JCL\\JOB1.JCL" });
	public static final String CUSTOMER = ResourceIdentificator.getRID(new Object[] { "1", null, null, "CUSTOMER" });
	public static final String CUST_ID = ResourceIdentificator.getRID(new Object[] { "187", null, null, "CUST_ID", null, null, "CUSTOMER" });

	private static boolean projectsCreated;
	private static Workbench workbench;

	@BeforeAll
	static void startWorkbench() throws Exception {
		// Set before the Workbench is constructed so that the new workbench reads the test
		// settings.
		System.setProperty(Workbench.SETTINGS_PROPERTY, SETTINGS);
		if (!projectsCreated) {
			createProject("P1", "/project1.sql");
			createProject("P2", "/project2.sql");
			projectsCreated = true;
		}
		workbench = new Workbench();
		workbench.start();
	}

	@AfterAll
	static void stopWorkbench() throws Exception {
		workbench.stop();
	}

	@BeforeEach
	void emptyAnnotationDatabase() throws Exception {
		// The tables are dropped first and then created again from annotations.sql, so each test
		// starts with an empty schema.
		try (Connection c = annDb()) {
			c.createStatement().execute("DROP ALL OBJECTS");
		}
		Workbench.runScript(ANN_DB, "tester", "tester", "/com/ez/ann/db/annotations.sql");
	}

	private static Connection annDb() throws SQLException {
		return Workbench.connect(ANN_DB, "tester", "tester");
	}

	/** @return the number of rows of the table in the annotation database */
	public static int rows(String table) throws SQLException {
		// COUNT(*) always yields exactly one row, so a single next() is enough before reading
		// column 1.
		try (Connection c = annDb(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** An annotation of the user on the resources. */
	public static EZAnnotation annotation(String name, String user, String... rids) {
		// With no rids the annotation has no resources, which is how an edit that leaves resources
		// alone is built.
		EZAnnotation ann = new EZAnnotation();
		ann.setName(name);
		ann.setUser(user);
		for (String rid : rids)
			ann.addResource(new AnnResource(rid));
		return ann;
	}

	/** @return the names of the annotations found by the criterion */
	public static Set<String> find(Map<String, Object> criterion) throws Exception {
		// A TreeSet lets the tests compare the result with Set.of regardless of order;
		// String.valueOf turns a null name into "null" instead of failing.
		Set<String> names = new TreeSet<String>();
		for (EZAnnotation ann : EZAnnotationDbManager.getInstance().findAnn(criterion))
			names.add(String.valueOf(ann.getName()));
		return names;
	}

	private static void createProject(String name, String rows) throws Exception {
		// Runs the shared repository.sql followed by that project's row script against the
		// database named after the project.
		Workbench.runScript("jdbc:sqlserver://localhost:1433;databaseName=" + name, "tester", "tester", "/repository.sql", rows);
	}

	/** A program input of the project. */
	public static EZSourceProgram program(String project, String name, int type, Integer dbId) {
		// The ID holds a project segment and a program segment of name, program type and database
		// id; no program_path is set, so callers add it when the path matters.
		return new EZSourceProgram(new EZEntityID(new EZSourceProjectIDSg(project), new EZSourceProgramIDSg(name, type, dbId, true)), name);
	}
}
