/*
 * Stand-in for the host platform: a JCL job input.
 */
package com.ez.internal.analysis.config.inputs;

import com.ez.internal.id.EZEntityID;

public class EZJobInputType extends EZObjectType {

	public EZJobInputType(EZEntityID entID) {
		super(entID);
	}
}
