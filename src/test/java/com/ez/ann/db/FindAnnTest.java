/*
 * Saves three annotations before each test, each with one keyword and a date in one fixed month,
 * then checks which names each findAnn criterion returns. Criteria are given as map entries: user,
 * start and end dates, keywords, a pattern or list for name or text, and a set of ResourceCriteria
 * that filter by project, resource name and resource type. Several entries in one map must all
 * match.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ez.ann.TestWorkbench;
import com.ez.ann.model.EZAnnotation;
import com.ez.ann.model.EZKeyword;
import com.ez.internal.utils.Triplet;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Annotations found by each criterion. */
class FindAnnTest extends TestWorkbench {

	private final EZAnnotationDbManager db = EZAnnotationDbManager.getInstance();
	/**
	 * Shared by save, keyword and the tests; saveKeywords gives these objects their ids before the
	 * annotations refer to them.
	 */
	private final Set<EZKeyword> keys = new HashSet<EZKeyword>(List.of(new EZKeyword("payroll"), new EZKeyword("jobs")));

	private static Calendar day(int day, int hour, int minute, int second, int millis) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, day, hour, minute, second);
		// Calendar.getInstance starts from the current time, so the milliseconds are set too, or
		// they would vary between runs.
		c.set(Calendar.MILLISECOND, millis);
		return c;
	}

	private void save(String name, String user, String text, String keyword, Calendar date, String... rids) throws Exception {
		EZAnnotation ann = annotation(name, user, rids);
		ann.setDescription(text);
		ann.addKeyword(keyword(keyword));
		ann.setDate(date.getTime());
		db.saveAnn(ann, true, new NullProgressMonitor());
	}

	private EZKeyword keyword(String name) {
		for (EZKeyword k : keys)
			if (k.getName().equals(name))
				return k;
		// null for a name not in keys.
		return null;
	}

	@BeforeEach
	void saveAnnotations() throws Exception {
		db.saveKeywords(keys);
		// Payroll rules (alice, PRG1 and CUSTOMER, day 10 at 10:00), Restart time (bob, JOB1 and
		// PRG2, day 12 at 23:59:59.500) and Field doc (alice, CUST_ID, day 15).
		save("Payroll rules", "alice", "Overtime from hour 41", "payroll", day(10, 10, 0, 0, 0), PRG1, CUSTOMER);
		save("Restart time", "bob", "Restart at step 2", "jobs", day(12, 23, 59, 59, 500), JOB1, PRG2);
		save("Field doc", "alice", "Key of a client", "payroll", day(15, 8, 0, 0, 0), CUST_ID);
	}

	private static Set<String> byResources(String[] projects, String name, Triplet<?, ?, ?>... types) throws Exception {
		ResourceCriteria c = new ResourceCriteria();
		c.addCriteria(ResourceCriteria.KEY_PROJECT, projects);
		c.addCriteria(ResourceCriteria.KEY_RESNAME, name);
		// No types is passed as null, which puts no type condition on the search.
		c.addCriteria(ResourceCriteria.KEY_RESTYPE, types.length == 0 ? null : List.of(types));
		return find(Map.of("byResources", Set.of(c)));
	}

	private static Triplet<Integer, String, String> type(Integer programType, String resType) {
		// Program type and resource type code; the middle display name is left null since only the
		// codes take part in the search.
		return new Triplet<Integer, String, String>(programType, null, resType);
	}

	@Test
	void byOneProject() throws Exception {
		// Only Payroll rules has a resource held in P2 (PRG1 and CUSTOMER).
		assertEquals(Set.of("Payroll rules"), byResources(new String[] { "P2" }, null));
	}

	@Test
	void bySeveralProjects() throws Exception {
		assertEquals(Set.of("Restart time"), byResources(new String[] { "P1", "P2" }, "JOB1"));
	}

	@Test
	void byNamePattern() throws Exception {
		// The lowercase pattern still matches PRG1 and PRG2, so names are matched
		// case-insensitively and * stands for any text.
		assertEquals(Set.of("Payroll rules", "Restart time"), byResources(null, "prg*"));
	}

	@Test
	void byNameList() throws Exception {
		// A comma-separated name list, spaces included, matches each name in it.
		assertEquals(Set.of("Payroll rules", "Field doc"), byResources(null, "CUSTOMER, CUST_ID"));
	}

	@Test
	void byOneTypeWithProgramType() throws Exception {
		// Type code 5 with program type 15 picks PRG2 but not PRG1, whose program type is 1.
		assertEquals(Set.of("Restart time"), byResources(null, null, type(15, "5")));
	}

	@Test
	void bySeveralTypes() throws Exception {
		// Several types widen the search: an annotation matching any of them is found.
		assertEquals(Set.of("Payroll rules", "Field doc"), byResources(null, null, type(1, "5"), type(null, "187")));
		assertEquals(Set.of("Payroll rules", "Restart time"), byResources(null, null, type(1, "5"), type(15, "5")));
	}

	@Test
	void byUser() throws Exception {
		assertEquals(Set.of("Payroll rules", "Field doc"), find(Map.of("user", "alice")));
	}

	@Test
	void byStartDate() throws Exception {
		// From noon of day 12: Restart time, late on day 12, and Field doc on day 15.
		assertEquals(Set.of("Restart time", "Field doc"), find(Map.of("startDate", day(12, 12, 0, 0, 0).getTime())));
	}

	@Test
	void byEndDateTakesTheWholeDay() throws Exception {
		// The end is midnight at the start of day 12, yet Restart time at 23:59:59.500 that day is
		// still found, so the end date covers its whole day.
		assertEquals(Set.of("Payroll rules", "Restart time"), find(Map.of("endDate", day(12, 0, 0, 0, 0))));
	}

	@Test
	void byKeywords() throws Exception {
		assertEquals(Set.of("Restart time"), find(Map.of("keyword", Set.of(keyword("jobs")))));
	}

	@Test
	void byNameOrText() throws Exception {
		// ? stands for one character and matching ignores case: the name Restart time and the text
		// Overtime from hour 41 both match.
		assertEquals(Set.of("Payroll rules", "Restart time"), find(Map.of("ann_name_text", "*T?ME*")));
	}

	@Test
	void byNameOrTextList() throws Exception {
		// Each list entry is matched whole and without regard to case, against name or text.
		assertEquals(Set.of("Restart time", "Field doc"), find(Map.of("ann_name_text", List.of("Key of a client", "restart time"))));
	}

	@Test
	void combinedCriteriaIntersect() throws Exception {
		// alice has two annotations, but only Field doc is after day 11.
		assertEquals(Set.of("Field doc"), find(Map.of("user", "alice", "startDate", day(11, 0, 0, 0, 0))));
		// bob's only annotation has the jobs keyword, so the intersection is empty.
		assertEquals(Set.of(), find(Map.of("user", "bob", "keyword", Set.of(keyword("payroll")))));
	}
}
