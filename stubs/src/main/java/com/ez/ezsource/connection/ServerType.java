/*
 * Stand-in for the host platform: the database engines of the host.
 */
package com.ez.ezsource.connection;

public enum ServerType {
	SqlServer, Db2, Db2Z;

	/**
	 * @return the engine of that name, in any case, or null for an unknown name
	 */
	public static ServerType findByName(String name) {
		for (ServerType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
