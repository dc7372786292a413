package com.ez.ann.db;

import com.ez.ann.model.AnnResource;
import com.ez.ezdao.api.EZSourceDataType;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.ezsource.connection.ServerType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.data.utils.Utils;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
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
 * <ul>
 * <li><b>RID for Program</b>(example)
 * 
 * <pre>
 * resType=5
 * name=LA120264
 * prgType=52404
 * prgPath=736777
 * </pre>
 * 
 * </li>
 * <li><b>name</b>: is EZSource Program name</li>
 * <li><b>prgType</b>: is EZSource ProgramTypeID</li>
 * <li><b>prgPath</b>: is the path given as input to EZSource analysis
 * </ul>
 */
public class EZSourceProgramIdentificator {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\u00a9 Copyright Example Vendor Corp. 2003, 2023.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(EZSourceProgramIdentificator.class);

	static final String RID_PROGRAMTYPE_ASINTEGER_KEY = "prgType";

	static final String RID_PROGRAMPATH_KEY = "prgPath";

	/**
	 * fill ResourceID data (resType, name, prgType, prgPath) from an input of
	 * <i>EZSourceProgram</i> type
	 * 
	 * @param prg
	 *            EZSourceProgram
	 * 
	 * @param RID
	 */
	static void fillRID(EZSourceProgram prg, Properties RID) {
		EZEntityID entId = prg.getEntID();
		if (entId != null) {
			RID.setProperty("resType", ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM);
			EZSourceProgramIDSg prgSg = entId.getSegment(EZSourceProgramIDSg.class);
			if (prgSg != null) {
				// fall back to the input name when the segment has none
				String name = prgSg.getProgramName();
				if (name == null) {
					name = prg.getName();
				}
				RID.setProperty("name", name.toUpperCase());
				RID.setProperty(RID_PROGRAMTYPE_ASINTEGER_KEY, "" + prgSg.getTypeId());
				// path
				String path = "" + prg.getProperty("program_path");
				path = ResourceIdentificator.preparePath(path);
				RID.setProperty(RID_PROGRAMPATH_KEY, path.toUpperCase());
			}
		}
	}

	/**
	 * get program path from input <b>RID</b> for {@link EZSourceProgram}
	 * resource
	 * 
	 * @param RID
	 *            as String for program resource
	 * 
	 * @return path part of given RID
	 */
	public static String getPrgPath(String RID) {
		String prgPath = null;
		Properties p = ResourceIdentificator.loadRID(RID);
		if (ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(p.get("resType"))) {
			prgPath = (String) p.get(RID_PROGRAMPATH_KEY);
		} else {
			L.warn("RID is not of a program!");
		}
		return prgPath;
	}

	/**
	 * get program name from input <b>RID</b> for {@link EZSourceProgram}
	 * resource
	 * 
	 * @param RID
	 *            as String for program resource
	 * 
	 * @return name part of given RID
	 */
	static String getPrgName(String RID) {
		String prgName = null;
		Properties p = ResourceIdentificator.loadRID(RID);
		if (ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(p.get("resType"))) {
			prgName = (String) p.get("name");
		} else {
			L.warn("RID is not of a program!");
		}
		return prgName;
	}

	/**
	 * get program type from input <b>RID</b> for <i>EZObjectType</i> resource
	 * 
	 * @param RID
	 *            as String for program resource
	 * 
	 * @return type part of given RID
	 */
	public static Integer getPrgType(String RID) {
		Integer type = null;
		Properties p = ResourceIdentificator.loadRID(RID);
		if (ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(p.get("resType"))) {
			type = Integer.valueOf((String) p.get(RID_PROGRAMTYPE_ASINTEGER_KEY));
		} else {
			L.warn("RID is not of a program!");
		}
		return type;
	}

	/**
	 * build the {@link AnnResource}s for the given inputs
	 * 
	 * @param inpts
	 *            Collection of <i>EZObjectType</i>s
	 * 
	 * @return setul de {@link AnnResource} dedus din inputs
	 */
	static Set<AnnResource> getAnnResources(final Collection<EZObjectType> inpts) {
		Set<AnnResource> resources = new HashSet<AnnResource>();

		Map<String, Map<Integer, EZObjectType>> toFill = new HashMap<String, Map<Integer, EZObjectType>>();
		for (EZObjectType inpt : inpts) {
			AnnResource ret = null;
			EZEntityID entId = inpt.getEntID();
			if (entId != null) {

				EZSourceProjectIDSg prjSg = entId.getSegment(EZSourceProjectIDSg.class);
				if (prjSg != null) {
					EZSourceProgramIDSg prgSg = entId.getSegment(EZSourceProgramIDSg.class);
					if (prgSg == null) {
						L.debug("input without programSegment in EntityID");
					} else {
						Boolean hasOccur = (Boolean) inpt.getProperty("program occur");
						if (hasOccur == null) {
							// obiectele EZSourceProgram create de celelalte analize sunt fara properties
							hasOccur = prgSg.getOccur();
						}

						if (hasOccur != null) {
							String path = (String) inpt.getProperty("program_path");

							if (path != null) { // path already known: build the resource directly

								ret = buildAnnRes((EZSourceProgram) inpt, prjSg.getProjectName());

							} else {

								Integer dbId = prgSg.getProgramId();

								Map<Integer, EZObjectType> tmp = toFill.get(prjSg.getProjectName());
								if (tmp == null) {
									tmp = new HashMap<Integer, EZObjectType>();
									toFill.put(prjSg.getProjectName(), tmp);
								}

								// the path is looked up later in the project database
								tmp.put(dbId, inpt);
							}
						}
					}
				}

				if (ret != null) {
					resources.add(ret);
				}
			}
		}// end for

		/*
		 * completeaza path-ul prin sqlQuery pentru fiecare proiect
		 */
		if (!toFill.isEmpty()) {

			IMFConnectionService connService = ServiceUtils.getService(IMFConnectionService.class);
			for (String prj : toFill.keySet()) {

				final Map<Integer, EZObjectType> tmp = toFill.get(prj);
				final List<Integer> ids = new ArrayList<Integer>(tmp.keySet());

				IMFProjectHandler ph = connService.getProjectHandler(prj, null);

				try {
					ph.executeWithLock(ph, new IMFRunnable() {
						@Override
						public void run(EZSourceConnection conn, IProgressMonitor pmonitor) {

							String tempTblName = null;
							try {
								tempTblName = Utils.getTempTableName(conn, "numeric_param_temp");
								String sqlStr =
										"select distinct programs.ProgramID, paths.PathStr  from programs "
												+ "inner join occurrences on programs.OccurID=occurrences.OccurID "
												+ "inner join paths on paths.PathID=occurrences.PathID "
												+ "where programs.ProgramID in (select * from @@EZ@@)"
														.replaceAll("@@EZ@@", tempTblName);
								conn.beginTransaction();
								List<EZSourceDataType> types = Arrays.asList(new EZSourceDataType[ids.size()]);
								Collections.fill(types, EZSourceDataType.Integer);

								String[][] dbRes = conn.executeSQL(sqlStr, types, ids);

								Integer dbID;
								String path;
								EZObjectType obj;
								AnnResource ret;
								if (dbRes != null && dbRes.length > 0) {
									for (String[] res : dbRes) { // care e rezultatul: 0=programId, 1=pathName
										dbID = new Integer(res[0]);
										path = res[1];
										obj = tmp.get(dbID);
										obj.addProperty("program_path", path);
										ret = buildAnnRes((EZSourceProgram) obj, prj);

										if (ret != null) {
											resources.add(ret);
										}
									}
								}
							} catch (Throwable e) {
								L.error("", e);
							} finally {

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

	private static AnnResource buildAnnRes(EZSourceProgram inpt, String prjName) {
		AnnResource ret = null;
		String RID = getRID(inpt, null);
		if (RID != null) {

			ret = new AnnResource(RID);
			ret.setProjectInfo(prjName);
		} else {
			L.warn("input without RID: {}", inpt);
		}
		return ret;
	}

	/**
	 * get resource details for program resources
	 * 
	 * @param infos
	 *            program resources
	 * @param conn
	 *            EZSource connection
	 * 
	 * @return resource details as rows
	 */
	static String[][] getDetails(Collection<String> infos, EZSourceConnection conn) {
		String[][] ret = null;

		String tempTblName = Utils.getTempTableName(conn, "tmp");
		String sqlCreateStmt = null;
		switch (conn.getProjectInfo().getDbEngine()) {
		case SqlServer:
			sqlCreateStmt = new StringBuilder("create table ").append(tempTblName)
					.append(" (name [nvarchar] (250) NOT NULL, ")
					.append("type [int] NOT NULL, RID [nvarchar] (800) NOT NULL, path [nvarchar] (300) NOT NULL)")
					.toString();
			break;
		case Db2:
			sqlCreateStmt = new StringBuilder(" DECLARE GLOBAL TEMPORARY TABLE ").append(tempTblName)
					.append(" (name VARGRAPHIC(250) NOT NULL, ")
					.append("type INTEGER NOT NULL, RID VARGRAPHIC(800) NOT NULL, path VARGRAPHIC(300) NOT NULL)")
					.append(" WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ").toString();
			break;
		case Db2Z:
			sqlCreateStmt = new StringBuilder(" DECLARE GLOBAL TEMPORARY TABLE ").append(tempTblName)
					.append(" (name VARGRAPHIC(250) NOT NULL, ")
					.append("type INTEGER NOT NULL, RID VARGRAPHIC(800) NOT NULL, path VARGRAPHIC(300) NOT NULL)")
					.append(" CCSID UNICODE ").append(" ON COMMIT PRESERVE ROWS NOT LOGGED ").toString();
			break;
		default:
			break;
		}
		if (sqlCreateStmt != null) {
			// execute stmt
			conn.executeUpdate(sqlCreateStmt);

			try {
				// store input resources to temp table
				String q;
				String RID;
				Integer prgType;
				String prgName;
				String prgPath;
				Iterator<String> it = infos.iterator();
				while (it.hasNext()) {
					RID = it.next();
					if (isProgram(RID)) {
						prgName = getPrgName(RID);
						prgType = getPrgType(RID);
						prgPath = getPrgPath(RID);

						// single quotes are doubled to keep the literals intact
						q = String.format("insert into %s (RID, name, type, path) VALUES ('%s', '%s', %s, '%s')",
								tempTblName, RID.replace("'", "''"), prgName.toUpperCase().replace("'", "''"), prgType,
								prgPath.toUpperCase().replace("'", "''"));
						conn.executeInsert(q);
					}
				}

				// query the details of the stored programs
				String q2 = "Select AD_TBLNAME.RID, Programs.ProgramID, VC_ContainerVsResources.Version, "
						+ "'5', ProgramAliases.AliasName AS ProgramName, Programs.ProgramTypeID, paths.PathStr  "
						+ "FROM  Programs \n" + " INNER JOIN ProgramAliases ON Programs.ProgramID = ProgramAliases.ProgramId "
						+ "and ProgramAliases.AliasType = 0 \n"
						+ "\tinner join VC_ContainerVsResources ON VC_ContainerVsResources.IDResource=Programs.ProgramID "
						+ "and VC_ContainerVsResources.ResourceTypeID=5 "
						+ " inner join occurrences on programs.OccurID=occurrences.OccurID \tinner join paths "
						+ "on paths.PathID=occurrences.PathID \t"
						+ "inner join AD_TBLNAME ON AD_TBLNAME.name=UPPER(ProgramAliases.AliasName) "
						+ "AND AD_TBLNAME.type=Programs.ProgramTypeID AND AD_TBLNAME.path=UPPER(paths.PathStr) ";

				ret = conn.executeSQL(q2.replaceAll("AD_TBLNAME", tempTblName));
			} finally {
				// drop table
				conn.executeUpdate(new StringBuilder("drop table ").append(tempTblName).toString());
			}
		} else {
			L.warn("temporary table cannot be created at getDetails()!");
		}
		return ret;
	}

	public static boolean isProgram(String rid) {
		boolean ret = false;
		Properties p = ResourceIdentificator.loadRID(rid);
		ret = ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(p.get("resType"));
		return ret;
	}

	/**
	 * calculeaza projectResourceID pentru <i>EZObjectType</i>
	 * 
	 * @param objType
	 * 
	 * @param info
	 * 
	 * @return rid
	 */
	public static String getRID(EZSourceProgram objType, Properties info) {
		if (info == null) {
			info = new Properties();
		}

		fillRID(objType, info);

		return getProgramRID(info);
	}

	public static String getProgramRID(Properties info) {
		String ret = null;
		if (!info.isEmpty()) {
			StringBuilder buff = new StringBuilder();
			buff.append("resType").append("=")
					.append(info.get("resType")).append("\n")
					.append("name").append("=")
					.append(info.get("name")).append("\n").append(RID_PROGRAMTYPE_ASINTEGER_KEY)
					.append("=").append(info.get(RID_PROGRAMTYPE_ASINTEGER_KEY)).append("\n").append(RID_PROGRAMPATH_KEY)
					.append("=").append(info.get(RID_PROGRAMPATH_KEY)).append("\n");

			ret = buff.toString();
		}

		return ret;
	}

	/**
	 * build a RID for <i>EZSourceProgram PROGRAM</i> resource
	 * 
	 * @param results
	 *            with informations for resource
	 * 
	 * @return RID
	 */
	public static String getRID(Object[] results) {
		Properties RID = new Properties();
		RID.setProperty("resType", ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM);
		RID.setProperty("name", String.valueOf(results[3]).toUpperCase());
		RID.setProperty(RID_PROGRAMTYPE_ASINTEGER_KEY, String.valueOf(results[5]));
		String path = String.valueOf(results[4]);
		path = ResourceIdentificator.preparePath(path);
		RID.setProperty(RID_PROGRAMPATH_KEY, path.toUpperCase());

		return getProgramRID(RID);
	}

}
