/*
 * Stand-in for the host platform: the JCL job segment of an entity.
 */
package com.ez.workspace.model.segments;

public class EZSourceJobIDSg {

	private final String jobName;
	private final Integer jobId;

	public EZSourceJobIDSg(String jobName, Integer jobId) {
		this.jobName = jobName;
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public Integer getJobId() {
		return jobId;
	}
}
