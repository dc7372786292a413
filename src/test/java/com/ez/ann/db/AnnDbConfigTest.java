/*
 * Checks that the annotation database manager builds itself from the workbench settings file. Each
 * test writes its own settings into a temporary file, points the settings property at it and
 * clears the cached singleton, so the next getInstance reads the new file; afterwards the default
 * settings and a cleared singleton are restored for the other test classes.
 */
package com.ez.ann.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ez.ann.TestWorkbench;
import com.ez.workbench.Workbench;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The annotation database configured from the workbench settings. */
class AnnDbConfigTest extends TestWorkbench {

	@TempDir
	Path dir;

	private void settings(String text) throws Exception {
		Path file = Files.writeString(dir.resolve("settings.properties"), text);
		System.setProperty(Workbench.SETTINGS_PROPERTY, file.toString());
		// getInstance caches its manager in _INSTANCE; without clearing it the new settings would
		// never be read.
		EZAnnotationDbManager._INSTANCE = null;
	}

	@AfterEach
	void restoreSettings() {
		System.setProperty(Workbench.SETTINGS_PROPERTY, SETTINGS);
		EZAnnotationDbManager._INSTANCE = null;
	}

	@Test
	void noAnnotationDatabaseConfigured() throws Exception {
		// With no database settings the manager can still be asked for, but the query fails with
		// IllegalStateException.
		settings("projects=P1\n");
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> EZAnnotationDbManager.getInstance().getAllKeywords());
		assertEquals("No annotation database is configured.", e.getMessage());
	}

	@Test
	void certificateCheckNeedsATrustStore() throws Exception {
		// Cleared so that turning the certificate check on leaves no trust store to check against.
		System.clearProperty("javax.net.ssl.trustStore");
		// A copy of the test settings that differs only in trustServerCertificate; here
		// getInstance itself throws.
		settings(new String(Files.readAllBytes(Path.of(SETTINGS))).replace("trustServerCertificate=true", "trustServerCertificate=false"));
		RuntimeException e = assertThrows(RuntimeException.class, EZAnnotationDbManager::getInstance);
		assertEquals("TLSv1.2 - property javax.net.ssl.trustStore was not set to a valid path.", e.getMessage());
	}

	@Test
	void closedDatasourceGivesNoConnection() throws Exception {
		// Cleared so this test gets a manager built from the default settings.
		EZAnnotationDbManager._INSTANCE = null;
		EZAnnotationDbManager db = EZAnnotationDbManager.getInstance();
		// An empty annotation database gives null keywords, not an empty set.
		assertNull(db.getAllKeywords());
		// The closed manager stays cached in _INSTANCE, so the next call reuses it and fails with
		// SQLException; restoreSettings clears it afterwards.
		db.closeDatasource();
		assertThrows(SQLException.class, db::getAllKeywords);
	}
}
