/*
 * Stand-in for the host platform: the types of the parameters of EZSourceConnection.executeSQL.
 */
package com.ez.ezdao.api;

public enum EZSourceDataType {
	Integer
}
