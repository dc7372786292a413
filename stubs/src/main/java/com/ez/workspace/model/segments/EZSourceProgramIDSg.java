/*
 * Stand-in for the host platform: the program segment of an entity.
 */
package com.ez.workspace.model.segments;

public class EZSourceProgramIDSg {

	private final String programName;
	private final int typeId;
	private final Integer programId;
	private final Boolean occur;

	public EZSourceProgramIDSg(String programName, int typeId, Integer programId, Boolean occur) {
		this.programName = programName;
		this.typeId = typeId;
		this.programId = programId;
		this.occur = occur;
	}

	public String getProgramName() {
		return programName;
	}

	/** @return the ProgramTypeID */
	public int getTypeId() {
		return typeId;
	}

	public Integer getProgramId() {
		return programId;
	}

	/** @return whether the program occurs in the project sources, null when unknown */
	public Boolean getOccur() {
		return occur;
	}
}
