/*
 * Builds RIDs for the seven non-job resource types accepted by isEZResource from database rows,
 * and maps such RIDs back to rows. A RID is a resType and name text with an optional qualifiername
 * line, made by getResourceRID. getDetails loads the RIDs of accepted types into an
 * engine-specific temporary table. It then runs one type-specific query from getQuery per distinct
 * type and concatenates their rows.
 */
package com.ez.ann.db;

import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ServerType;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows the construction of AnnResources not based on the EZEntityId.
 * 
 */
public class EZResourceIdentificator {
	

	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
			"\u00A9 Copyright Example Vendor 2003, 2023.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(EZResourceIdentificator.class);
	
	/**
	 * Returns the RID based on info about the resource retrieved from DB 
	 * @param results - needs to have default DB structure order
	 * @return - the RID of the resource
	 */
	public static String getRID(Object []results) {
		Properties RID = new Properties();
		
		// Index 0 is the resource type, index 3 the name, and index 6 an optional qualifier that
		// is read only when present and non-null; name and qualifier are upper-cased. For example,
		// {T, _, _, emp, _, _, db} gives the lines resType=T, name=EMP and qualifiername=DB.
		RID.setProperty("resType", String.valueOf(results[0]));
		RID.setProperty("name", String.valueOf(results[3]).toUpperCase());
		if (results.length > 6 && results[6] != null) {
			RID.setProperty("qualifiername", String.valueOf(results[6]).toUpperCase());
		}
		
		return getResourceRID(RID);
		
	}

	/**
	 * Empty properties give null; otherwise resType and name are always written, and qualifiername
	 * only when set.
	 */
	private static String getResourceRID(Properties info) {
		String ret = null;
		if (!info.isEmpty()) {
			StringBuilder buff = new StringBuilder();
			buff.append("resType").append("=").append(info.get("resType")).append("\n");
			buff.append("name").append("=").append(info.get("name")).append("\n");
			if (info.get("qualifiername") != null) {
				buff.append("qualifiername").append("=").append(info.get("qualifiername")).append("\n");
			}
			
			ret = buff.toString();
		}
		return ret;
	}
	

	/**
	 * Returns null when the engine is not SqlServer, Db2 or Db2Z, or when no query returns rows;
	 * RIDs whose type is not accepted are skipped.
	 */
	public static String[][] getDetails(Collection<String> infos, EZSourceConnection conn) {
		String[][] ret = null;
		
		String tempTblName = Utils.getTempTableName(conn, "tmp");

		String sqlCreateStmt = null;

        ServerType dbengine = conn.getProjectInfo().getDbEngine();
        
        
        switch (dbengine) {
		case SqlServer:
            sqlCreateStmt = "create table " + tempTblName +
					" (name [nvarchar] (250) NOT NULL, " +
					" qualifier [nvarchar] (250), " +
					"RID [nvarchar] (800) NOT NULL, " +
					"rtype [int] NOT NULL)";

            break;
        case Db2: 
			sqlCreateStmt = " DECLARE GLOBAL TEMPORARY TABLE " + tempTblName + " (name VARGRAPHIC(250) NOT NULL, " +
					" qualifier VARGRAPHIC(250), " +
					" RID VARGRAPHIC(800) NOT NULL, " +
					" rtype int NOT NULL )" + 
                    " ON COMMIT PRESERVE ROWS NOT LOGGED ";
			break;
        case Db2Z: 
			sqlCreateStmt = " DECLARE GLOBAL TEMPORARY TABLE " + tempTblName + " (name VARGRAPHIC(250) NOT NULL, " +
					" qualifier VARGRAPHIC(250), " +
					" RID VARGRAPHIC(800) NOT NULL, " +
					" rtype int NOT NULL )" + 
                    " CCSID UNICODE " +
                    " ON COMMIT PRESERVE ROWS NOT LOGGED ";
            break;

		default:

			break;
		}
		
		
		if (sqlCreateStmt != null) {
			
			conn.executeUpdate(sqlCreateStmt);
			
			try {
				// Holds the distinct accepted types seen in infos, so each type-specific query
				// runs once however many RIDs share it.
				Set<String> resourceTypes = new HashSet<String>();
				Iterator<String> it = infos.iterator();
				while (it.hasNext()) {
					String RID = it.next();
				
					String ezResourceType = getEZResourceType(RID);
					if (ezResourceType != null) {
					
						Pair<String, String> names = getResourceName(RID);
						String resName = names.getFirst();
						String qualifier = names.getSecond();
					
						resourceTypes.add(ezResourceType);
						// rtype is inserted unquoted into an int column, so the resType text must
						// be numeric; the other values are quoted, with single quotes doubled by
						// escapeSql.
						String q = String.format(
								"insert into %s (name, qualifier, RID, rtype) VALUES ('%s', '%s', '%s', %s)", 
								tempTblName, escapeSql(resName), escapeSql(qualifier), escapeSql(RID), ezResourceType);
						conn.executeInsert(q);
					}
				}
			
				for (String ezResourceType : resourceTypes) {
				
					String q2 = getQuery(tempTblName, ezResourceType);
					String[][] retForRes = conn.executeSQL(q2);
					// Rows are appended per type: with 3 rows already held and 2 new ones, copyOf
					// grows ret to 5 and arraycopy puts the new rows at 3 and 4.
					if (retForRes != null && retForRes.length > 0) {
						if (ret == null) {
							ret = retForRes;
						} else {
							int len = ret.length;
							ret = Arrays.copyOf(ret, ret.length + retForRes.length);
							System.arraycopy(retForRes, 0, ret, len, retForRes.length);
						}
					}
				}
			} finally {
				// The table is dropped in finally, so it is removed even if an insert or a query
				// fails.
				conn.executeUpdate("drop table " + tempTblName);
			}
		}
		
		return ret;
	}
	
	// doubles single quotes so the value can be used inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Every query returns seven columns in the same order: RID, resource ID, -100, the type code
	 * as text, the name, a null integer and null. Each type listed by isEZResource has a case; any
	 * other type leaves ret null, and the replaceAll call then throws a NullPointerException.
	 */
	private static String getQuery(String tempTblName, String ezResourceType) {
		String ret = null;
		switch (ezResourceType) {
		// Files are matched in two tables joined by UNION, which also drops duplicate rows; CICS
		// file rows carry -1 instead of an ID.
		case ResourceIdentificator.RID_RESOURCE_TYPE_FILE:
			//keep in mind to respect the order!!
			 ret = "Select AD_TBLNAME.RID, -1, -100, '9', MFCICSFile.DSName, CAST(NULL as Integer), NULL from MFCICSFile " + 
						"\tinner join AD_TBLNAME ON AD_TBLNAME.name=MFCICSFile.DSName and rtype = 9\n" +
						"UNION Select AD_TBLNAME.RID, JCLPhysicalDataSet.DataSetID, -100, '9', JCLPhysicalDataSet.DataSetName, CAST(NULL as Integer), NULL from JCLPhysicalDataSet " + 
						"\tinner join AD_TBLNAME ON AD_TBLNAME.name=JCLPhysicalDataSet.DatasetName and rtype = 9";
			break;
		case ResourceIdentificator.RID_RESOURCE_TYPE_SQLTABLE:
			ret = "Select AD_TBLNAME.RID, SQLTables.SqlTableID, -100, '1', SQLTables.TableName, CAST(NULL as Integer), NULL from SQLTables " +
					"\tinner join AD_TBLNAME ON AD_TBLNAME.name=SQLTables.TableName and rtype = 1";
			break;
		// Fields, like the IMS segments, IMS messages and BMS maps below, also need the parent's
		// name in the qualifier column to match.
		case ResourceIdentificator.RID_RESOURCE_TYPE_SQLFIELD:
			ret = "Select AD_TBLNAME.RID, SqlFields.SqlFieldID, -100, '187', SqlFields.FieldName, CAST(NULL as Integer), NULL from SqlFields " + 
					"\tinner join AD_TBLNAME ON AD_TBLNAME.name=SqlFields.FieldName and rtype = 187 inner join SqlTables ON SqlTables.SQLTableId = SqlFields.SQLTableId and SqlTables.TableName = AD_TBLNAME.qualifier";
			break;
		case ResourceIdentificator.RID_RESOURCE_TYPE_IMSTRAN:
			ret = "Select AD_TBLNAME.RID, Resources.ResourceID, -100, '20', Resources.Name, CAST(NULL as Integer), NULL from Resources " + 
					"\tinner join AD_TBLNAME ON AD_TBLNAME.name= Resources.Name and Resources.ResourceType = 20 and rtype = 20";
			break;


		case ResourceIdentificator.RID_RESOURCE_TYPE_IMSDBSEG:
			ret = "Select AD_TBLNAME.RID, IMSDBSegments.SegmentId, -100, '209', IMSDBSegments.SegmentName, CAST(NULL as Integer), NULL from IMSDBSegments " + 
					"\tinner join AD_TBLNAME ON AD_TBLNAME.name=IMSDBSegments.SegmentName and rtype = 209 inner join IMSDBInfo ON IMSDBInfo.DBId = IMSDBSegments.DBId and IMSDBInfo.DBName = AD_TBLNAME.qualifier";
			break;
		case ResourceIdentificator.RID_RESOURCE_TYPE_IMSMSG:
			ret = "Select AD_TBLNAME.RID, IMSMapIOFormat.Id, -100, '212', IMSMapIOFormat.Name, CAST(NULL as Integer), NULL from IMSMapIOFormat " + 
					"\tinner join AD_TBLNAME ON AD_TBLNAME.name=IMSMapIOFormat.Name and rtype = 212 inner join IMSMaps ON IMSMaps.MapId = IMSMapIOFormat.IMSMapId and IMSMaps.MapName = AD_TBLNAME.qualifier";
			break;
		// Matches maps (IsMapSet = 0) whose ancestor is a map set (IsMapSet = -1) named by the
		// qualifier.
		case ResourceIdentificator.RID_RESOURCE_TYPE_CICSBMS:
			ret = "Select AD_TBLNAME.RID, bs.BMSId, -100, '6', bs.BMSName, CAST(NULL as Integer), NULL from BMS bs" + 
			 		"\tinner join AD_TBLNAME ON AD_TBLNAME.name=bs.BMSName and bs.IsMapSet = 0 and rtype = 6 inner join BMS bm ON bm.IsMapSet = -1 and bs.AncestorId = bm.BMSId and bm.BmsName = AD_TBLNAME.qualifier";
		 break;
	
		default:
			break;
		}
		
		ret = ret.replaceAll("AD_TBLNAME", tempTblName);
		
		return ret;
	}
	

	
	/**
	 * True for exactly the seven types that getQuery handles.
	 */
	private static boolean isEZResource(String rid) {
		boolean ret = false;
		
		Properties p = ResourceIdentificator.loadRID(rid);
		ret = 
				ResourceIdentificator.RID_RESOURCE_TYPE_SQLTABLE.equals(p.get("resType")) || 
				ResourceIdentificator.RID_RESOURCE_TYPE_FILE.equals(p.get("resType")) ||
				ResourceIdentificator.RID_RESOURCE_TYPE_SQLFIELD.equals(p.get("resType")) || 
				ResourceIdentificator.RID_RESOURCE_TYPE_IMSTRAN.equals(p.get("resType")) ||
				ResourceIdentificator.RID_RESOURCE_TYPE_IMSMSG.equals(p.get("resType")) ||
				ResourceIdentificator.RID_RESOURCE_TYPE_IMSDBSEG.equals(p.get("resType")) ||
				ResourceIdentificator.RID_RESOURCE_TYPE_CICSBMS.equals(p.get("resType"))
				;
		
		return ret;
	}
	
	/**
	 * The qualifier is null when the RID has no qualifiername entry.
	 */
	static Pair<String, String> getResourceName(String RID) {
		String name = null;
		String qual = null;
		
		Properties p = ResourceIdentificator.loadRID(RID);
		name = (String) p.get("name");
		qual = (String) p.get("qualifiername");
		
		return new Pair<String, String>(name, qual);
	}
	
	/**
	 * Returns the resType text of an accepted RID, or null with a debug message; the RID is parsed
	 * here and again inside isEZResource.
	 */
	private static String getEZResourceType(String rid) {
		
		Properties p = ResourceIdentificator.loadRID(rid);
		if (isEZResource(rid)) {
			return (String) p.get("resType");
		} else {
			L.debug("RID is not of a accepted EZResource!");
		}
		
		return null;
	}
	
	
}
