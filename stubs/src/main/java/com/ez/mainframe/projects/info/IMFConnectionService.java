/*
 * Stand-in for the host platform: hands out the handlers of the mainframe projects.
 */
package com.ez.mainframe.projects.info;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFConnectionService {

	/**
	 * @return the handler of the project, or null for an unknown project
	 */
	IMFProjectHandler getProjectHandler(String projectName, IProgressMonitor monitor);
}
