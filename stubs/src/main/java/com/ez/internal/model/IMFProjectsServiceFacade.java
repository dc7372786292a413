/*
 * Stand-in for the host platform: the mainframe projects of the workbench.
 */
package com.ez.internal.model;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFProjectsServiceFacade {

	List<String> availableMainframeProjects(IProgressMonitor monitor);
}
