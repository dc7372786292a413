/*
 * Stand-in for the host platform: the annotation database of the workbench settings (keys annDb.*).
 */
package com.ibm.ad.ann.core;

import com.ez.ezdao.api.DatabaseInfo;
import com.ez.workbench.Workbench;

import java.util.Properties;

public class AnnotationsDBUtils {

	private static final String PREFIX = "annDb.";

	/**
	 * Reads the settings file on each call.
	 * 
	 * @return the annotation database, or null when there is no settings file or no annotation database in it
	 */
	public static DatabaseInfo getAnnDbInfo() {
		Properties settings = Workbench.settings();
		if (settings == null) {
			return null;
		}
		Properties annDb = new Properties();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(PREFIX)) {
				annDb.setProperty(key.substring(PREFIX.length()), settings.getProperty(key));
			}
		}
		return annDb.getProperty("database") == null ? null : new DatabaseInfo(annDb);
	}
}
