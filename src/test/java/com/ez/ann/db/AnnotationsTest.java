/*
 * Saves annotations through the manager and reads them back to check what survives: details,
 * resources, edits, logical and physical deletes, lookups by resource and imports limited to some
 * projects. Each saved resource is resolved in the P1 and P2 project databases, so one rid can
 * give one resource per project that holds it. The saved helper relies on each test having at most
 * one annotation per user, since it returns the first one found for that user.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ann.TestWorkbench;
import com.ez.ann.model.AnnResource;
import com.ez.ann.model.EZAnnotation;
import com.ez.ann.model.EZKeyword;
import com.ez.internal.analysis.config.inputs.EZJobInputType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/** Annotations saved, edited, deleted and looked up by resource. */
class AnnotationsTest extends TestWorkbench {

	private final EZAnnotationDbManager db = EZAnnotationDbManager.getInstance();

	private EZAnnotation saved(EZAnnotation ann) throws Exception {
		// true is used for annotations that are new here; the edit test passes false to update an
		// existing row by its database id.
		db.saveAnn(ann, true, new NullProgressMonitor());
		return db.findAnn(Map.of("user", ann.getUser())).iterator().next();
	}

	private static Set<String> resources(EZAnnotation ann) {
		Set<String> res = new TreeSet<String>();
		// Project, name and database id together tell apart the per-project copies of the same
		// rid.
		for (AnnResource r : ann.getResources())
			res.add(r.getProjectInfo() + " " + r.getName() + " " + r.getDbId());
		return res;
	}

	@Test
	void saveNewAnnotationWithItsDetails() throws Exception {
		// The keyword is saved first so it gets the id the annotation then refers to.
		Set<EZKeyword> keys = new HashSet<EZKeyword>(List.of(new EZKeyword("batch")));
		db.saveKeywords(keys);
		EZAnnotation ann = annotation("Rules", "alice", PRG2, CUSTOMER);
		ann.setDescription("Overtime from hour 41");
		ann.addHyperlink("http://wiki/overtime");
		ann.addHyperlink("http://wiki/payroll");
		ann.setKeywords(keys);
		ann.setDate(new Date(1_700_000_000_123L));
		EZAnnotation found = saved(ann);
		assertEquals("Rules", found.getName());
		assertEquals("Overtime from hour 41", found.getDescription());
		assertEquals(ann.getHyperlinks(), found.getHyperlinks());
		assertEquals(keys.iterator().next().getId(), found.getKeywords().iterator().next().getId());
		assertEquals(1_700_000_000_123L, found.getDate().getTime());
		// PRG2 exists only in P1 (id 2), while CUSTOMER exists in both projects (ids 1 and 21), so
		// two rids give three resources.
		assertEquals(Set.of("P1 PRG2 2", "P1 CUSTOMER 1", "P2 CUSTOMER 21"), resources(found));

		// A null name is stored and read back as null.
		assertNull(saved(annotation(null, "bob", PRG1)).getName());
	}

	@Test
	void editReplacesNameAndDetails() throws Exception {
		EZAnnotation ann = annotation("Rules", "alice", PRG1);
		ann.setDescription("old");
		ann.addHyperlink("http://wiki/old");
		EZAnnotation edit = annotation("Renamed", "bob");
		// The edit takes the saved annotation's id, a new user and no resources.
		edit.setDbId(saved(ann).getDbId());
		edit.setDescription("new");
		db.saveAnn(edit, false, new NullProgressMonitor());
		// Nothing is left under alice, so the user is replaced and not added.
		assertEquals(Set.of(), find(Map.of("user", "alice")));
		EZAnnotation found = db.findAnn(Map.of("user", "bob")).iterator().next();
		assertEquals("Renamed", found.getName());
		assertEquals("new", found.getDescription());
		// The edit had no hyperlinks, so the old one is removed and the list reads back as null.
		assertNull(found.getHyperlinks());
		// The resources of the first save remain: PRG1 in P1 (id 1) and in P2 (id 11).
		assertEquals(Set.of("P1 PRG1 1", "P2 PRG1 11"), resources(found));
	}

	@Test
	void logicalDeleteHidesAndDeleteRemoves() throws Exception {
		EZAnnotation ann = saved(annotation("Rules", "alice", PRG1));
		assertTrue(db.logicalDeleteAnn(ann, null));
		assertEquals(Set.of(), find(Map.of("user", "alice")));
		// hasAnn takes project, resource type code and database id; a logically deleted annotation
		// no longer counts.
		assertFalse(db.hasAnn("P1", "5", "1"));
		assertTrue(db.deleteAnn(ann, null));
		for (String table : List.of("Annotation", "AnnDetail", "AnnResource", "Resource"))
			assertEquals(0, rows(table), table);
	}

	@Test
	void resourcesWithAnnotations() throws Exception {
		saved(annotation("Rules", "alice", PRG2, JOB1));
		assertTrue(db.hasAnn("P1", "5", "2"));
		assertTrue(db.hasAnn("P1", "22", "1"));
		assertFalse(db.hasAnn("P1", "5", "1"));
		// PRG2 is not in P2, so no annotation is found for it there.
		assertFalse(db.hasAnn("P2", "5", "2"));

		EZSourceProgram prg2 = program("P1", "PRG2", 15, 2);
		// The program path is set so the input resolves to the same rid as the saved resource.
		prg2.addProperty("program_path", "C:\\SRC\\PRG2.CBL");
		EZSourceProgram prg1 = program("P1", "PRG1", 1, 1);
		prg1.addProperty("program_path", "C:\\SRC\\PRG1.CBL");
		assertTrue(db.hasAnn(prg2));
		assertFalse(db.hasAnn(prg1));

		EZObjectType job1 = new EZJobInputType(new EZEntityID(new EZSourceProjectIDSg("P1"), new EZSourceJobIDSg("JOB1", 1)));
		EZObjectType noProject = new EZJobInputType(new EZEntityID(new EZSourceJobIDSg("JOB1", 1)));
		// Only the inputs that have annotations come back; the job without a project segment is
		// left out.
		assertEquals(Set.of(prg2, job1), db.haveAnnotations(Set.of(prg1, prg2, job1, noProject), null));
	}

	@Test
	void importSavesWhatTheProjectsHold() throws Exception {
		EZAnnotation table = annotation("Table", "bob");
		table.setResources(Set.of(new AnnResource(CUSTOMER)));
		// Only P2 is imported into, so PRG2, which P2 lacks, is dropped and each saved resource is
		// the P2 copy.
		db.saveAnnotations(Set.of(annotation("Both", "alice", PRG1, PRG2), table), Set.of("P2"));
		assertEquals(Set.of("P2 PRG1 11"), resources(db.findAnn(Map.of("user", "alice")).iterator().next()));
		assertEquals(Set.of("P2 CUSTOMER 21"), resources(db.findAnn(Map.of("user", "bob")).iterator().next()));
	}
}
