package com.ez.ann.db;

import com.ez.ann.internal.Messages;
import com.ez.ann.model.AnnResource;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.internal.analysis.config.inputs.EZJobInputType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.model.IMFProjectsServiceFacade;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.data.utils.Utils;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ResourceIdentificator class knows how a resource must be identified.
 */
public class ResourceIdentificator {

  public static final String COPYRIGHT = "\n"+ //$NON-NLS-1$
  "\n"+ //$NON-NLS-1$
  "Licensed Materials - Property of IBM\n"+ //$NON-NLS-1$
  "5737-B16\n"+ //$NON-NLS-1$
  "© Copyright IBM Corp. 2003, 2021.\n"+ //$NON-NLS-1$
  "US Government Users Restricted Rights - Use, duplication or disclosure\n"+ //$NON-NLS-1$
  "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
  
  /**
   * the logger
   */
  private static final Logger L = LoggerFactory.getLogger(ResourceIdentificator.class);
  
  /**
   * The RID line separator (0A, not 0D).
   */
  final static String RID_LINE_SEPARATOR = "\n";
  
  /**
   * The = char !
   */
  final static String RID_EQUALS_CHAR = "=";

  /**
   * the name property 
   */
  final static String RID_NAME_KEY = "name";
  
  /**
   * the resource type property
   */
  final static String RID_RESOURCETYPE_KEY = "resType";
  /**
   * The qualifier name property.
   */
  final static String RID_QUALIFIER_NAME_KEY = "qualifiername" ;
  
  
  public static final String RID_RESOURCE_TYPE_PROGRAM = "5";
  public static final String RID_RESOURCE_TYPE_JOB = "22";
  public static final String RID_RESOURCE_TYPE_SQLTABLE = "1";
  public static final String RID_RESOURCE_TYPE_SQLFIELD = "187";
  public static final String RID_RESOURCE_TYPE_FILE = "9";
  public static final String RID_RESOURCE_TYPE_CICSBMS = "6";
  public static final String RID_RESOURCE_TYPE_IMSTRAN = "20";
  public static final String RID_RESOURCE_TYPE_IMSDBSEG = "209";
  public static final String RID_RESOURCE_TYPE_IMSMSG = "212";
  public static final String RESOURCETYPE_JCL_JOB = Messages.getString(ResourceIdentificator.class,"resourceType.jcljob") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_PROGRAM = Messages.getString(ResourceIdentificator.class,"resourceType.program") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_GROUP_OTHER = Messages.getString(ResourceIdentificator.class,"resourceType.group.other") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_SQLTABLE = Messages.getString(ResourceIdentificator.class,"resourceType.sqltable") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_SQLFIELDTABLE = Messages.getString(ResourceIdentificator.class,"resourceType.sqlfield") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_FILE = Messages.getString(ResourceIdentificator.class,"resourceType.file") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_CICSMAP = Messages.getString(ResourceIdentificator.class,"resourceType.cicsmap") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_IMSTRAN = Messages.getString(ResourceIdentificator.class,"resourceType.imstran") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_IMSMSG = Messages.getString(ResourceIdentificator.class,"resourceType.ims.msg") ; //$NON-NLS-1$
  public static final String RESOURCETYPE_IMSDBSEG = Messages.getString(ResourceIdentificator.class,"resourceType.imsdbseg") ; //$NON-NLS-1$
  
  /**
   * gets the RID for a specific input.
   * 
   * @param objType
   *          the EZObjectType
   * @return the RID. Examples:
   *         <code>"name=PROGRAM1\nresType=5"</code> for a program
   *         <code>"name=JCL_JOB\nresType=22"</code> for a job, 
   *         <code>"name=CUSTOMER_TABLE\nresType=1"</code> for a db table
   *         <code>"name=ID_CLIENT\nresType=187"</code> for a db field
   */
  public static String getRID(EZObjectType objType) {
    String ret = null;
    Properties RID = new Properties();
	if ((objType instanceof EZSourceProgram)) {
		ret = EZSourceProgramIdentificator.getRID((EZSourceProgram) objType, RID);
    } else if (objType instanceof EZJobInputType) {
    	ret = EZJclJobIdentificator.getRID((EZJobInputType) objType, RID);
    } 
    return ret;
  }

  /**
   * Builds the RID from a result row whose first element is the resource type.
   * 
   * @param results
   * @return the RID, or null for empty data or an unknown resource type
   */
  public static String getRID(Object[] results) {
    String ret = null;
    if (results!=null && results.length>0) {
      Object resType = results[0];
      if (RID_RESOURCE_TYPE_PROGRAM.equals(resType)) {
        ret = EZSourceProgramIdentificator.getRID(results);
      } else if (RID_RESOURCE_TYPE_JOB.equals(resType)) {
        ret = EZJclJobIdentificator.getRID(results);
      } else if (RID_RESOURCE_TYPE_SQLTABLE.equals(resType)
              || RID_RESOURCE_TYPE_SQLFIELD.equals(resType)
              || RID_RESOURCE_TYPE_FILE.equals(resType)
              || RID_RESOURCE_TYPE_CICSBMS.equals(resType)
              || RID_RESOURCE_TYPE_IMSDBSEG.equals(resType)
              || RID_RESOURCE_TYPE_IMSTRAN.equals(resType)
              || RID_RESOURCE_TYPE_IMSMSG.equals(resType)) {
        ret = EZResourceIdentificator.getRID(results);
      } else {
    	L.warn("unknown resourceType: {}", resType);
      }
    } else {
      L.info("empty data for RID! {}", results);
    }
    return ret;
  }

  /**
   * Quotes the path so it can be used as a regex replacement.
   * 
   * @param path
   * @return the quoted path, or null
   */
  protected static String preparePath(String path) {
    if (path != null) {
      path = Matcher.quoteReplacement(path);
    } else {
      L.warn("null path!");
    }
    return path;
  }

  /**
   * Collects the annotation resources of programs and jobs.
   * 
   * @param inpts
   * @return the resources
   */
  public static Set<AnnResource> getAnnResources(Collection<EZObjectType> inpts) {
    Set<AnnResource> resources = new HashSet<AnnResource>();
    Set<AnnResource> tmp = EZSourceProgramIdentificator.getAnnResources(inpts);
    if (tmp != null && !tmp.isEmpty()) {
      resources.addAll(tmp);
    }
    tmp = EZJclJobIdentificator.getAnnResources(inpts);
    if (tmp != null && !tmp.isEmpty()) {
      resources.addAll(tmp);
    }
    return resources;
  }

  /**
   * Searches the resource using the given RIDs
   * 
   * @param annId
   * @param RIDs
   * @param annDbConn
   * @param monitor
   * @throws SQLException
   */
  public static void saveAnnResr(Integer annId, Map<String, Integer> RIDs, Connection annDbConn, SubMonitor monitor)
      throws SQLException {
    IMFProjectsServiceFacade projectsService = ServiceUtils
        .getService(IMFProjectsServiceFacade.class);
    List<String> ezsprjs = projectsService.availableMainframeProjects(monitor);
    if (ezsprjs != null) {
      ResourceFindRunnableService service = ServiceUtils
          .getService(ResourceFindRunnableService.class);
      if (service != null) {
        for (String currentPrj : ezsprjs) {
          L.trace("start find resources on project: {}", currentPrj);//$NON-NLS-1$
          monitor.subTask(Messages.getString(ResourceIdentificator.class,"workingproject.monitor.subtask",new String [] {currentPrj}));
          String[][] dbRes = service.find(RIDs.keySet(), currentPrj);
          saveAnnotResource(annId, RIDs, annDbConn, currentPrj, dbRes);
          monitor.subTask("");
        }
      } else {
        L.warn("cannot load the service searching resources in projects");//$NON-NLS-1$
      }
    } else {
      L.warn("no available projects to search for resources in it");//$NON-NLS-1$
    }
  }

  /**
   * saves the founded resources.
   * @param annId
   * @param RIDs
   * @param annDbConn
   * @param currentPrj
   * @param dbRes
   * @throws SQLException
   */
  static void saveAnnotResource(Integer annId, Map<String, Integer> RIDs, Connection annDbConn, String currentPrj,
      String[][] dbRes) throws SQLException {
    if (dbRes != null && dbRes.length > 0) {
          // for each resource add to Resource and AnnDetail
      String sql = "INSERT INTO Resource (annResID, ProjectInfo, dbID, version, resTypeID) " //$NON-NLS-1$
          + "VALUES (?,?,?,?,?)"; //$NON-NLS-1$
      PreparedStatement stmt = annDbConn.prepareStatement(sql);
      PreparedStatement projSt = annDbConn.prepareStatement("INSERT INTO AnnDetail " //$NON-NLS-1$
          + "(annID, k, project, resType, resName, progType, annResID) "//$NON-NLS-1$
          + "VALUES (?,?,?,?,?,?,?)"); //$NON-NLS-1$
      for (int i = 0; i < dbRes.length; i++) {
        String RID = dbRes[i][0];
        String resId = dbRes[i][1];
        String version = dbRes[i][2];
        String resTypeId = dbRes[i][3];
        Integer annResId = RIDs.get(RID);
              // annResID
        stmt.setInt(1, annResId);
              // Project code
        stmt.setString(2, currentPrj);
              //dbID
        try {
          stmt.setInt(3, Integer.valueOf(resId));
              //version
          stmt.setInt(4, Integer.valueOf(version));
              //resTypeID
          stmt.setInt(5, Integer.valueOf(resTypeId));
          stmt.addBatch();
        } catch (NumberFormatException ex) {
          L.warn("wrong results: {}", dbRes, ex);//$NON-NLS-1$
        }
              // --------------------------
        // add the resource details in AnnDetail
        projSt.setInt(1, annId); //annId
        projSt.setString(2, "resource"); //$NON-NLS-1$ // k
        projSt.setString(3, currentPrj); // project
              // resType
        projSt.setString(4, resTypeId);
              // resName
        projSt.setString(5, dbRes[i][4]);
              // progType
        if (dbRes[i][5] != null)
          projSt.setString(6, dbRes[i][5]);
        else
          projSt.setObject(6, null);
              // refers to a Resource:annResID
        projSt.setInt(7, annResId);
        projSt.addBatch();
      }
      int[] res = stmt.executeBatch();
      L.trace("insert resource: {}", Arrays.toString(res));//$NON-NLS-1$
      stmt.close();
      res = projSt.executeBatch();
      L.trace("insert annResourceDetails: {}", Arrays.toString(res)); //$NON-NLS-1$     
      projSt.close();
    } else {
      L.debug("no resource find in project: {}", currentPrj);
    }
  }

  /**
   * gets the resource details.
   * @param infos
   * @param ph
   * @param monitor
   * @return
   */
  static String[][] getAnnResDetails(Map<String, Integer> infos, IMFProjectHandler ph, SubMonitor monitor) {
    final String[][][] ret = new String[1][][];
    try {
      ph.executeWithLock(ph, new IMFRunnable() {

        @Override
        public void run(EZSourceConnection conn, IProgressMonitor monitor) {
          ret[0] = ResourceIdentificator.getPrjResources(infos.keySet(), conn);
        }
      }, LockType.Shared, new NullProgressMonitor());
    } catch (InterruptedException e) {
      L.error("error getting resources of project: {}", ph, e);
      Thread.currentThread().interrupt(); // keep the interrupt for the caller
    } catch (ExecutionException e) {
      L.error("error getting resources of project: {}", ph, e);
    }
    return ret[0];
  }

  /**
   * calls each specific resource details get.
   * @param RIDs
   * @param conn
   * @return
   */
  public static String[][] getPrjResources(Set<String> RIDs, EZSourceConnection conn) {
    final String[][][] ret = new String[1][][];
    try {
      conn.beginTransaction();
      // details for program, job and other
      String[][] dbResPrg = EZSourceProgramIdentificator.getDetails(RIDs, conn);
      String[][] dbResJcl = EZJclJobIdentificator.getDetails(RIDs, conn);
      String[][] dbRes = EZResourceIdentificator.getDetails(RIDs, conn);
      // calc new ret
      int length = (dbResPrg != null ? dbResPrg.length : 0);
      if (dbResJcl != null) {
        length += dbResJcl.length;
      }
      if (dbRes != null) {
        length += dbRes.length;
      }
      ret[0] = new String[length][];
      // add the three results and return them
      int pos = 0;
      if (dbResPrg != null && dbResPrg.length > 0) {
        System.arraycopy(dbResPrg, 0, ret[0], pos, dbResPrg.length);
        pos = dbResPrg.length;
      }
      if (dbResJcl != null && dbResJcl.length > 0) {
        System.arraycopy(dbResJcl, 0, ret[0], pos, dbResJcl.length);
        pos += dbResJcl.length;
      }
      if (dbRes != null && dbRes.length > 0)
        System.arraycopy(dbRes, 0, ret[0], pos, dbRes.length);
    } catch (Throwable th) {
      L.error("error getting resource details for project: {}", conn.getOpenedProject(), th);
    } finally {
      conn.voteRollbackTransaction();
      conn.endTransaction();
    }
    return ret[0];
  }

  /**
   * Loads the RID as properties.
   * 
   * @param RID
   * @return the RID properties
   */
  static Properties loadRID(String RID) {
    Properties p = new Properties();
    try {
      p.load(new StringReader(RID));
    } catch (IOException e) {
      L.error("", e);//$NON-NLS-1$
    }
    return p;
  }

  /**
   * Gets the display name of the resource type of the RID.
   * 
   * @param RID
   * @return the resource type name
   */
  public static String getResourceTypeName(String RID) {
    String strType = getResourceTypeInt(RID);
    String type = getResourceTypeName(strType, RID);
    return type;
  }

  /**
   * Gets the display name of the given resource type.
   * 
   * @param intType
   * @param RID
   * @return the resource type name, or null for an unknown type
   */
  public static String getResourceTypeName(String intType, String RID) {
    String type = null;
    if (intType != null) {
      if (RID_RESOURCE_TYPE_JOB.equals(intType)) {
        type = RESOURCETYPE_JCL_JOB;
      } else if (RID_RESOURCE_TYPE_PROGRAM.equals(intType)) {
        if (RID == null) {
          type = RESOURCETYPE_PROGRAM;
        } else {
          Integer t = EZSourceProgramIdentificator.getPrgType(RID);
          type = Utils.getPrgType(t.toString());
        }
      } else if (RID_RESOURCE_TYPE_SQLTABLE.equals(intType)) {
        type = RESOURCETYPE_SQLTABLE;
      } else if (RID_RESOURCE_TYPE_SQLFIELD.equals(intType)) {
        type = RESOURCETYPE_SQLFIELDTABLE;
      } else if (RID_RESOURCE_TYPE_FILE.equals(intType)) {
        type = RESOURCETYPE_FILE;
      } else if (RID_RESOURCE_TYPE_IMSDBSEG.equals(intType)) {
    	  type = RESOURCETYPE_IMSDBSEG;
      } else if (RID_RESOURCE_TYPE_IMSMSG.equals(intType)) {
    	  type = RESOURCETYPE_IMSMSG;
      } else if (RID_RESOURCE_TYPE_IMSTRAN.equals(intType)) {
    	  type = RESOURCETYPE_IMSTRAN;
      } else if (RID_RESOURCE_TYPE_CICSBMS.equals(intType)) {
        type = RESOURCETYPE_CICSMAP;
        
      }
    }
    return type;
  }

  /**
   * Gets the resource type code of the RID.
   * 
   * @param RID
   * @return the resource type code
   */
  public static String getResourceTypeInt(String RID) {
    Properties p = loadRID(RID);
    String strType = (String) p.get("resType");
    return strType;
  }

  /**
   * Gets the resource name of the RID.
   * 
   * @param RID
   * @return the resource name
   */
  public static String getResourceName(String RID) {
    String ret = null;
    Properties p = loadRID(RID);
    if (p != null) {
      ret = p.getProperty(RID_NAME_KEY);
    }
    return ret;
  }
  
  
  /**
   * Gets the qualifier name of the RID.
   * 
   * @param RID
   * @return the qualifier name
   */
  public static String getResourceQualifierName(String RID) {
	    String ret = null;
	    Properties p = loadRID(RID);
	    if (p != null) {
	      ret = p.getProperty(RID_QUALIFIER_NAME_KEY);
	    }
	    return ret;
	  }

}
