/*
 * Stand-in for the SQL Server JDBC driver: hands jdbc:sqlserver:// URLs on to an in-memory H2 database named by
 * databaseName, kept for the JVM's life, in H2's SQL Server mode. Host, port, instance and TLS options are read by
 * nobody. H2 takes no bracketed type names, so the square brackets of CREATE TABLE statements are dropped.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = null;
		for (String option : url.split(";")) {
			if (option.regionMatches(true, 0, "databaseName=", 0, 13)) {
				database = option.substring(13);
			}
		}
		if (database == null || database.isEmpty()) {
			throw new SQLException("no databaseName in " + url);
		}
		Properties h2 = new Properties();
		h2.setProperty("user", info.getProperty("user", ""));
		h2.setProperty("password", info.getProperty("password", ""));
		Connection connection = new org.h2.Driver().connect("jdbc:h2:mem:" + database
				+ ";MODE=MSSQLServer;NON_KEYWORDS=VALUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1", h2);
		return wrap(connection, Connection.class);
	}

	/**
	 * Proxies a connection or statement: a CREATE TABLE statement loses its square brackets on the way, and the
	 * statements a connection creates are proxied the same way.
	 */
	private static <T> T wrap(T target, Class<T> type) {
		return type.cast(Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					if (args != null && args.length > 0 && args[0] instanceof String
							&& ((String) args[0]).trim().regionMatches(true, 0, "create table", 0, 12)) {
						args[0] = ((String) args[0]).replace("[", "").replace("]", "");
					}
					try {
						Object result = method.invoke(target, args);
						return method.getReturnType() == Statement.class ? wrap((Statement) result, Statement.class) : result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
