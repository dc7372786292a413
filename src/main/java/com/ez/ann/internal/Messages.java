package com.ez.ann.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

/**
 * 
 * @see ExternalizeMessages for details regarding the use of this class
 * 
 */
public class Messages extends ExternalizeMessages {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2016.\n" //$NON-NLS-1$
	+ "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

	static ResourceBundleBuilder builder = new ResourceBundleBuilder() {
		public ResourceBundle getBundle(String bundleName) {
			return ResourceBundle.getBundle(bundleName);
		}
	};

	private Messages() {
	}

	/**
	 * <p>
	 * Retrieves a text message matching the message id, for the bundle
	 * belonging to the given class.
	 * </P>
	 * 
	 * <P>
	 * Use this method for messages which DO NOT HAVE parameters.
	 * </P>
	 * 
	 * @param bundleClass is the invokers class
	 * @param messageId the id of the message
	 * @return message for the given id
	 */
	public static String getString(Class bundleClass, String messageId) {
		return getString(bundleClass, messageId, null, builder);
	}

	/**
	 * <p>
	 * Retrieves a text message matching the message id, for the bundle
	 * belonging to the given class, built with the supplied arguments.
	 * </P>
	 * 
	 * @param bundleClass is the invokers class
	 * @param msgId the key value of the msg to be taken from the properties
	 *            file
	 * @param messageArguments delimited arguments after the message
	 * @return message built with the given arguments
	 */
	public static String getString(Class bundleClass, String msgId,
			Object[] messageArguments) {
		return getString(bundleClass, msgId, messageArguments, builder);
	}
}
