/*
 * Names a keyword attached to annotations, with an optional database id and a back-reference set
 * of annotations. Equality, hashing and ordering all depend only on the name, so sets built from
 * keywords, such as those in EZAnnotation, keep one keyword per name.
 */
package com.ez.ann.model;

import java.util.Set;

/**
 * The EZ Keyword used by annotations.
 * 
 */
public class EZKeyword implements Comparable<EZKeyword> {
	
	/**
	 * The copyright string
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

    private Integer id;
    private String name;
    private Set annotations;
    
    @SuppressWarnings("unused")
	private EZKeyword() {
    }
   
    public EZKeyword(String name) {
        this.name = name;
    }
    
    public EZKeyword(Integer ID, String name) {
    	this(name);
    	this.setId(ID);
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}         
	
    @SuppressWarnings("unused")
	protected Set getAnnotations() {
        return this.annotations;
    }
   
    protected void setAnnotations(Set annotations) {        
        this.annotations = annotations;
    }
    
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EZKeyword) {
			EZKeyword other = (EZKeyword) obj;
			// Keywords whose name is null are never equal to anything, not even to themselves.
			if (other.getName() != null && this.getName() != null) {
				if (this.getName().equals(other.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	// consistent with equals, which compares by name
	@Override
	public int hashCode() {
		return (this.getName() != null) ? this.getName().hashCode() : 0;
	}

	@Override
	public int compareTo(EZKeyword other) {
		int ret = 0;
		// Null names sort before any non-null name, and two null names compare as 0 even though
		// equals returns false for them.
		if (other.getName() == null)
			ret = (this.getName() != null) ? 1 : 0;
		else if (this.getName() == null)
			ret = -1;
		else
			ret = this.getName().compareTo(other.getName());
		return ret;
	}
}
