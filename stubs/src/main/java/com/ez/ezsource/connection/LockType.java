/*
 * Stand-in for the host platform: how a project is locked while a runnable works on it.
 */
package com.ez.ezsource.connection;

public enum LockType {
	Shared
}
