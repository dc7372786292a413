/*
 * Stand-in for the host platform: runs work on the database of one mainframe project.
 */
package com.ez.mainframe.projects.info;

import com.ez.ezsource.connection.LockType;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFProjectHandler {

	/**
	 * Runs the runnable over a connection to the project database while the project is locked.
	 * 
	 * @throws ExecutionException with what the runnable threw
	 */
	void executeWithLock(IMFProjectHandler handler, IMFRunnable runnable, LockType lockType, IProgressMonitor monitor)
			throws InterruptedException, ExecutionException;
}
