/*
 * Builds resource identifiers from rows and from inputs and reads name, type name, qualifier,
 * program type and path back out of them. The class does not extend TestWorkbench, so no workbench
 * or database is started.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ann.TestWorkbench;
import com.ez.internal.analysis.config.inputs.EZJobInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.model.segments.EZSourceJobIDSg;

import org.junit.jupiter.api.Test;

/** Resource identifiers, built and read back without a database. */
class ResourceIdentificatorTest {

	@Test
	void programRowKeepsItsBackslashPath() {
		// Name and path come back uppercase, and the program type is read from index 5.
		String rid = ResourceIdentificator.getRID(new Object[] { "5", null, null, "prg1", "c:\\src\\prg1.cbl", 1 });
		assertEquals("C:\\SRC\\PRG1.CBL", EZSourceProgramIdentificator.getPrgPath(rid));
		assertEquals(1, EZSourceProgramIdentificator.getPrgType(rid));
		assertTrue(EZSourceProgramIdentificator.isProgram(rid));
		assertEquals("PRG1", ResourceIdentificator.getResourceName(rid));
		assertEquals("COBOL", ResourceIdentificator.getResourceTypeName(rid));
		assertNull(ResourceIdentificator.getResourceQualifierName(rid));
	}

	@Test
	void programInputGivesTheRidOfItsRow() {
		var input = TestWorkbench.program("P1", "prg1", 1, 1);
		input.addProperty("program_path", "c:\\src\\prg1.cbl");
		// The input with a lowercase path gives exactly the PRG1 rid of TestWorkbench.
		assertEquals(TestWorkbench.PRG1, ResourceIdentificator.getRID(input));
	}

	@Test
	void jobRowAndInput() {
		String rid = ResourceIdentificator.getRID(new Object[] { "22", null, null, "job1", "c:\\jcl\\job1.jcl" });
		assertEquals("JOB1", ResourceIdentificator.getResourceName(rid));
		assertEquals("JCL Job", ResourceIdentificator.getResourceTypeName(rid));
		assertFalse(EZSourceProgramIdentificator.isProgram(rid));
		// Only programs carry a path in these readers.
		assertNull(EZSourceProgramIdentificator.getPrgPath(rid));
		// The job input has no project segment; its path comes from the job_path property.
		EZJobInputType input = new EZJobInputType(new EZEntityID(new EZSourceJobIDSg("job1", 1)));
		input.addProperty("job_path", "c:\\jcl\\job1.jcl");
		assertEquals(rid, ResourceIdentificator.getRID(input));
	}

	@Test
	void sqlFieldHasItsTableAsQualifier() {
		String rid = ResourceIdentificator.getRID(new Object[] { "187", null, null, "cust_id", null, null, "customer" });
		assertEquals("CUST_ID", ResourceIdentificator.getResourceName(rid));
		assertEquals("CUSTOMER", ResourceIdentificator.getResourceQualifierName(rid));
		assertEquals("SQL Field", ResourceIdentificator.getResourceTypeName(rid));
	}

	@Test
	void unknownTypeOrNoRowGivesNoRid() {
		// Type code 99 gives no rid; the cast picks the row overload for a null argument.
		assertNull(ResourceIdentificator.getRID(new Object[] { "99", null, null, "X" }));
		assertNull(ResourceIdentificator.getRID((Object[]) null));
	}
}
