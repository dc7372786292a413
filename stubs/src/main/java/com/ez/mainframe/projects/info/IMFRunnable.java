/*
 * Stand-in for the host platform: work on the database of a mainframe project.
 */
package com.ez.mainframe.projects.info;

import com.ez.ezsource.connection.EZSourceConnection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFRunnable {

	void run(EZSourceConnection conn, IProgressMonitor monitor);
}
