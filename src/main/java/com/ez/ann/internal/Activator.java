package com.ez.ann.internal;

import com.ez.ann.db.ResourceFindRunnableService;
import com.ez.ann.db.ResourceFinderViewerImpl;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plugin life cycle
 */
public class Activator extends Plugin implements BundleActivator {

	// The copyright string
	public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2018." + //$NON-NLS-1$

			"\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
					"restricted by GSA ADP Schedule Contract with Sample Vendor."; //$NON-NLS-1$

	// The shared instance
	private static Plugin plugin;

	// The bundle context of this bundle
	private static BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		Activator.context = context;
		// register the searcher service
		context.registerService(ResourceFindRunnableService.class.getName(), new ResourceFinderViewerImpl(), null);
		
	}	

	public void stop(BundleContext context) throws Exception {
		
		// release the searcher service reference
		ServiceReference servref = Activator.context.getServiceReference(ResourceFindRunnableService.class.getName());
		if (servref != null) {
			Activator.context.ungetService(servref);
		}
		
		Activator.context = null;
		plugin = null;
		super.stop(context);
	}

}
