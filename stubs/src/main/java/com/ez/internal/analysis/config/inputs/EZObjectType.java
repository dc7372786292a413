/*
 * Stand-in for the host platform: an input of the workbench, an entity with properties.
 */
package com.ez.internal.analysis.config.inputs;

import com.ez.internal.id.EZEntityID;

import java.util.HashMap;
import java.util.Map;

public class EZObjectType {

	private final EZEntityID entID;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public EZObjectType(EZEntityID entID) {
		this.entID = entID;
	}

	public EZEntityID getEntID() {
		return entID;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}
}
