/*
 * Stand-in for the host platform: externalized messages, read from the bundle <package of the class>.messages.
 */
package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExternalizeMessages {

	/**
	 * Loads a bundle by its name; each plug-in hands in its own, so that its class loader reads the bundle.
	 */
	public interface ResourceBundleBuilder {
		ResourceBundle getBundle(String bundleName);
	}

	protected ExternalizeMessages() {
	}

	/**
	 * @return the message of msgId, formatted with args when they are given; !msgId! when the bundle or the key is missing
	 */
	public static String getString(Class<?> bundleClass, String msgId, Object[] args, ResourceBundleBuilder builder) {
		try {
			String text = builder.getBundle(bundleClass.getPackageName() + ".messages").getString(msgId);
			return args == null ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			return "!" + msgId + "!";
		}
	}
}
