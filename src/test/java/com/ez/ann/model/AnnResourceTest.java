/*
 * Checks how an annotated resource describes itself from its rid alone and, with a project and
 * database id, how it reads a program's ancestor from the project database, which is why the class
 * starts the workbench.
 */
package com.ez.ann.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ann.TestWorkbench;
import com.ez.ann.db.ResourceIdentificator;

import org.junit.jupiter.api.Test;

/** An annotated resource described. */
class AnnResourceTest extends TestWorkbench {

	@Test
	void programResourceDescribesItself() {
		AnnResource res = new AnnResource(PRG1);
		assertTrue(res.isProgram());
		assertEquals("COBOL", res.getResourceTypeName());
		// The program type comes back as text, not as a number.
		assertEquals("1", res.getPrgType());
		assertEquals("C:\\SRC\\PRG1.CBL", res.getPrgPath());
		assertEquals("5", res.getResourceType());
		assertEquals("COBOL PRG1", res.toString());
		res.setProjectInfo("P1");
		// Once a project is set, it is put in front of the description followed by a colon.
		assertEquals("P1: COBOL PRG1", res.toString());
		res = new AnnResource(CUSTOMER);
		assertFalse(res.isProgram());
		assertEquals("SQL Table CUSTOMER", res.toString());
	}

	@Test
	void cobolProgramReadsItsAncestorFromTheProject() {
		// PRG1 has ANC1 as its ancestor in P1; PRG2 has none, giving an empty string rather than
		// null.
		assertEquals("ANC1", new AnnResource(PRG1, "P1", 1).getAncestorName());
		String prg2 = ResourceIdentificator.getRID(new Object[] { "5", null, null, "PRG2", "C:\\SRC\\PRG2.CBL", 15 });
		assertEquals("", new AnnResource(prg2, "P1", 2).getAncestorName());
	}
}
