package com.ez.ann.model;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Contains various constants used in annotation search, ann display ....
 */
public class Constants {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

	public static final String ANN_TEXT = "text";
	public static final String ANN_CREATED_DATE = "createDate";
	public static final String ANN_HYPERLINK = "hyperlink";
	public static final String ANN_USER = "user";
	public static final String ANN_KEYWORD = "keyword";
	public static final String ANN_RESOURCE = "resource";

	public static final String ANN_CRIT_TEXT_OR_NAME = "ann_name_text"; // criteria search type
	public static final String ANN_CRIT_RESOURCES = "byResources"; // criteria search type

	public static final String ANN_START_DATE = "startDate";
	public static final String ANN_END_DATE = "endDate";

	// the date format in ann displays of searches
	public static final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
			Locale.getDefault());

}
