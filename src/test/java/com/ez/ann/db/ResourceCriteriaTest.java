/*
 * Checks the text of a ResourceCriteria: projects and name in brackets, then each type as its
 * display name followed by its program type, the latter left out when null.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ez.internal.utils.Triplet;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A resource criteria described. */
class ResourceCriteriaTest {

	@Test
	void describesProjectNameAndTypes() {
		ResourceCriteria c = new ResourceCriteria();
		c.addCriteria(ResourceCriteria.KEY_PROJECT, new String[] { "P1" });
		c.addCriteria(ResourceCriteria.KEY_RESNAME, "PRG*");
		c.addCriteria(ResourceCriteria.KEY_RESTYPE, List.of(new Triplet<Integer, String, String>(1, "COBOL", "5"),
				new Triplet<Integer, String, String>(null, "SQL Table", "1")));
		assertEquals("project=[P1], resourceName=[PRG*], [(resourceType=COBOL, programType=1), (resourceType=SQL Table)]",
				c.toString());
	}
}
