/*
 * Saves, renames, lists and deletes keywords through the annotation database manager, and checks
 * that a keyword still used by an annotation cannot be deleted.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ez.ann.TestWorkbench;
import com.ez.ann.model.EZAnnotation;
import com.ez.ann.model.EZKeyword;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/** Keywords. */
class KeywordsTest extends TestWorkbench {

	private final EZAnnotationDbManager db = EZAnnotationDbManager.getInstance();

	@Test
	void saveRenameListAndDelete() throws Exception {
		assertNull(db.getAllKeywords());
		Set<EZKeyword> keys = new HashSet<EZKeyword>(List.of(new EZKeyword("batch"), new EZKeyword("online")));
		// Saving sets an id on each keyword object passed in; the set keeps its two entries.
		db.saveKeywords(keys);
		assertEquals(2, keys.size());
		EZKeyword batch = null;
		for (EZKeyword k : keys) {
			assertNotNull(k.getId());
			if (k.getName().equals("batch"))
				batch = k;
		}
		batch.setName("nightly");
		// The renamed keyword carries its id, so its row is updated and no new keyword is added.
		db.saveKeywords(new HashSet<EZKeyword>(List.of(batch)));
		for (EZKeyword k : db.getAllKeywords())
			assertEquals(k.getName().equals("nightly"), k.getId().equals(batch.getId()));
		// The expected keywords have no ids, so this comparison relies on keyword equality not
		// depending on the id.
		assertEquals(Set.of(new EZKeyword("nightly"), new EZKeyword("online")), db.getAllKeywords());

		db.deleteKeyword(batch, new NullProgressMonitor());
		assertEquals(Set.of(new EZKeyword("online")), db.getAllKeywords());
	}

	@Test
	void keywordInUseIsNotDeleted() throws Exception {
		Set<EZKeyword> keys = new HashSet<EZKeyword>(List.of(new EZKeyword("batch")));
		db.saveKeywords(keys);
		EZAnnotation ann = annotation("Rules", "alice", PRG1);
		ann.setKeywords(keys);
		db.saveAnn(ann, true, new NullProgressMonitor());
		// A null monitor is accepted; the deletion is refused with the KEYWORD_HAS_ANNOTATIONS
		// type and the keyword stays.
		EZDbException e = assertThrows(EZDbException.class, () -> db.deleteKeyword(keys.iterator().next(), null));
		assertEquals(EZDbException.KEYWORD_HAS_ANNOTATIONS, e.getType());
		assertEquals(keys, db.getAllKeywords());
	}
}
