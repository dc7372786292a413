/*
 * Looks up resources in the project databases: find takes rids and a project and returns one row
 * per resource found there, the rid in column 0 and further columns from the project database. The
 * same service is reached through the workbench's service registry and by constructing the
 * implementation directly. getAnnResources turns workbench inputs into annotated resources.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ann.TestWorkbench;
import com.ez.ann.model.AnnResource;
import com.ez.internal.analysis.config.inputs.EZJobInputType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The plug-in's service finds resources in the project databases. */
class ResourceFinderTest extends TestWorkbench {

	private static String rid(Object... row) {
		return ResourceIdentificator.getRID(row);
	}

	private static Set<String> rows(String[][] found) {
		Set<String> rows = new TreeSet<String>();
		for (String[] row : found)
			rows.add(String.join("|", Arrays.asList(row).subList(1, 5)));
		return rows;
	}

	@Test
	void startRegistersTheFinder() {
		// The workbench's start registers this implementation under the service type.
		assertTrue(ServiceUtils.getService(ResourceFindRunnableService.class) instanceof ResourceFinderViewerImpl);
	}

	@Test
	void findsProgramAndJob() {
		String[][] found = ServiceUtils.getService(ResourceFindRunnableService.class).find(Set.of(PRG1, JOB1), "P1");
		assertEquals(Set.of("1|3|5|PRG1", "1|2|22|JOB1"), rows(found));
		for (String[] row : found)
			assertEquals(row[3].equals("5") ? PRG1 : JOB1, row[0]);
	}

	@Test
	void findsOneResourceOfEachOtherType() {
		// One rid for each further type, some with a qualifier at index 6.
		Set<String> rids = Set.of(CUSTOMER, CUST_ID, rid("9", null, null, "DS.CICS"),
				rid("9", null, null, "DS.PHYS"), rid("6", null, null, "MAP1", null, null, "MAPSET1"), rid("20", null, null, "TRN1"),
				rid("209", null, null, "SEG1", null, null, "DB1"), rid("212", null, null, "MSG1", null, null, "MAP1"));
		String[][] found = new ResourceFinderViewerImpl().find(rids, "P1");
		assertEquals(Set.of("1|-100|1|CUSTOMER", "4|-100|187|CUST_ID", "-1|-100|9|DS.CICS", "7|-100|9|DS.PHYS", "9|-100|6|MAP1",
				"5|-100|20|TRN1", "6|-100|209|SEG1", "8|-100|212|MSG1"), rows(found));
	}

	@Test
	void findsNothingThatTheProjectLacks() {
		String field = rid("187", null, null, "CUST_ID", null, null, "ORDERS");
		// Neither resource is in P2, giving an empty array rather than null.
		assertArrayEquals(new String[0][], new ResourceFinderViewerImpl().find(Set.of(field, PRG2), "P2"));
	}

	@Test
	void annResourcesOfInputs() {
		EZSourceProgram known = program("P1", "PRG1", 1, 99);
		// Its database id is 99 and its path lowercase, yet it yields PRG1's rid, so neither
		// affects the rid.
		known.addProperty("program_path", "c:\\src\\prg1.cbl");
		// No program_path is set, yet the rid of PRG2 with its path comes back.
		EZSourceProgram looked = program("P1", "PRG2", 15, 2);
		EZJobInputType job = new EZJobInputType(new EZEntityID(new EZSourceProjectIDSg("P1"), new EZSourceJobIDSg("JOB1", 1)));
		EZObjectType noProject = new EZSourceProgram(new EZEntityID(new EZSourceProgramIDSg("PRG1", 1, 1, true)), "PRG1");
		List<String> found = new ArrayList<String>();
		for (AnnResource r : ResourceIdentificator.getAnnResources(List.of(known, looked, job, noProject)))
			found.add(r.getProjectInfo() + " " + r.getRID());
		assertEquals(Set.of("P1 " + PRG1, "P1 " + PRG2, "P1 " + JOB1), new TreeSet<String>(found));
		// Three entries: the input without a project segment is skipped and nothing is duplicated.
		assertEquals(3, found.size());
	}
}
