/*
 * Finds a project's resources for a set of RIDs by asking the connection service for the project
 * handler and running ResourceIdentificator.getPrjResources through executeWithLock under a shared
 * lock. The handler supplies the connection, and the rows come back to find's caller. The
 * connection service is looked up once for each instance, when the field is initialized.
 */
package com.ez.ann.db;

import com.ez.ann.internal.Messages;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ResourceFindRunnableService} implementation intended to be used internally in
 * ANN plug-in.
 * 
 * The methodology of find() is<br> 
 * - get the {@link EZSourceConnection} for the project<br>
 * - then "hand it over" to the "service" interface
 */
public class ResourceFinderViewerImpl implements ResourceFindRunnableService {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5737-B16\n\u00a9 Copyright Example Vendor Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	/* logger reference */
	private static final Logger L = LoggerFactory.getLogger(ResourceFinderViewerImpl.class);

	private IMFConnectionService connService = 
			ServiceUtils.getService(IMFConnectionService.class);

	/**
	 * Fails at construction with a localized message when the service is missing, so find can use
	 * connService without a null check.
	 */
	public ResourceFinderViewerImpl() {
		if (connService == null) {
			throw new RuntimeException(Messages.getString(
					ResourceFinderViewerImpl.class, "projectService.exception"));
		}
	}

	/* @see ResourceFindRunnableService#find(java.util.Set, java.lang.String)
	 */
	@Override
	public String[][] find(final Set<String> RIDs, final String prjName) {

		IMFProjectHandler ph = connService.getProjectHandler(prjName, null);

		// A one-element array lets the anonymous runnable hand back its result, because captured
		// locals must be effectively final; it stays null if the runnable never stores one.
		final String[][][] ret = new String[1][][];
		try {
			ph.executeWithLock(ph, new IMFRunnable() {

				@Override
				public void run(EZSourceConnection conn, IProgressMonitor pmonitor) {
					// Runs while the shared lock is held, using the connection the handler passes
					// in.
					ret[0] = ResourceIdentificator.getPrjResources(RIDs, conn);
				}
			}, LockType.Shared, new NullProgressMonitor());
		} catch (InterruptedException e) {
			// Both failure paths only log, so find returns null instead of throwing.
			L.error("error getting resources of project: {}", ph, e);
			Thread.currentThread().interrupt(); // keep the interrupt for the caller
		} catch (ExecutionException e) {
			L.error("error getting resources of project: {}", ph, e);
		}

		return ret[0];
	}

}
