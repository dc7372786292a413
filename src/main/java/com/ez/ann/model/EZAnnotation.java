/*
 * Holds one annotation's data: its title, user and description in a Properties object, the
 * resources it refers to, hyperlinks, keywords and date. Collections and the details object are
 * created lazily on first add, so their getters return null until then, and the getters hand out
 * the live sets. The rids set mirrors the RID of each resource and is kept in step by addResource
 * and setResources.
 */
package com.ez.ann.model;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Represents an annotation that manages the business info regarding an annotation
 * 
 */
public class EZAnnotation {

	/**
	 * The copyright string
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
	
	private Integer dbId; // the Id in the annotation table
	/**
	 * A fresh random UUID is generated for each instance unless setAID replaces it.
	 */
	private String AID = UUID.randomUUID().toString(); // a unique id value
	private String name; // annotation title
	// holds the user and the description
	private Properties details; 
	
	/**
	 * AnnResource does not override equals, so this set keeps distinct objects even when their
	 * RIDs match, while rids holds each RID once.
	 */
	private Set<AnnResource> resources;
	private Set<String> rids;
	private Set<String> hyperlinks;
	private Set<EZKeyword> keywords;
	
	private Date date;

	public Integer getDbId() {
		return dbId;
	}

	public void setDbId(Integer dbId) {
		this.dbId = dbId;
	}

	public String getAID() {
		return AID;
	}

	public void setAID(String aID) {
		this.AID = aID;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		String usr = null;
		if (this.details != null) {
			usr = details.getProperty(Constants.ANN_USER);
		}
		return usr;
	}

	/**
	 * Null is rejected with a RuntimeException because Properties cannot store null values.
	 */
	public void setUser(String user) {
		if (user == null) {
			throw new RuntimeException("User cannot be null!"); //$NON-NLS-1$
		}
		if (this.details == null) {
			this.details = new Properties();
		}

		details.put(Constants.ANN_USER, user);
	}

	public void addResource(AnnResource res) {
		if (resources == null) {
			resources = new HashSet<AnnResource>();
		}
		this.resources.add(res);
		addRID(res.getRID());
	}
	
	
	private void addRID(String RID){
		if (rids == null) {
			rids = new HashSet<String>();
		}
		this.rids.add(RID);
	}
	
	public void setResources(Set<AnnResource> resrs){
		this.resources = resrs;
		// Cleared and rebuilt so rids matches the new set exactly; passing null leaves both
		// resources and rids null.
		this.rids = null;
		if (resrs != null)
			for (AnnResource res : resrs)
				addRID(res.getRID());
	}

	public Set<AnnResource> getResources() {
		return this.resources;
	}
	
	public Set<String> getRIDs() {
		return this.rids;
	}

	public void setDescription(String desc) {
		if (desc == null) {
			throw new RuntimeException("Description cannot be null!"); //$NON-NLS-1$
		}
		if (this.details == null) {
			this.details = new Properties();
		}

		details.put(Constants.ANN_TEXT, desc);
	}

	public String getDescription() {
		String d = null;
		if (this.details != null) {
			d = details.getProperty(Constants.ANN_TEXT);
		}
		return d;
	}

	public void addHyperlink(String hyp) {
		if (hyp == null) {
			throw new RuntimeException("Hyperlink cannot be null!"); //$NON-NLS-1$
		}
		if (this.hyperlinks == null) {
			this.hyperlinks = new HashSet<String>();
		}

		hyperlinks.add(hyp);
	}

	public Set<String> getHyperlinks() {
		return this.hyperlinks;
	}

	public void addKeyword(EZKeyword key) {
		if (key == null) {
			throw new RuntimeException("Keyword cannot be null!"); //$NON-NLS-1$
		}
		if (this.keywords == null) {
			this.keywords = new HashSet<EZKeyword>();
		}

		keywords.add(key);
	}

	public Set<EZKeyword> getKeywords() {
		return this.keywords;
	}
	
	public void setKeywords(Collection<EZKeyword> keys) {
		// Copies the collection, keeping one keyword per name since EZKeyword equality is by name;
		// a null collection makes the HashSet constructor throw NullPointerException.
		this.keywords = new HashSet<EZKeyword>(keys);
	}

	public void setDate(Date d) {
		this.date = d;
	}

	public Date getDate() {
		return this.date;
	}

}
