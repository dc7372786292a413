/*
 * Stand-in for the host platform: the connection settings of a database, read from properties without a prefix
 * (host, port, instance, protocol, trustServerCertificate, database, username, password, serverType, schema, useTLS).
 */
package com.ez.ezdao.api;

import java.util.Properties;

public class DatabaseInfo {

	private final Properties settings;

	public DatabaseInfo(Properties settings) {
		this.settings = settings;
	}

	public String getHost() {
		return settings.getProperty("host");
	}

	public int getPort() {
		return Integer.parseInt(settings.getProperty("port"));
	}

	public String getInstance() {
		return settings.getProperty("instance");
	}

	public String getProtocol() {
		return settings.getProperty("protocol");
	}

	/** @return null when the setting is absent */
	public Boolean isTrustServerCertificate() {
		String value = settings.getProperty("trustServerCertificate");
		return value == null ? null : Boolean.valueOf(value);
	}

	public String getDatabase() {
		return settings.getProperty("database");
	}

	public String getUsername() {
		return settings.getProperty("username");
	}

	public String getPassword() {
		return settings.getProperty("password");
	}

	public String getServerType() {
		return settings.getProperty("serverType");
	}

	public String getSchema() {
		return settings.getProperty("schema");
	}

	public boolean useTLS() {
		return Boolean.parseBoolean(settings.getProperty("useTLS"));
	}
}
