/*
 * Holds search criteria as a key-to-value map that addCriteria fills and getValue reads back, and
 * turns the known keys into a readable summary in toString. Values are stored as plain Objects, so
 * toString expects a String[] under the project key, a List of Triplet (program type ID, type
 * name, resource type ID) under the resource-type key and a String under the name key.
 */
package com.ez.ann.db;

import com.ez.internal.utils.Triplet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for building a criteria for searching resources
 */
public class ResourceCriteria {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\u00a9 Copyright Example Vendor Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";
	
	/* logger reference */
	private static final Logger L = LoggerFactory.getLogger(ResourceCriteria.class);
	
	public static final String KEY_PROJECT = "project";

	/** resource types */
	public static final String KEY_RESTYPE = "resourceType";
	/** resource name */
	public static final String KEY_RESNAME = "resourceName";
	/** program type of a program resource type */
	public static final String KEY_PROGRAMTYPE = "programType";
		
	/*
	 * Map<key, Object>
	 */
	Map<String, Object> criterion = new HashMap<String, Object>();

	public ResourceCriteria() {
	}
	
	/**
	 * A second call with the same key replaces the earlier value; the old non-null value is only
	 * logged, never merged.
	 */
	public void addCriteria(String key, Object value) {
		Object oldValue = criterion.get(key);
		if (oldValue != null) {
			L.warn("existing value={}", oldValue);
		}
		criterion.put(key, value);
	}
	
	public Object getValue(String key) {
		return criterion.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// Each cast assumes the type named above; a value of another type stored under one of
		// these keys makes toString throw ClassCastException.
		String[] projectObj = (String[])criterion.get(KEY_PROJECT);
		@SuppressWarnings("unchecked")
		// (programTypeId, resTypeName, resTypeId)
		List<Triplet<Integer, String, String>> resTypeObj = (List<Triplet<Integer, String, String>>)criterion.get(KEY_RESTYPE);
		String resNameObj = (String)criterion.get(KEY_RESNAME);
		
		if (projectObj != null && projectObj.length > 0) {
			sb.append(KEY_PROJECT).append('=').append(Arrays.toString(projectObj));
		}
		
		if (resNameObj != null) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(KEY_RESNAME).append("=[").append(resNameObj).append(']');
		}
		if (resTypeObj != null && !resTypeObj.isEmpty()) {
			if (sb.length() > 0) sb.append(", ");
			
			sb.append('[');
			for (Triplet<Integer, String, String> t : resTypeObj) {
				sb.append('(').append(KEY_RESTYPE).append('=').append(t.getSecond());

				// The program type is added only for triplets whose third element equals the
				// program resource-type ID, since other resource types carry no program type.
				if (ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(t.getThird())) {
					sb.append(", ").append(KEY_PROGRAMTYPE).append('=').append(t.getFirst());
				}
				
				// Every entry ends with "), " and the trailing two characters are cut afterwards;
				// for example, one program triplet (52404, "Program", program ID) gives
				// "[(resourceType=Program, programType=52404)]".
				sb.append("), ");
			}
			//.delete last comma and append ']'
			sb = sb.delete(sb.length()-2, sb.length()); sb.append(']');
		}
		
		// If none of the three known keys produced text, it falls back to the raw map so that
		// criteria under other keys, such as the program type, still show.
		return sb.length()==0 ? criterion.toString() : sb.toString();
	}
	
}
