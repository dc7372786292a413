/*
 * Models one resource an annotation points to, deriving its descriptive properties from the
 * resource identificator string. Each setRID call, including the one every constructor makes,
 * clears the property cache and refills name, qualifier, type and program details from
 * ResourceIdentificator and EZSourceProgramIdentificator, and the getters read that cache. For
 * some program types the ancestor is left as a marker and fetched from the project database by
 * getAncestorName on first request, using the project info and database id, so both must be set
 * before that call.
 */
package com.ez.ann.model;

import com.ez.ann.db.EZSourceProgramIdentificator;
import com.ez.ann.db.ResourceIdentificator;
import com.ez.ann.internal.Messages;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.data.utils.Utils;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;

import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a resource referred to by an annotation.
 * 
 */
public class AnnResource {

	// the copyright string
	public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n5737-B16\n\u00A9 Copyright Sample Vendor 2003, 2023." + //$NON-NLS-1$
			"\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Sample Vendor."; //$NON-NLS-1$		
	
	private static final Logger L = LoggerFactory.getLogger(AnnResource.class);

	// resource properties
	private static final String ANCESTOR_NOT_SET_VALUE = "ancestorNotSet";
	public static final String PROP_RES_TYPE = "resType";
	public static final String PROP_RES_TYPE_NAME = "resTypeName";
	public static final String PROP_NAME = "name";
	public static final String PROP_QUALIFIER_NAME = "qualifier";
	public static final String PROP_RES_PATH = "resPath";
	public static final String PROP_ISPROGRAM = "isProgram";
	public static final String PROP_PROG_TYPE = "progType";
	public static final String PROP_ANCESTOR_NAME = "hasAncestor";
	


	private String RID; // the resource identificator
	private String projectInfo; // the project info in which the resource exists
	/**
	 * Stays -1 until a constructor or setDbId supplies the real id; getAncestorName uses it as the
	 * ProgramId in its query.
	 */
	private int dbId = -1; // the resource id in db....

	private int version; // the version when the ann.refers to this resource

	/**
	 * Written by the query callback in getAncestorName, since the anonymous runnable cannot assign
	 * a local variable of the enclosing method.
	 */
	private String prgAncestor = null; // ancestor only for COBOL programs

	/**
	 * Cache of derived values keyed by the PROP_ constants; all values are strings except
	 * PROP_ISPROGRAM, which holds a Boolean.
	 */
	private Properties prop = new Properties();

	public AnnResource(String RID) {
		this.setRID(RID);
	}

	public AnnResource(String RID, int dbid) {
		this(RID);
		this.dbId = dbid;
	}

	public AnnResource(String RID, String prjInfo, int dbId) {
		this(RID, dbId);
		this.projectInfo = prjInfo;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
		prop.clear(); // the cached values belong to the previous RID
		// The order matters: setProgramDetails runs after setResType so that a program type name
		// can overwrite the generic type name.
		this.setName();
		this.setQName();
		this.setResType();
		this.setProgramDetails();
	}

	public String getProjectInfo() {
		return projectInfo;
	}

	public void setProjectInfo(String projectInfo) {
		this.projectInfo = projectInfo;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	/*
	 * Uses the long identificator (with project info) when the project info is
	 * known, otherwise the short one.
	 */
	@Override
	public String toString() {
		String s = ""; //$NON-NLS-1$
		if (this.getProjectInfo() != null) {
			s = Messages.getString(AnnResource.class, "resource.long.identificator",
					new String[] { this.getProjectInfo(), prop.getProperty(PROP_RES_TYPE_NAME), prop.getProperty(PROP_NAME) });
		} else {
			s = Messages.getString(AnnResource.class, "resource.short.identificator",
					new String[] { prop.getProperty(PROP_RES_TYPE_NAME), prop.getProperty(PROP_NAME) });
		}
		return s;
	}

	/**
	 * Extract the Name
	 */
	private void setName() {
		String name = prop.getProperty(PROP_NAME);
		if (name == null) {
			name = ResourceIdentificator.getResourceName(this.RID);
			prop.put(PROP_NAME, name);
		}
	}

	/*
	 * Extract the Second Name (can be null!)
	 */
	private void setQName() {
		String name = prop.getProperty(PROP_QUALIFIER_NAME);
		if (name == null) {
			name = ResourceIdentificator.getResourceQualifierName(this.RID);
			// Only stored when found, because Properties rejects null values; getQualifierName
			// then returns null.
			if (name != null) {
				prop.put(PROP_QUALIFIER_NAME, name);
			}
		}
	}

	/*
	 * Extract the resource Type
	 */
	private void setResType() {
		String resType = prop.getProperty(PROP_RES_TYPE);

		if (resType == null) {
			resType = ResourceIdentificator.getResourceTypeInt(this.RID);
			prop.put(PROP_RES_TYPE, resType);
			String resTypeName = ResourceIdentificator.getResourceTypeName(resType, null);
			prop.put(PROP_RES_TYPE_NAME, resTypeName);
		}
	}

	/*
	 * Extract the program type and program ancestor
	 */
	private void setProgramDetails() {
		boolean isprg = false;
		String propValue = prop.getProperty(PROP_ISPROGRAM);

		if (propValue == null) {
			isprg = EZSourceProgramIdentificator.isProgram(this.RID);
			// Stored as a Boolean through autoboxing, so isProgram reads it back with get and a
			// cast; getProperty returns null for non-String values.
			prop.put(PROP_ISPROGRAM, isprg);
		}

		if (isprg) {
			propValue = prop.getProperty(PROP_PROG_TYPE);
			if (propValue == null) {

				// Concatenation turns the type returned by getPrgType into its string form, e.g.
				// 15 becomes "15", which the checks below compare.
				propValue = "" + EZSourceProgramIdentificator.getPrgType(this.RID); //$NON-NLS-1$
				prop.put(PROP_PROG_TYPE, propValue);

				/*
				 * For these program types the ancestor is looked up later, on
				 * the first request.
				 */
				if (propValue.equals("1") || propValue.equals("16") || propValue.equals("15")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					prop.put(PROP_ANCESTOR_NAME, ANCESTOR_NOT_SET_VALUE);
				}
				// When the program type maps to a name it replaces the type name set by
				// setResType, which toString then shows.
				String resTypeName = Utils.getPrgType(propValue);
				if (resTypeName != null) {
					prop.put(PROP_RES_TYPE_NAME, resTypeName);
				}

				String path = EZSourceProgramIdentificator.getPrgPath(this.RID);
				prop.put(PROP_RES_PATH, path);
			}
		}
	}

	public String getName() {
		return prop.getProperty(PROP_NAME);
	}

	public String getQualifierName() {
		return prop.getProperty(PROP_QUALIFIER_NAME);
	}

	public String getResourceTypeName() {
		return prop.getProperty(PROP_RES_TYPE_NAME);
	}

	public String getResourceType() {
		return prop.getProperty(PROP_RES_TYPE);
	}

	public boolean isProgram() {
		// Relies on setRID having stored this entry; without it the unboxing would throw
		// NullPointerException.
		return ((Boolean) prop.get(PROP_ISPROGRAM)).booleanValue();
	}

	public String getPrgType() {
		return prop.getProperty(PROP_PROG_TYPE);
	}

	public String getPrgPath() {
		return prop.getProperty(PROP_RES_PATH);
	}

	/**
	 * Ancestor only for COBOL programs
	 * 
	 * @return the ancestor name, empty if none was found
	 */
	public String getAncestorName() {
		String ancName = prop.getProperty(PROP_ANCESTOR_NAME);
		// Only the marker triggers a lookup; a stored result, including the empty string, is
		// returned directly, and for programs never marked the property is absent and null is
		// returned.
		if (ANCESTOR_NOT_SET_VALUE.equals(ancName)) {
			prgAncestor = null;
			try {
				IMFConnectionService service = ServiceUtils
						.getService(IMFConnectionService.class);
				// Without a project handler for projectInfo the query is skipped and the ancestor
				// ends up empty.
				IMFProjectHandler ph = service.getProjectHandler(projectInfo, null);
				if (ph != null) {
					try {
						ph.executeWithLock(ph, new IMFRunnable() {
							public void run(EZSourceConnection conn, IProgressMonitor pmonitor) {
								String q = "SELECT Ancestor from Programs where ProgramId = ?";
								String[][] rez = conn.executeSQL(q, new Object[] { dbId });
								// The first column of the first row is taken as the ancestor; a
								// null result leaves it null.
								prgAncestor = rez != null ? rez[0][0] : null;
							}
						}, LockType.Shared, new NullProgressMonitor());
					} catch (Exception ex) {
						L.error("", ex);
					}
				} else {
					L.trace("no connection available for {}", projectInfo);
				}
			} catch (Exception ex) {
				L.error("", ex);
			}

			// Any failure or missing row gives the empty string, which also replaces the marker so
			// the query is not repeated on later calls.
			if (prgAncestor == null) {
				prgAncestor = ""; //$NON-NLS-1$
			}
			prop.setProperty(PROP_ANCESTOR_NAME, prgAncestor);
		}
		return prop.getProperty(PROP_ANCESTOR_NAME);
	}

}
