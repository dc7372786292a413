/*
 * Stand-in for the host platform: helpers over the mainframe project data.
 */
package com.ez.mainframe.data.utils;

import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ServerType;

import java.util.Map;

public class Utils {

	/** Display names of the program types (ProgramTypeID) that this workbench knows. */
	private static final Map<String, String> PROGRAM_TYPES = Map.of("1", "COBOL", "2", "PL/I", "15", "COBOL CICS", "16", "COBOL IMS");

	/**
	 * @return the display name of the program type, or null when it is unknown
	 */
	public static String getPrgType(String typeId) {
		return PROGRAM_TYPES.get(typeId);
	}

	/**
	 * @return the name of the temporary table base: base itself on SqlServer, in the schema SESSION of the
	 *         declared temporary tables on Db2 and Db2 for z/OS
	 */
	public static String getTempTableName(ServerType engine, String base) {
		return engine == ServerType.SqlServer ? base : "SESSION." + base;
	}

	public static String getTempTableName(EZSourceConnection conn, String base) {
		return getTempTableName(conn.getProjectInfo().getDbEngine(), base);
	}

	/**
	 * @return value with the user's wildcards * and ? turned into the LIKE wildcards % and _ when convert is true
	 */
	public static String convertDbLikeValue(String value, boolean convert) {
		return convert ? value.replace('*', '%').replace('?', '_') : value;
	}
}
