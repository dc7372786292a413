/*
 * Builds AnnResource objects and their RIDs for JCL jobs, and maps job RIDs back to database rows.
 * getAnnResources turns inputs that already hold a job_path property into resources at once. The
 * other inputs are grouped by project and job ID, and each project's paths are read in one query
 * under a shared lock, stored as job_path and built the same way. A RID is the three-line text
 * from getJobRID, with an upper-cased name and path. getDetails loads job RIDs into an
 * engine-specific temporary table and joins it against the job, position and version tables.
 */
package com.ez.ann.db;

import com.ez.ann.model.AnnResource;
import com.ez.ezdao.api.EZSourceDataType;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.ezsource.connection.ServerType;
import com.ez.internal.analysis.config.inputs.EZJobInputType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.data.utils.Utils;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows the construction of AnnResources based on the JCLJob segment of an EZEntityId.
 */
public class EZJclJobIdentificator {
	
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
			"\u00A9 Copyright Example Vendor 2003, 2023.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	private static final Logger L = LoggerFactory.getLogger(EZJclJobIdentificator.class);
	static final String RID_JOB_PATH_KEY = "jobPath";
	
	public static Set<AnnResource> getAnnResources(Collection<EZObjectType> inpts) {
		Set<AnnResource> resources = new HashSet<AnnResource>();
		
		// Maps project name to job ID to input, for inputs whose path must still be read; a second
		// input with the same job ID in one project replaces the first, so only the last one is
		// resolved.
		Map<String, Map<Integer, EZObjectType>> toFill = new HashMap<String, Map<Integer,EZObjectType>>();
		
		AnnResource ret;
		for (EZObjectType inpt : inpts) {
			ret = null;
			
			EZEntityID entId = inpt.getEntID();
			if (entId != null) {
				
				EZSourceProjectIDSg prjSg = entId.getSegment(EZSourceProjectIDSg.class);
				if (prjSg != null) {

					EZSourceJobIDSg ezJobIDSg = entId.getSegment(EZSourceJobIDSg.class);
					if (ezJobIDSg != null) {

						String path = (String) inpt.getProperty("job_path");
						if (path != null) {
							// The cast requires each input with a job segment to be an
							// EZJobInputType.
							ret = buildAnnRes((EZJobInputType) inpt, prjSg.getProjectName());
						} else {
							Integer dbId = ezJobIDSg.getJobId();
							Map<Integer, EZObjectType> tmp = toFill.get(prjSg.getProjectName());
							if (tmp == null) {
								tmp = new HashMap<Integer, EZObjectType>();
								toFill.put(prjSg.getProjectName(), tmp);
							}
							tmp.put(dbId, inpt);
						}
					} else {
						L.debug("input without jobSegment in EntityID");
					}

				}

				if (ret != null)
					resources.add(ret);
			}
		}
		
		if (!toFill.isEmpty()) {
			
			// use project specific connections, resolving the paths of all jobs of a project at once
			
			IMFConnectionService connService = ServiceUtils.getService(IMFConnectionService.class);
			for (final String prj : toFill.keySet()) {
				
				final Map<Integer, EZObjectType> tmp = toFill.get(prj);
				// The list fixes the ID order, and the type list built below has one entry per ID.
				final List<Integer> ids = new ArrayList<Integer>(tmp.keySet());
				
				
				IMFProjectHandler ph = connService.getProjectHandler(prj, null);
				try {
					ph.executeWithLock(ph, new IMFRunnable() {
						
						@Override
						public void run(EZSourceConnection conn, IProgressMonitor pmonitor) {
							
							
							try {
								String tempTblName = Utils.getTempTableName(conn, "numeric_param_temp");
								// Method-call precedence applies replaceAll only to the last
								// literal, which is the one holding the @@EZ@@ placeholder, so the
								// temp table name still lands in the subquery.
								String sqlStr =
										"select distinct JCLJob.JobID, JCLPosition.ResourceFilePath  from JCLJob " + 
										" inner join JCLPosition on JCLPosition.PositionID=JCLJob.PositionID" + 
										" where JCLJob.JobID in (select * from @@EZ@@ )".replaceAll("@@EZ@@", tempTblName);
								conn.beginTransaction();
								List<EZSourceDataType> types = Arrays.asList(new EZSourceDataType[ids.size()]);
								Collections.fill(types, EZSourceDataType.Integer);
								String[][] dbRes = conn.executeSQL(sqlStr, types, ids);
								if (dbRes != null && dbRes.length>0) {
									for (String res[] : dbRes) {
										// Column 0 is the job ID and column 1 its resource file
										// path; the ID finds the waiting input, which gets
										// job_path so that buildAnnRes can use it.
										Integer dbID = new Integer(res[0]);
										String path = res[1];
										EZObjectType obj = tmp.get(dbID);
										obj.addProperty("job_path", path);
										AnnResource ret = buildAnnRes((EZJobInputType) obj , prj);
										if (ret != null)
											resources.add(ret);
									}
								}
							} catch (Throwable th) {
								// Any failure is logged and leaves this project without resources;
								// the outer loop goes on with the next project, as it also does
								// after an ExecutionException.
								L.error("", th);

							} finally {
								// The transaction only serves this read: a rollback is voted on
								// success and on failure alike before the transaction is ended.
								conn.voteRollbackTransaction();
								conn.endTransaction();
							}
						}
					}, LockType.Shared, new NullProgressMonitor());
				} catch (InterruptedException e) {
					L.error("", e);
					Thread.currentThread().interrupt(); // keep the interrupt for the caller
				} catch (ExecutionException e) {
					L.error("", e);
				}
			}
			
			toFill.clear();
		}
		
		return resources;
	}
	
	/**
	 * Returns null, with a warning, when getRID yields no RID.
	 */
	private static AnnResource buildAnnRes(EZJobInputType inpt, String prjName) {
		AnnResource ret = null;
		
		String RID = EZJclJobIdentificator.getRID(inpt, null);
		if (RID != null) {
			ret = new AnnResource(RID);
			ret.setProjectInfo(prjName);
		} else {		
			L.warn("input without RID: " + inpt);
		}
		
		return ret;
	}
	
	/**
	 * Fills the given Properties in place, or a fresh one when null, so a caller passing its own
	 * object also gets the separate parts.
	 */
	public static String getRID(EZJobInputType objType, Properties RID) {
		if (RID == null) {
			RID = new Properties();
		}
		fillRID(objType, RID);
		
		return getJobRID(RID);
		
		
	}
	
	/**
	 * Always writes resType, name and jobPath in that order, one key=value line each. A missing
	 * key prints as null, so with only resType=T set the lines are resType=T, name=null and
	 * jobPath=null. Empty properties give null.
	 */
	public static String getJobRID(Properties info) {
		String ret = null;
		
		
		if (!info.isEmpty()) {
			StringBuilder buff = new StringBuilder();
			buff.append("resType").append("=").append(info.get("resType")).append("\n");
			buff.append("name").append("=").append(info.get("name")).append("\n");
			buff.append("jobPath").append("=").append(info.get("jobPath")).append("\n");
			
			ret = buff.toString();
		}
		return ret;
	}
	
	/**
	 * Sets resType whenever an entity ID exists, and sets name and jobPath only if the ID also has
	 * a job segment.
	 */
	static void fillRID(EZJobInputType prg, Properties RID) {
		EZEntityID entId = prg.getEntID();
		if (entId != null) {
			
			RID.setProperty("resType", ResourceIdentificator.RID_RESOURCE_TYPE_JOB);

			EZSourceJobIDSg ezJobIDSg = entId.getSegment(EZSourceJobIDSg.class);
			if (ezJobIDSg != null) {
				RID.setProperty("name", ezJobIDSg.getJobName().toUpperCase());
				String path;
				// Appending an empty string turns a missing job_path into the text null before
				// preparePath sees it.
				path = prg.getProperty("job_path") + "";

				path = ResourceIdentificator.preparePath(path);
				// Name and path are upper-cased here and in getRID(Object[]), so both ways of
				// building a RID give the same text for the same name and path.
				RID.setProperty("jobPath", path.toUpperCase());

			}
		}
	}
	
	/**
	 * Index 3 is the job name and index 4 the path, so the row needs at least five elements; null
	 * entries become the text null.
	 */
	public static String getRID(Object[] results) {
		Properties RID = new Properties();
		
		RID.setProperty("resType", ResourceIdentificator.RID_RESOURCE_TYPE_JOB);
		RID.setProperty("name", String.valueOf(results[3]).toUpperCase());

		String path = String.valueOf(results[4]);
		path = ResourceIdentificator.preparePath(path);
		RID.setProperty("jobPath", path.toUpperCase());

		return getJobRID(RID);
		
	}
	

	/**
	 * Returns null without touching the database unless the engine is SqlServer, Db2 or Db2Z; RIDs
	 * that are not of the job type are skipped.
	 */
	public static String[][] getDetails(Collection<String> infos, EZSourceConnection conn) {
		String[][] ret = null;
		
		String tempTblName = Utils.getTempTableName(conn, "tmp");

		String sqlCreateStmt = null;

        ServerType dbengine = conn.getProjectInfo().getDbEngine();
        
        
        switch (dbengine) {
		case SqlServer:
            sqlCreateStmt = "create table " + tempTblName +
					" (name [nvarchar] (250) NOT NULL, RID [nvarchar] (800) NOT NULL, path [nvarchar] (300) NOT NULL)";

            break;
        case Db2: 
			// WITH REPLACE lets the declaration replace an existing temporary table of this name.
			sqlCreateStmt = " DECLARE GLOBAL TEMPORARY TABLE " + tempTblName + " (name VARGRAPHIC(250) NOT NULL, " +
					" RID VARGRAPHIC(800) NOT NULL, path VARGRAPHIC(300) NOT NULL )" + 
                    " WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ";
			break;
        case Db2Z: 
			sqlCreateStmt = " DECLARE GLOBAL TEMPORARY TABLE " + tempTblName + " (name VARGRAPHIC(250) NOT NULL, " +
					" RID VARGRAPHIC(800) NOT NULL, path VARGRAPHIC(300) NOT NULL )" + 
                    " CCSID UNICODE " +
                    " ON COMMIT PRESERVE ROWS NOT LOGGED ";
            break;

		default:

			break;
		}
		
		
		if (sqlCreateStmt != null) {
			
			conn.executeUpdate(sqlCreateStmt);
			
			// The finally block drops the table even when an insert or the query fails.
			try {
				Iterator<String> it = infos.iterator();
				while (it.hasNext()) {
					String RID = it.next();
				
					if (isJob(RID)) {
					
						String jobName = getJobName(RID);
						String jobPath = getJobPath(RID);
					
						String q = String.format(
								"insert into %s (name, RID, path) VALUES ('%s', '%s', '%s')", 
								tempTblName, escapeSql(jobName.toUpperCase()), escapeSql(RID), escapeSql(jobPath.toUpperCase()));
						conn.executeInsert(q);
					}
				}
			
				// Columns, in order: RID, job ID, version, the type code '22', job name, a null
				// integer and file path. A job matches only when its upper-cased name and path
				// both equal a temp table row, and only through version entries of resource type
				// 22.
				String q2 = 	"Select AD_TBLNAME.RID, JCLJob.JobID, VC_ContainerVsResources.Version, '22', JCLJob.JobName, CAST(NULL as Integer), JCLPosition.ResourceFilePath from JCLJob " + 
								"\tinner join VC_ContainerVsResources ON VC_ContainerVsResources.IDResource=JCLJob.JobID and VC_ContainerVsResources.ResourceTypeID=22 " +
								" inner join JCLPosition on JCLPosition.PositionID=JCLJob.PositionID" +
								"\tinner join AD_TBLNAME ON AD_TBLNAME.name=UPPER(JCLJob.JobName) " +
								" AND AD_TBLNAME.path=UPPER(JCLPosition.ResourceFilePath) ";
			
				ret = conn.executeSQL(q2.replaceAll("AD_TBLNAME", tempTblName));
			} finally {
				conn.executeUpdate("drop table " + tempTblName);
			}
			
		}
		
		
		return ret;
	}
	
	// doubles single quotes so the value can be used inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private static boolean isJob(String rid) {
		boolean ret = false;
		
		Properties p = ResourceIdentificator.loadRID(rid);
		ret = ResourceIdentificator.RID_RESOURCE_TYPE_JOB.equals(p.get("resType"));
		
		return ret;
	}
	
	/**
	 * Returns the name of a job RID, or null with a warning for any other type; getJobPath does
	 * the same for jobPath.
	 */
	static String getJobName(String RID) {
		String name = null;
		
		
		Properties p = ResourceIdentificator.loadRID(RID);
		if (ResourceIdentificator.RID_RESOURCE_TYPE_JOB.equals(p.get("resType"))) {
			name = (String) p.get("name");
		} else {
			L.warn("RID is not of a JCLJob!");
		}
		
		
		return name;
	}

	static String getJobPath(String RID) {
		String name = null;
		
		
		Properties p = ResourceIdentificator.loadRID(RID);
		if (ResourceIdentificator.RID_RESOURCE_TYPE_JOB.equals(p.get("resType"))) {
			name = (String) p.get("jobPath");
		} else {
			L.warn("RID is not of a JCLJob!");
		}
		
		
		return name;
	}
}
