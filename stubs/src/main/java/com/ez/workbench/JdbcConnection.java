/*
 * Stand-in for the host workbench: an EZSourceConnection over a JDBC connection to a project database on the SQL
 * Server stand-in. SQL errors come back as IllegalStateException.
 */
package com.ez.workbench;

import com.ez.ezdao.api.EZSourceDataType;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ProjectInfo;
import com.ez.ezsource.connection.ServerType;
import com.ez.mainframe.data.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class JdbcConnection implements EZSourceConnection {

	private final String project;
	private final Connection connection;
	private boolean rollbackVoted;

	JdbcConnection(String project, Connection connection) {
		this.project = project;
		this.connection = connection;
	}

	@Override
	public String[][] executeSQL(String sql) {
		return executeSQL(sql, new Object[0]);
	}

	@Override
	public String[][] executeSQL(String sql, Object[] params) {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<String[]> rows = new ArrayList<String[]>();
			try (ResultSet rs = statement.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int c = 0; c < columns; c++) {
						row[c] = rs.getString(c + 1);
					}
					rows.add(row);
				}
			}
			return rows.toArray(new String[0][]);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String[][] executeSQL(String sql, List<EZSourceDataType> types, List<?> params) {
		String table = Utils.getTempTableName(this, "numeric_param_temp");
		executeUpdate("create table " + table + " (id int)");
		try {
			try (PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (?)")) {
				for (int i = 0; i < params.size(); i++) {
					// Integer is the one EZSourceDataType there is
					insert.setObject(1, params.get(i), Types.INTEGER);
					insert.executeUpdate();
				}
			}
			return executeSQL(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			executeUpdate("drop table " + table);
		}
	}

	@Override
	public int executeUpdate(String sql) {
		try (Statement statement = connection.createStatement()) {
			return statement.executeUpdate(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int executeInsert(String sql) {
		return executeUpdate(sql);
	}

	@Override
	public void beginTransaction() {
		try {
			connection.setAutoCommit(false);
			rollbackVoted = false;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void voteRollbackTransaction() {
		rollbackVoted = true;
	}

	@Override
	public void endTransaction() {
		try {
			if (rollbackVoted) {
				connection.rollback();
			} else {
				connection.commit();
			}
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getOpenedProject() {
		return project;
	}

	@Override
	public ProjectInfo getProjectInfo() {
		// the project databases lie on the SQL Server stand-in
		return () -> ServerType.SqlServer;
	}
}
