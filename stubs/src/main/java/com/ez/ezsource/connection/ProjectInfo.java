/*
 * Stand-in for the host platform: what is known of an opened project.
 */
package com.ez.ezsource.connection;

public interface ProjectInfo {

	ServerType getDbEngine();
}
