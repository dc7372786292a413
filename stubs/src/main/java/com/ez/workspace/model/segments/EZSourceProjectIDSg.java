/*
 * Stand-in for the host platform: the project segment of an entity.
 */
package com.ez.workspace.model.segments;

public class EZSourceProjectIDSg {

	private final String projectName;

	public EZSourceProjectIDSg(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}
}
