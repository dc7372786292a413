/*
 * Stand-in for the host platform: reads the OSGi service registry of the running framework.
 */
package com.ez.internal.utils;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ServiceUtils {

	private static BundleContext context;

	/**
	 * The workbench hands in the context of the framework it started, and null once it stopped.
	 */
	public static void setContext(BundleContext bundleContext) {
		context = bundleContext;
	}

	/**
	 * @return the service registered under the name of the type, or null when none is
	 */
	public static <T> T getService(Class<T> type) {
		BundleContext ctx = context;
		if (ctx == null) {
			return null;
		}
		ServiceReference<T> ref = ctx.getServiceReference(type);
		return ref == null ? null : ctx.getService(ref);
	}
}
