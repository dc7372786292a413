/*
 * Stand-in for the host platform: a connection to a mainframe project database. Rows come back as text.
 */
package com.ez.ezsource.connection;

import com.ez.ezdao.api.EZSourceDataType;

import java.util.List;

public interface EZSourceConnection {

	String[][] executeSQL(String sql);

	/** Binds the ? parameters of sql to params, in order. */
	String[][] executeSQL(String sql, Object[] params);

	/** Runs sql with params stored, one row each, in the temporary table named numeric_param_temp. */
	String[][] executeSQL(String sql, List<EZSourceDataType> types, List<?> params);

	int executeUpdate(String sql);

	int executeInsert(String sql);

	void beginTransaction();

	/** Makes the next endTransaction roll back. */
	void voteRollbackTransaction();

	void endTransaction();

	String getOpenedProject();

	ProjectInfo getProjectInfo();
}
