/*
 * Stand-in for the host platform: a program input.
 */
package com.ez.internal.analysis.config.inputs;

import com.ez.internal.id.EZEntityID;

public class EZSourceProgram extends EZObjectType {

	private final String name;

	public EZSourceProgram(EZEntityID entID, String name) {
		super(entID);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
