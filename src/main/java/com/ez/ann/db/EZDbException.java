/*
 * Unchecked exception that carries, besides its message, an int type code set by the constructor
 * and changeable later; the shown codes are NORMAL (0) and KEYWORD_HAS_ANNOTATIONS (1).
 */
package com.ez.ann.db;

public class EZDbException extends RuntimeException {
	
	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
		"\u00A9 Copyright Example Vendor 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	private static final long serialVersionUID = 1L;
	public EZDbException(String message, int type) {
		super(message);
		this.type=type;
	}
	
	public static int NORMAL = 0; 
	
	public static int KEYWORD_HAS_ANNOTATIONS = 1;
	
	private int type=NORMAL;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
