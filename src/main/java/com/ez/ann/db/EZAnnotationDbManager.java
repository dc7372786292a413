/*
 * Persists and queries annotations and keywords in a separate relational database through one
 * lazily built connection pool. Each public method first calls configureDataSource, borrows a
 * pooled connection, turns auto-commit off, runs its statements, then commits or rolls back and
 * restores the auto-commit flag before closing the connection back to the pool. An annotation is
 * spread over an Annotation row, key/value AnnDetail rows, AnnResource rows and Resource rows, and
 * the save and find paths rebuild it from those tables. Searches assemble SQL from criterion
 * fragments joined with INTERSECT and pass ID or name lists through engine-specific temporary
 * tables chosen by dbEngine.
 */
package com.ez.ann.db;

import com.ez.ann.internal.Messages;
import com.ez.ann.model.AnnResource;
import com.ez.ann.model.EZAnnotation;
import com.ez.ann.model.EZKeyword;
import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezsource.connection.ServerType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.utils.ServiceUtils;
import com.ez.internal.utils.Triplet;
import com.ez.mainframe.data.utils.Utils;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ibm.ad.ann.core.AnnotationsDBUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class EZAnnotationDbManager {

	/**
	* This field represents the copyright literal.
	*/
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" + //$NON-NLS-1$
			"5737-B16\n" + //$NON-NLS-1$
			"\u00a9 Copyright Acme Corp. 2003, 2024.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(EZAnnotationDbManager.class);

	public static final String GET_KEYWORDS_ERROR = Messages.getString(EZAnnotationDbManager.class, "get.keywords.error"); //$NON-NLS-1$

	public static final String SAVE_KEYWORDS_ERROR = Messages.getString(EZAnnotationDbManager.class, "save.keywords.error"); //$NON-NLS-1$

	/**
	 * Text of the IllegalStateException that every public entry point throws when
	 * configureDataSource left datasource null because no annotation database is configured.
	 */
	private static final String NO_ANN_DATABASE_EXCEPTION_MESSAGE = Messages
			.getString(EZAnnotationDbManager.class, "noAnnDb.exception.message"); //$NON-NLS-1$

	public static final String NO_ANN_DB_CONNECTION_WARNING_MSG = Messages
			.getString(EZAnnotationDbManager.class, "noAnnDbConnection.warning"); //$NON-NLS-1$

	/**
	 * Created lazily by getInstance and then returned to every caller; it is package-visible
	 * rather than private.
	 */
	static EZAnnotationDbManager _INSTANCE = null;

	/**
	 * Stays null until configureDataSource finds database info; once set it is never rebuilt, so
	 * this instance does not pick up later changes to the settings.
	 */
	private DataSource datasource = null; // connection pool

	/**
	 * Set together with datasource; it selects the temporary-table DDL in createTempTbl and
	 * haveAnnotations and is passed to Utils.getTempTableName. An unrecognised server type name
	 * falls back to SqlServer.
	 */
	private ServerType dbEngine = null; // database server type

	/**
	 * Builds the pool at once when database info is already available; when it is not, the
	 * instance is still created and every public method retries the configuration before use.
	 */
	private EZAnnotationDbManager() {
		this.configureDataSource();
	}

	/**
	 * Get the instance of EZAnnotationDbManager
	 * @return instance of EZAnnotationDbManager
	 */
	public static EZAnnotationDbManager getInstance() {
		// Creates the instance on the first call and returns that same object afterwards.
		if (_INSTANCE == null)
			_INSTANCE = new EZAnnotationDbManager();
		return _INSTANCE;
	}

	/**
	 * Save a new/existing annotation to database.
	 * @param ann annotation to save
	 * @param isInsert - true if is a new annotation; false when edit an existing annotation
	 * @param pmonitor - a progress monitor
	 * @throws Exception
	 */
	public void saveAnn(EZAnnotation ann, boolean isInsert, IProgressMonitor pmonitor) throws Exception {
		// Retried on every call, so a database configured after the singleton was built is still
		// picked up.
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		// Progress is split 10/10/10/70: annotation row, details, resource rows, then resource
		// identification for a new annotation; an edit reports only the first 20 before done.
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		Connection conn = this.datasource.getConnection(); // get connection from the pool
		// The original flag is kept so the finally block can restore it, because the pooled
		// connection is reused by other callers after this one closes it.
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management
		Exception e = null;
		try {
			// Order matters: the details and resource rows need the database ID that
			// saveAnnotation reads back after the insert.
			final Integer annId = this.saveAnnotation(conn, isInsert, ann);
			monitor.worked(10);
			this.saveAnnDetails(ann, conn, annId, isInsert);
			monitor.worked(10);
			// Resources are written only for a new annotation; an edit rewrites the name and the
			// user, text, hyperlink, keyword and createDate details but leaves the existing
			// AnnResource and Resource rows as they are.
			if (isInsert) {
				Map<String, Integer> ids = this.saveAnnResource(conn, annId, ann);
				monitor.worked(10);
				// Receives the RID to AnnResource ID map so the Resource rows can be tied to the
				// matching AnnResource rows inside the same transaction.
				ResourceIdentificator.saveAnnResr(annId, ids, conn, monitor.newChild(70));
			}
			monitor.done();
		} catch (Exception ex) {
			L.debug("error saving annotation", ex);
			e = ex;
		} finally {
			// Any exception from the steps above rolls back everything written for this
			// annotation, so a half-saved annotation is not committed; otherwise all steps commit
			// together.
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		// The caught exception is rethrown only after the connection has been returned to the
		// pool.
		if (e != null)
			throw e;
	} // end saveAnn

	/**
	 * Writes the Annotation row and returns its database ID. For an insert with a name the SQL
	 * becomes INSERT INTO Annotation (AID, name, deleted) VALUES (?, ?, 0), so a new annotation
	 * starts with deleted=0; for an update only the name of the row with ann.getDbId() changes and
	 * that ID is returned as given. Statements are closed here, while the connection and its
	 * transaction stay with the caller.
	 */
	private Integer saveAnnotation(Connection conn, boolean isInsert, EZAnnotation ann) throws Exception {
		// save annotation
		Exception e = null;
		PreparedStatement stmt = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// On update the existing ID must be set, because it is unboxed into setInt below.
		Integer annId = isInsert ? null : ann.getDbId();
		try {
			String sql = "";
			if (isInsert) {
				sql = "INSERT INTO Annotation (AID";
				if (ann.getName() != null)
					sql += ", name";
				sql += ", deleted) VALUES (?";
				if (ann.getName() != null)
					sql += ", ?";
				sql += ", 0)";
			} else
				sql = "UPDATE Annotation SET Name=? WHERE ID = ?";
			stmt = conn.prepareStatement(sql);
			if (isInsert) {
				stmt.setString(1, ann.getAID());
				if (ann.getName() != null)
					stmt.setString(2, ann.getName());
			} else {
				stmt.setString(1, ann.getName());
				stmt.setInt(2, annId); // annId is the db ID
			}
			L.trace(sql);
			final boolean added = stmt.execute();
			L.trace("insert annotation: {}", added); //$NON-NLS-1$
			// Only after an insert: the generated ID is read back by the AID just written. If
			// several rows share that AID the loop keeps the ID of the last row returned; if none
			// matches, null is returned.
			if (annId == null) { // get the annotation id
				pst = conn.prepareStatement("SELECT ID from Annotation WHERE AID=?"); //$NON-NLS-1$
				pst.setString(1, ann.getAID());
				rs = pst.executeQuery();
				while (rs.next()) {
					annId = rs.getInt("ID");
					L.debug("annId={}", annId);
				}
			}
		} catch (Exception ex) {
			L.debug("error saving annotation", ex);
			e = ex;
		} finally {
			if (pst != null)
				pst.close();
			if (stmt != null)
				stmt.close();
		}
		if (e != null)
			throw e;
		return annId;
	} // end saveAnnotation

	/**
	 * Inserts one AnnResource row per resource of the annotation in a single batch, all with the
	 * same annID, then reads back every AnnResource of that annotation to map each RID to its
	 * generated AnnResource ID. The map covers all rows for annId, not only those inserted in this
	 * call, and when two rows share a RID the one read later wins.
	 */
	private Map<String, Integer> saveAnnResource(Connection conn, Integer annId, EZAnnotation ann) throws Exception {
		Exception e = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		Map<String, Integer> ids = new HashMap<String, Integer>();
		try { // save annResource
			String sql1 = "INSERT INTO AnnResource (annID, RID) VALUES (?,?)"; //$NON-NLS-1$
			String sql2 = "SELECT ID, RID from AnnResource WHERE annID=?"; //$NON-NLS-1$
			stmt1 = conn.prepareStatement(sql1);
			// annID is bound once before the loop; each batch entry changes only the RID
			// parameter, and the bound annID stays in place across addBatch.
			stmt1.setInt(1, annId);
			Set<AnnResource> resources = ann.getResources();
			for (AnnResource r : resources) {
				stmt1.setString(2, r.getRID());
				stmt1.addBatch();
			}
			final int[] r = stmt1.executeBatch();
			L.trace("insert annRes: {}", r);
			// get back the AnnRes ID values
			stmt2 = conn.prepareStatement(sql2);
			stmt2.setInt(1, annId);
			rs = stmt2.executeQuery();
			while (rs.next())
				ids.put(rs.getString("RID"), rs.getInt("ID"));
		} catch (Exception ex) {
			L.debug("error saving annotation", ex);
			e = ex;
		} finally {
			if (stmt1 != null)
				stmt1.close();
			if (stmt2 != null)
				stmt2.close();
		}
		if (e != null)
			throw e;
		return ids;
	} // end saveAnnResource

	/**
	 * Stores the annotation's metadata as AnnDetail key/value rows: one user row, one text row for
	 * the description, one row per hyperlink and one per saved keyword ID, plus a createDate row
	 * that keeps its timestamp in the createdDate column instead of value. Example: user u, two
	 * hyperlinks and a keyword with ID 7 give four batched rows with keys user, hyperlink,
	 * hyperlink and keyword, the last with value 7.
	 */
	private void saveAnnDetails(EZAnnotation ann, Connection conn, Integer annId, boolean isInsert) throws SQLException {
		// save annDetails
		// first delete the existing details
		if (!isInsert) {
			String sql = "DELETE FROM AnnDetail WHERE annID= ? AND k IN (?, ?, ?, ?, ?)"; //$NON-NLS-1$
			final PreparedStatement st = conn.prepareStatement(sql);
			st.setInt(1, annId);
			st.setString(2, "user"); //$NON-NLS-1$
			st.setString(3, "text"); //$NON-NLS-1$
			st.setString(4, "hyperlink"); //$NON-NLS-1$
			st.setString(5, "keyword"); //$NON-NLS-1$
			st.setString(6, "createDate"); //$NON-NLS-1$
			final int ret = st.executeUpdate();
			L.trace("delete metadata: {}", ret); //$NON-NLS-1$
		}
		String sql = "INSERT INTO AnnDetail (annID, k, value) VALUES (?,?,?)"; //$NON-NLS-1$
		PreparedStatement pst = conn.prepareStatement(sql);
		if (ann.getUser() != null) { // uploading user
			pst.setInt(1, annId);
			pst.setString(2, "user"); //$NON-NLS-1$
			pst.setString(3, ann.getUser());
			pst.addBatch();
		}
		if (ann.getDescription() != null) { // description
			pst.setInt(1, annId);
			pst.setString(2, "text"); //$NON-NLS-1$
			pst.setString(3, ann.getDescription());
			pst.addBatch();
		}
		if (ann.getHyperlinks() != null) { // links
			for (String hyp : ann.getHyperlinks()) {
				pst.setInt(1, annId);
				pst.setString(2, "hyperlink"); //$NON-NLS-1$
				pst.setString(3, hyp);
				pst.addBatch();
			}
		}
		if (ann.getKeywords() != null) { // keywords
			for (EZKeyword key : ann.getKeywords()) {
				// Keywords are linked by database ID, so a keyword must first be saved through
				// saveKeywords; one without an ID is skipped with a warning and left off the
				// annotation in the database.
				if (key.getId() != null) {
					pst.setInt(1, annId);
					pst.setString(2, "keyword"); //$NON-NLS-1$
					pst.setString(3, key.getId().toString());
					pst.addBatch();
				} else
					L.warn("trying to associate a not-saved keyword: {}", key); //$NON-NLS-1$
			}
		}
		// Runs even when nothing was added; with no user, description, links or saved keywords the
		// batch is empty.
		final int[] res = pst.executeBatch();
		L.trace("insert annMetadata: {}", res); //$NON-NLS-1$
		// The creation date needs its own statement because it goes into createdDate as a
		// timestamp, while the batch above binds value as a string.
		if (ann.getDate() != null) { // date
			sql = "INSERT INTO AnnDetail (annID, k, createdDate) VALUES (?,?,?)"; //$NON-NLS-1$
			pst = conn.prepareStatement(sql);
			pst.setInt(1, annId);
			pst.setString(2, "createDate"); //$NON-NLS-1$
			pst.setTimestamp(3, new Timestamp(ann.getDate().getTime()));
			pst.execute();
		}
	} // end saveAnnDetails

	/**
	 * Get (without progess monitor) the annotations found by the given criterion.
	 * @param criterion - criterion for search
	 * @return annotations found
	 * @throws Exception 
	 */
	public Set<EZAnnotation> findAnn(Map<String, Object> criterion) throws Exception {
		return this.findAnn(criterion, new NullProgressMonitor());
	}

	/**
	 * Get the annotations found by the given criterion.
	 * @param criterion - criterion for search
	 * @param pmonitor - progress monitor
	 * @return annotations found
	 * @throws Exception 
	 */
	public Set<EZAnnotation> findAnn(Map<String, Object> criterion, IProgressMonitor pmonitor) throws Exception {

		// Keys read below: byResources (a Set of ResourceCriteria), user, startDate, endDate,
		// keyword (a Collection of EZKeyword) and ann_name_text (a String or a Collection of
		// String). A map holding only other keys passes this check but returns an empty set.
		if (criterion == null || criterion.isEmpty())
			throw new RuntimeException("please specify at least a criterion");

		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);

		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management
		Exception e = null;
		// Keyed by annotation database ID so that rows from several queries fold into a single
		// EZAnnotation each.
		Map<Integer, EZAnnotation> anns = new HashMap<Integer, EZAnnotation>();
		try {
			String detSQL = "";
			Map<Integer, Object> params = new HashMap<Integer, Object>();
			Set<ResourceCriteria> c = null;
			// The first phase collects matching annotation IDs from AnnDetail; each criterion
			// group yields a SELECT of annID and the groups are joined with INTERSECT, so an
			// annotation must satisfy all of them.
			boolean searchOnResources = criterion.get("byResources") != null;
			if (searchOnResources) {
				c = (Set<ResourceCriteria>) criterion.get("byResources");
				detSQL = this.searchOnResources(conn, c, params);
			}
			// Resources come before metadata because both number their placeholders from
			// params.size() + 1, and the positions must follow the order in which the fragments
			// appear in detSQL. Example: one project criterion takes position 1, so a following
			// user criterion binds position 2.
			String metadata = this.searchOnMetadata(criterion, params);
			if (!detSQL.isEmpty() && !metadata.isEmpty())
				detSQL += " INTERSECT ";
			detSQL += metadata;

			Object critKeys = criterion.get("keyword");
			if (!detSQL.isEmpty() && critKeys != null)
				detSQL += " INTERSECT ";
			String tbl = null;
			if (critKeys != null) {
				if (critKeys instanceof Collection<?>) {
					try {
						tbl = Utils.getTempTableName(this.dbEngine, "keyTmp");
						// Keyword IDs are passed through a temporary table and a subselect instead
						// of an inline list.
						this.createTempTbl(tbl, conn, false);
						Collection<EZKeyword> keys = (Collection<EZKeyword>) critKeys;
						// With an empty keyword collection the table stays empty, so the keyword
						// subselect matches no annotation and the intersection is empty.
						if (!keys.isEmpty()) {
							Set<Integer> c2 = new HashSet<Integer>();
							for (EZKeyword k : keys)
								c2.add(k.getId());
							this.populateTmpTable(tbl, conn, c2);
						}
						String sql = " SELECT DISTINCT a.annID FROM AnnDetail a where ";
						sql += "a.k='keyword' and a.value in ( select * from " + tbl + " )";
						detSQL += sql;
					} catch (Exception ex) {
						L.error("error searching by keywords", ex);
						throw ex;
					}
				} else
					L.warn("wrong search by Keywords! critKeys={}", critKeys);
			}

			// IDs that passed every first-phase criterion; it stays empty when no first-phase
			// criterion was given.
			Set<Integer> ids = new HashSet<Integer>();
			if (!detSQL.isEmpty()) {
				L.trace("detSQL={}", detSQL);
				PreparedStatement pst = conn.prepareStatement(detSQL);
				// Every placeholder collected by searchOnResources and searchOnMetadata is bound
				// at its stored position; the keyword subselect adds none.
				if (!params.isEmpty()) {
					for (Integer pos : params.keySet()) {
						Object paramVal = params.get(pos);
						pst.setObject(pos, paramVal);
						L.trace("parameter: {} value={}", pos, paramVal);
					}
				} else
					L.trace("no parameters");
				ResultSet rs = pst.executeQuery();
				while (rs.next()) {
					final Integer annID = rs.getInt(1);
					ids.add(annID);
				}
			}
			// The keyword table is dropped as soon as the first-phase query has run, since the
			// second phase does not read it.
			if (tbl != null)
				this.cleanTempTbl(conn, tbl);

			Object critNameText = criterion.get("ann_name_text");
			// The second phase runs when the first phase found IDs, or when only a name/text
			// criterion was given. If first-phase criteria were given but matched nothing, the
			// search ends here with an empty set even when a name/text criterion is present.
			// Example: {ann_name_text=abc} leaves detSQL empty, so continueSearch is true.
			boolean continueSearch = (!ids.isEmpty()) || (critNameText != null && detSQL.isEmpty());
			L.trace("ids={}, continueSearch={}", ids, continueSearch);
			if (continueSearch) {
				Set<String> tmpTbl = new HashSet<String>();
				// second part has name/text criteria or simple find all
				String where = " WHERE Annotation.deleted=0 ";
				params = new HashMap<Integer, Object>();
				// The inner joins return only annotations with at least one AnnResource that has a
				// Resource row; each row carries one resource, so an annotation with three
				// resources comes back in three rows.
				String sql = "SELECT Annotation.ID, Annotation.name, AnnResource.RID, Resource.ProjectInfo, Resource.dbID from Annotation " +
						"\tinner join AnnResource ON Annotation.id=AnnResource.annID inner join Resource ON AnnResource.id=Resource.annResID ";
				// Grouping on every selected column collapses the duplicate rows produced when the
				// AnnDetail join below matches several detail rows of the same annotation.
				String groupBy = " GROUP by Annotation.id, Annotation.name, Resource.ProjectInfo, Resource.dbID, AnnResource.RID";
				// The first-phase IDs are handed over through an integer temporary table, which is
				// dropped after the query together with any name table.
				if (!ids.isEmpty()) {
					String tempTbl = Utils.getTempTableName(this.dbEngine, "tmp");
					this.createTempTbl(tempTbl, conn, true);
					this.populateTmpTable(tempTbl, conn, ids);
					tmpTbl.add(tempTbl);
					where += " AND Annotation.ID IN (select * from " + tempTbl + " ) ";
				}

				if (critNameText != null) {
					sql += " inner join AnnDetail ON Annotation.id=AnnDetail.annID ";
					// A single string is matched with LIKE against either the annotation name or a
					// text detail after Utils.convertDbLikeValue prepares it, and both
					// placeholders get the same value. A blank string still adds the AnnDetail
					// join but no condition.
					if (critNameText instanceof String && !((String) critNameText).trim().isEmpty()) {
						String pTemp = Utils.convertDbLikeValue((String) critNameText, true);
						where += " AND ( Annotation.name like ?";
						params.put(1, pTemp);
						where += " or (AnnDetail.k='text' and AnnDetail.value like ? ))";
						params.put(2, pTemp);
					} else if (critNameText instanceof Collection<?>) {
						Collection<String> c2 = (Collection<String>) critNameText;
						String tblName = Utils.getTempTableName(this.dbEngine, "tmp_name");
						this.createTempTbl(tblName, conn, false);
						this.populateTmpTable(tblName, conn, c2);
						tmpTbl.add(tblName);
						where += " AND ( Annotation.name in (select * from " + tblName + ")";
						where += "or (AnnDetail.k='text' and AnnDetail.value in (select * from " + tblName + ")))";
					}
				}
				sql += where;
				sql += groupBy;
				final PreparedStatement pst = conn.prepareStatement(sql);
				L.trace("sql= {}", sql);
				if (!params.isEmpty()) {
					for (Integer pos : params.keySet()) {
						final Object val = params.get(pos);
						pst.setObject(pos, val);
						L.trace("param: {} value={}", pos, val);
					}
				}
				ResultSet result = pst.executeQuery();
				while (result.next()) {
					final Integer annID = result.getInt(1);
					EZAnnotation ann = anns.get(annID);
					if (ann == null) {
						ann = new EZAnnotation();
						ann.setDbId(annID);
						anns.put(annID, ann);
					}
					// The name is set again, with the same value, for each row of the same
					// annotation, while every row adds one more resource.
					ann.setName(result.getString(2));
					ann.addResource(new AnnResource(result.getString(3), result.getString(4), result.getInt(5)));
					continueSearch = true;
				}
				if (!tmpTbl.isEmpty())
					for (String tblName : tmpTbl)
						this.cleanTempTbl(conn, tblName);
			}
			// Details for all collected annotations are loaded together in getDetails rather than
			// one annotation at a time.
			if (continueSearch) // details for every annotation
				this.getDetails(conn, anns);

		} catch (Exception th) {
			L.debug("error finding annotations", th);
			e = th;
		} finally {
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
		// A new set of the collected annotations; empty when nothing matched.
		return new HashSet<EZAnnotation>(anns.values());
	} // end findAnn()

	/**
	 * Empties and then drops the named table on the given connection. createTempTbl also calls it
	 * to remove a leftover table of the same name before creating it again.
	 */
	private void cleanTempTbl(Connection conn, String tblName) throws SQLException {
		Statement cleanTemp = conn.createStatement();
		String delQ = String.format("delete from %s", tblName); //$NON-NLS-1$
		cleanTemp.execute(delQ); // delete content
		// delete table
		cleanTemp.execute("drop table " + tblName);
		cleanTemp.close();
	}

	/**
	 * Creates a one-column temporary table: an integer ID column when isInteger is true, otherwise
	 * a string column of up to 100 characters. SqlServer gets a plain CREATE TABLE; Db2 and Db2Z
	 * get a declared global temporary table whose rows are kept across commits. If the create
	 * fails, the table is taken to exist already: it is cleaned and dropped, then created once
	 * more; if that cleanup itself fails, the original creation error is thrown.
	 */
	private void createTempTbl(String tblName, Connection conn, boolean isInteger) throws SQLException {
		String createTempSql = null;
		switch (this.dbEngine) {
			case SqlServer:
				createTempSql = "create table " + tblName;
				if (isInteger)
					createTempSql += "(ID [int] NOT NULL)";
				else
					createTempSql += "(name [nvarchar] (100) NOT NULL)";
				break;
			case Db2:
				createTempSql = " DECLARE GLOBAL TEMPORARY TABLE " + tblName;
				if (isInteger)
					createTempSql += "(ID INTEGER NOT NULL)";
				else
					createTempSql += "(name VARGRAPHIC(100) NOT NULL) ";
				// WITH REPLACE lets Db2 redeclare a table of the same name already declared in the
				// session; only the Db2 variant carries it.
				createTempSql += " WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ";
				break;
			case Db2Z:
				createTempSql = " DECLARE GLOBAL TEMPORARY TABLE " + tblName;
				if (isInteger)
					createTempSql += "(ID INTEGER NOT NULL)";
				else {
					createTempSql += "(name VARGRAPHIC(100) NOT NULL) ";
					createTempSql += " CCSID UNICODE ";
				}
				createTempSql += " ON COMMIT PRESERVE ROWS NOT LOGGED ";
				break;
			default:
				break;
		}
		if (createTempSql != null) {
			SQLException e = null;
			try {
				conn.createStatement().execute(createTempSql);
			} catch (SQLException ex) {
				L.warn("creating table {}", tblName, ex); //$NON-NLS-1$
				e = ex;
			}
			// Second attempt: the first failure is taken to mean that a table with this name
			// already exists.
			if (e != null) {
				try {
					this.cleanTempTbl(conn, tblName); // first drop existing table (if any)
				} catch (SQLException ex) {
					L.debug("trying to clean table {}", tblName, ex); //$NON-NLS-1$
					throw e; // throw previous exception
				}
				// If this retry fails too, its SQLException propagates straight to the caller.
				conn.createStatement().execute(createTempSql);
				e = null;
			}
		} else
			L.warn("no SQL stmt for creating temp tables");
	} // end createTempTbl

	/**
	 * Fills a one-column table in a single batch: Integer elements are bound with setInt and every
	 * other element is cast to String. An empty collection runs an empty batch and leaves the
	 * table empty.
	 */
	private void populateTmpTable(String tblName, Connection conn, Collection<?> toInsert) throws SQLException {
		String insertTempSql = "insert into AD_TBLNAME VALUES (?)".replace("AD_TBLNAME", tblName);
		PreparedStatement st = conn.prepareStatement(insertTempSql);
		for (Object n : toInsert) {
			if (n instanceof Integer)
				st.setInt(1, (Integer) n);
			else
				st.setString(1, (String) n);
			st.addBatch();
		}
		st.executeBatch();
		st.close();
	}

	/**
	 * Loads the AnnDetail rows of every annotation in anns, then resolves keyword IDs to names
	 * with a second query, reusing one integer temporary table for both ID lists and dropping it
	 * at the end.
	 */
	private void getDetails(Connection conn, Map<Integer, EZAnnotation> anns) throws SQLException {
		String tempTbl = Utils.getTempTableName(this.dbEngine, "det_tmp");
		this.createTempTbl(tempTbl, conn, true);

		this.populateTmpTable(tempTbl, conn, anns.keySet());
		// select a.* is read by position in fillDetails, so it relies on AnnDetail starting with
		// the annID, k and value columns in that order.
		String sql = "select a.* from AnnDetail as a WHERE annID in (select * from AD_FROM ) ".replace("AD_FROM", tempTbl);
		PreparedStatement pSt = conn.prepareStatement(sql);
		L.debug("detailsSQL= {}/n annIds={}", sql, anns.keySet());
		ResultSet details = pSt.executeQuery();
		// fillDetails sets user, description, hyperlinks and dates directly and returns keyword ID
		// to annotations, because keyword names are stored in the Keyword table.
		Map<Integer, Set<EZAnnotation>> toComplete = this.fillDetails(anns, details);
		pSt.close();
		if (toComplete != null && !toComplete.isEmpty()) { // keywords
			// The table is emptied rather than dropped so the annotation IDs can be replaced with
			// the keyword IDs.
			String delQ = String.format("delete from %s", tempTbl); //$NON-NLS-1$
			conn.createStatement().execute(delQ); // delete content
			this.populateTmpTable(tempTbl, conn, toComplete.keySet());
			PreparedStatement st = conn.prepareStatement("SELECT ID, name from Keyword where ID IN (select * from AD_FROM )"
					.replace("AD_FROM", tempTbl));
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				Integer id = rs.getInt(1);
				String key = rs.getString(2);
				Set<EZAnnotation> toFill = toComplete.get(id);
				// Each keyword found is added to every annotation that referenced its ID; each ID
				// read back is one of the keys written into the temporary table.
				for (EZAnnotation a : toFill)
					a.addKeyword(new EZKeyword(id, key));
			}
		}
		this.cleanTempTbl(conn, tempTbl);
	}

	/**
	 * Builds one SELECT of annID over AnnDetail, joined to itself once for the date and once for
	 * the user condition, and appends its values to params at the next free positions. Returns an
	 * empty string when no date is given and the user is null or empty. Example with startDate,
	 * user u and empty params: WHERE c.k='createDate' and c.createdDate >= ? and d.k='user' and
	 * d.value like ? with params {1=start of that day, 2=u}.
	 */
	private String searchOnMetadata(Map<String, Object> criterion, Map<Integer, Object> params) {
		String sql = "";
		// A non-String user value fails this cast with ClassCastException.
		String critUser = (String) criterion.get("user");
		Object startDate = criterion.get("startDate"); // it could be java.util.Date or java.util.Calendar
		Object endDate = criterion.get("endDate");
		if ((startDate != null) || (endDate != null) || (critUser != null && !critUser.isEmpty())) {
			String where = "";
			sql += " SELECT DISTINCT a.annID FROM AnnDetail a ";
			if (startDate != null || endDate != null) {
				sql += " INNER JOIN AnnDetail c ON a.annID=c.annID ";
				// where is still empty at this point, so the date condition always opens the WHERE
				// clause; the check only matters if the conditions are reordered.
				if (!where.isEmpty())
					where += " and ";
				else
					where += " WHERE ";
				where += " c.k='createDate' and c.createdDate ";
				// An end date alone gives createdDate <= end of that day; a start date gives >=
				// start of its day, plus <= end of the end day when both are given.
				if (startDate == null) { // set only end date
					Calendar eDate = this.prepareDate(endDate, false);
					where += " <= ? ";
					params.put(params.size() + 1, new Timestamp(eDate.getTimeInMillis()));
				} else {
					Calendar sDate = this.prepareDate(startDate, true);
					where += " >= ? ";
					params.put(params.size() + 1, new Timestamp(sDate.getTimeInMillis()));
					if (endDate != null) {
						Calendar eDate = this.prepareDate(endDate, false);
						where += " and c.createdDate <= ? ";
						params.put(params.size() + 1, new Timestamp(eDate.getTimeInMillis()));
					}
				}
			}
			if (critUser != null && !critUser.isEmpty()) {
				sql += " INNER JOIN AnnDetail d ON a.annID=d.annID ";
				if (!where.isEmpty())
					where += " and ";
				else
					where += " WHERE ";
				where += " d.k='user' and d.value like ? ";
				// The user value is bound unchanged, so any LIKE wildcards it contains act as
				// wildcards.
				params.put(params.size() + 1, critUser);
			}
			sql += where;
		}
		return sql;
	}

	/**
	 * Widens a date to a whole day: a start date becomes 00:00:00.000 and an end date 23:59:59
	 * with millisecond 999 of the same day, in the default time zone for a Date. Example: any end
	 * time on a day gives 23:59:59.999 that day. A Calendar argument is changed in place; null or
	 * any other type throws RuntimeException.
	 */
	private Calendar prepareDate(Object date, boolean isStart) {
		Calendar c = null;
		if (date instanceof Calendar)
			c = (Calendar) date;
		else if (date instanceof Date) {
			c = Calendar.getInstance();
			c.setTimeInMillis(((Date) date).getTime());
		}
		if (c != null) {
			if (isStart) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			} else {
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				c.set(Calendar.MILLISECOND, 999);
			}
		} else
			throw new RuntimeException("please set a proper date!");
		return c;
	}

	/**
	 * Turns each ResourceCriteria into one SELECT of annID over AnnDetail and joins them with
	 * INTERSECT, so an annotation must match every criteria object. Project, name and type
	 * conditions are ANDed, and the k='resource' filter comes only with a project condition.
	 * Single values become placeholders, while lists are written into the SQL as literals through
	 * getINParams. Returns an empty string when the criteria set is null or empty.
	 */
	@SuppressWarnings("unchecked")
	private String searchOnResources(Connection conn, Set<ResourceCriteria> criterion, Map<Integer, Object> params) throws SQLException {
		String s = null;
		String where = " WHERE ";
		if (criterion != null && !criterion.isEmpty()) {
			// pos is shared by all criteria objects, so the placeholders keep counting across the
			// INTERSECT parts in the order they are written.
			int pos = params.size() + 1;
			String[] projectObj;
			List<Triplet<Integer, String, String>> resTypeObj;
			String resNameObj;
			for (ResourceCriteria obj : criterion) {
				projectObj = (String[]) obj.getValue("project");
				resTypeObj = (List<Triplet<Integer, String, String>>) obj.getValue("resourceType");
				resNameObj = (String) obj.getValue("resourceName");
				if (s != null) // is a previous resource search
					s += " INTERSECT ";
				else
					s = "";
				where = " WHERE ";
				s += " SELECT DISTINCT a.annID FROM AnnDetail a ";
				if (projectObj != null) {
					// Example: project {P1} gives a.project like ? bound to P1; {P1, P2} gives
					// a.project IN ('P1','P2') with no placeholder.
					if (projectObj.length == 1) {
						where += " a.k='resource' and a.project like ? ";
						params.put(pos++, projectObj[0]);
					} else {
						where += " a.k='resource' and a.project IN (";
						where += this.getINParams(Arrays.asList(projectObj), true);
						where += ")";
					}
				}
				if (resNameObj != null) {
					if (projectObj != null)
						where += " and ";
					// A comma marks a list: A,B becomes a.resName in ('A','B') with each part
					// trimmed; a single name is a LIKE pattern prepared by
					// Utils.convertDbLikeValue.
					String[] parts = resNameObj.split(",");
					if (parts.length > 1) { // is more than one resource name (processing IN clause)
						where += " a.resName in (";
						where += this.getINParams(Arrays.asList(parts), true);
						where += ")";
					} else {
						where += " a.resName like ? ";
						resNameObj = Utils.convertDbLikeValue(resNameObj, true);
						params.put(pos++, resNameObj);
					}
				}
				if (resTypeObj != null) {
					if (projectObj != null || resNameObj != null)
						where += " and ";
					// With several types, program entries (third element 5) are matched on their
					// program type from the first element and all others on the resource type.
					// Example: types 3, 5/7 and 5/9 give ( ( a.resType in ('3') ) OR
					// (a.resType='5' and a.progType in (7,9) ) ); with only program entries the
					// group is (  (a.resType='5' and a.progType in (7,9) ) ).
					if (resTypeObj.size() > 1) { // process IN clause
						Set<String> otherTypes = new HashSet<String>();
						Set<String> prgTypes = new HashSet<String>();
						String resType;
						for (Triplet<Integer, String, String> t : resTypeObj) {
							resType = t.getThird();
							if (ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM.equals(resType)) { // program
								if (t.getFirst() != null) // program type exists
									prgTypes.add(t.getFirst().toString());
								else {
									// A program entry without a program type falls back to
									// matching all programs by resource type alone.
									L.warn("resource program without program type?!");
									otherTypes.add(resType);
								}
							} else
								otherTypes.add(resType);
						}
						if (!otherTypes.isEmpty()) {
							where += " ( ( a.resType in (";
							where += this.getINParams(otherTypes, true);
							where += ") )";
							if (!prgTypes.isEmpty())
								where += " OR ";
							else
								where += " )";
						} else
							where += "( ";
						if (!prgTypes.isEmpty()) {
							where += " (a.resType='5' and a.progType in (";
							where += this.getINParams(prgTypes, false);
							where += ") ) )";
						}
					} else { // single resource type = type or type/program type
						// A single type binds the resource type, and the program type when
						// present, as LIKE placeholders; the program type is bound as an Integer
						// object.
						String resType = resTypeObj.get(0).getThird();
						Integer prgType = resTypeObj.get(0).getFirst();
						where += " a.resType like ? ";
						params.put(pos++, resType);
						if (prgType != null) {
							where += " and a.progType like ? ";
							params.put(pos++, prgType);
						}
					}
				}
				s += where;
			}
		}
		return s != null ? s : "";
	} // end searchOnResources

	/**
	 * Joins the values into a comma-separated list for an IN clause, each one trimmed and wrapped
	 * in single quotes when asString is true. Example: [ a , b'c] with asString gives 'a','b''c';
	 * [7, 9] without it gives 7,9. Null or empty input gives an empty string.
	 */
	private String getINParams(Collection<String> values, boolean asString) {
		StringBuffer buff = new StringBuffer();
		if (values != null && !values.isEmpty()) {
			for (String p : values) {
				if (asString)
					buff.append("'");
				buff.append(p.trim().replace("'", "''")); // escape quotes inside SQL literals
				if (asString)
					buff.append("'");
				buff.append(",");
			}
			buff = buff.deleteCharAt(buff.length() - 1); // delete last comma
		}
		return buff.toString();
	}

	/**
	 * Reads AnnDetail rows by column position (annID, k, value) and applies each key to its
	 * annotation, creating the annotation when its ID is not yet in the map. Keys other than the
	 * five handled here, such as resource rows, are ignored. Keyword rows are not resolved here
	 * but collected as keyword ID to the annotations using it, so getDetails can look up the
	 * names.
	 */
	private Map<Integer, Set<EZAnnotation>> fillDetails(Map<Integer, EZAnnotation> anns, ResultSet details)
			throws SQLException {
		Map<Integer, Set<EZAnnotation>> toComplete = new HashMap<Integer, Set<EZAnnotation>>();
		while (details.next()) {
			final Integer annID = details.getInt(1);
			EZAnnotation ann = anns.get(annID);
			if (ann == null) {
				ann = new EZAnnotation();
				ann.setDbId(annID);
				anns.put(annID, ann);
			}
			final String key = details.getString(2);
			final String value = details.getString(3);
			if ("user".equals(key))
				ann.setUser(value);
			else if ("text".equals(key))
				ann.setDescription(value);
			else if ("keyword".equals(key) && value != null) {
				// The stored value must be a decimal keyword ID; any other text throws
				// NumberFormatException.
				Integer kId = Integer.valueOf(value);
				Set<EZAnnotation> tmp = toComplete.get(kId);
				if (tmp == null) {
					tmp = new HashSet<EZAnnotation>();
					toComplete.put(kId, tmp);
				}
				tmp.add(ann);
			} else if ("hyperlink".equals(key))
				ann.addHyperlink(value);
			else if ("createDate".equals(key)) {
				// The date is in the createdDate column, read by name, and becomes a
				// java.sql.Date, a subclass of Date, with the same millisecond value.
				Timestamp sqlDate = details.getTimestamp("createdDate");
				if (sqlDate != null) {
					Date d = new java.sql.Date(sqlDate.getTime());
					ann.setDate(d);
				}
			}
		}
		return toComplete;
	}

	/**
	 * Builds the Hikari pool from the annotation database settings only while datasource is null;
	 * it is synchronized so concurrent callers cannot build two pools. With no database info it
	 * returns leaving datasource null, which callers turn into IllegalStateException. A missing
	 * host, database, user or password raises IllegalArgumentException, and missing trust-store
	 * properties for the certificate-verifying TLS modes raise RuntimeException.
	 */
	private synchronized void configureDataSource() {
		if (this.datasource == null) {
			String sqlServer;
			String sqlPort;
			String instance;
			String protocol;
			Boolean trustServerCertificate;
			String db;
			String user;
			String pass;
			String dbType;
			String schemaName;

			DatabaseInfo dbInfo = AnnotationsDBUtils.getAnnDbInfo();
			if (dbInfo == null) {
				return;
			}
			sqlServer = dbInfo.getHost();
			sqlPort = String.valueOf(dbInfo.getPort());
			instance = (String) dbInfo.getInstance();
			// An empty instance name is treated as absent, so no instanceName is added to the SQL
			// Server URL.
			if (instance != null && instance.isEmpty()) {
				instance = null;
			}
			protocol = dbInfo.getProtocol();
			trustServerCertificate = dbInfo.isTrustServerCertificate();
			db = dbInfo.getDatabase();
			user = dbInfo.getUsername();
			pass = dbInfo.getPassword();
			dbType = dbInfo.getServerType();
			schemaName = dbInfo.getSchema();

			String testString = null;
			String connString = null;

			this.dbEngine = ServerType.findByName(dbType);

			if (this.dbEngine == null) {
				L.warn("unknown database server type: {}; SqlServer it will be used!", dbType);
				this.dbEngine = ServerType.SqlServer;
			}

			String driverClass = null;
			StringBuilder sb = null;
			HikariConfig config = new HikariConfig();
			// Each engine sets the JDBC URL, a validation query and the driver class. An engine
			// value not listed leaves connString null, which fails the check after the switch.
			switch (this.dbEngine) {
				default:
					break;
				case SqlServer:
					sb = new StringBuilder();

					sb.append("jdbc:sqlserver://") //$NON-NLS-1$
							.append(sqlServer) //
							.append(":") //$NON-NLS-1$
							.append(sqlPort) //
							.append(";databaseName=") //$NON-NLS-1$
							.append(db);

					if (instance != null) {
						instance = instance.trim();
						if (instance.length() > 0) {
							sb.append(";instanceName=").append(instance);
						}
					}

					if (protocol != null && !protocol.trim().isEmpty()) {
						protocol = protocol.trim();
						L.debug("Protocol: " + protocol);
						L.debug("trustServerCertificate: " + trustServerCertificate);

						// TLSv1.2 always encrypts and passes the trust flag through; when the
						// certificate is not trusted blindly, the host name is also checked.
						// TLSv1.3 uses strict encryption and never trusts blindly. Any other
						// protocol string adds no encryption options at all.
						if (protocol.equals("TLSv1.2") && trustServerCertificate.booleanValue()) {
							sb.append(";encrypt=true");
							sb.append(";trustServerCertificate=").append(trustServerCertificate);
							sb.append(";sslProtocol=").append(protocol);
						} else if (protocol.equals("TLSv1.2") && !trustServerCertificate.booleanValue()) {
							sb.append(";encrypt=true");
							sb.append(";trustServerCertificate=").append(trustServerCertificate);
							sb.append(";hostNameInCertificate=").append(sqlServer);
							sb.append(";sslProtocol=").append(protocol);
						} else if (protocol.equals("TLSv1.3")) {
							sb.append(";encrypt=strict");
							sb.append(";trustServerCertificate=false");
							sb.append(";hostNameInCertificate=").append(sqlServer);
							sb.append(";sslProtocol=").append(protocol);
						}

						// The verifying modes need a trust store, taken from the standard
						// javax.net.ssl system properties and handed to the driver as data source
						// properties; without them the pool is not built.
						if (protocol.equals("TLSv1.2") && !trustServerCertificate.booleanValue() || protocol.equals("TLSv1.3")) {
							String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
							if (trustStorePath == null || trustStorePath.trim().isEmpty()) {
								throw new RuntimeException(String.valueOf(protocol)
										+ " - property javax.net.ssl.trustStore was not set to a valid path.");
							}
							String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
							if (trustStorePassword == null || trustStorePassword.trim().isEmpty()) {
								throw new RuntimeException(String.valueOf(protocol)
										+ " - property javax.net.ssl.trustStorePassword was not set to a valid password.");
							}

							config.addDataSourceProperty("trustStore", trustStorePath);
							config.addDataSourceProperty("trustStorePassword", trustStorePassword);
						}
					} else {
						// With no protocol configured, encryption still uses TLSv1.2, and a null
						// trust flag counts as false, which adds the host name check.
						final boolean trustCert = Boolean.TRUE.equals(trustServerCertificate);
						L.debug("Protocol: null => encrypt=true;trustServerCertificate=" + trustCert + ";sslProtocol=TLSv1.2");
						sb.append(";encrypt=true");
						sb.append(";trustServerCertificate=").append(trustCert);
						if (!trustCert)
							sb.append(";hostNameInCertificate=").append(sqlServer);
						sb.append(";sslProtocol=TLSv1.2");
					}

					connString = sb.toString();
					L.info("connection string: " + connString);

					testString = "select 1"; //$NON-NLS-1$
					driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
					break;
				case Db2:
					if (schemaName == null) {
						L.warn("Schema not provided, using default schema EZSCH"); //$NON-NLS-1$
						schemaName = "EZSCH"; //$NON-NLS-1$
					}
					sb = new StringBuilder();
					sb.append("jdbc:db2://"); //$NON-NLS-1$
					sb.append(sqlServer);
					sb.append(":"); //$NON-NLS-1$
					sb.append(sqlPort);
					sb.append("/"); //$NON-NLS-1$
					sb.append(db);
					sb.append(":currentPath=").append(schemaName); //$NON-NLS-1$
					sb.append(";currentSchema=").append(schemaName); //$NON-NLS-1$
					sb.append(";currentFunctionPath=").append(schemaName); //$NON-NLS-1$

					// With TLS on, a protocol is required and becomes sslVersion, and the trust
					// store is required as in the SQL Server case.
					if (dbInfo.useTLS()) {
						sb.append(";sslConnection=").append(true);

						if (protocol == null || protocol.trim().isEmpty()) {
							throw new IllegalArgumentException("No protocol.");
						} else {
							sb.append(";sslVersion=").append(protocol);

							String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
							if (trustStorePath == null || trustStorePath.trim().isEmpty()) {
								throw new RuntimeException(String.valueOf(protocol)
										+ " - property javax.net.ssl.trustStore was not set to a valid path.");
							}
							String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
							if (trustStorePassword == null || trustStorePassword.trim().isEmpty()) {
								throw new RuntimeException(String.valueOf(protocol)
										+ " - property javax.net.ssl.trustStorePassword was not set to a valid password.");
							}

							config.addDataSourceProperty("sslTrustStoreLocation", trustStorePath);
							config.addDataSourceProperty("sslTrustStorePassword", trustStorePassword);
						}
					}

					sb.append(";");
					connString = sb.toString();
					testString = "SELECT 1 FROM sysibm.sysdummy1";
					driverClass = "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$
					break;
				case Db2Z:
					// Db2Z puts the instance value in the database position of the URL and uses
					// schemaName as configured, without a default.
					connString = "jdbc:db2://" + sqlServer + ":" + sqlPort + "/" + instance + ":" + "currentPath=" + schemaName + ";" + "currentSchema=" + schemaName + ";" + "currentFunctionPath=" + schemaName + ";";
					testString = "SELECT 1 FROM sysibm.sysdummy1";
					driverClass = "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$
					break;
			}
			// sqlPort comes from String.valueOf and is never null, so the checks that can fail are
			// host, database and URL.
			if (sqlServer == null || sqlPort == null || db == null || connString == null)
				throw new IllegalArgumentException("database connection string is not properly configured: " + connString);
			if (user == null || pass == null)
				throw new IllegalArgumentException("user or pass not specified");

			try {
				// A missing driver class is only logged; configuration continues with the pool
				// setup.
				Class.forName(driverClass);
			} catch (ClassNotFoundException e) {
				L.error("error loading driver class: {}", driverClass, e); //$NON-NLS-1$
			}

			if (testString != null)
				config.setConnectionTestQuery(testString);
			config.setJdbcUrl(connString);
			config.setUsername(user);
			config.setPassword(pass);

			// These prepared-statement caching settings are passed to the JDBC driver as data
			// source properties.
			config.addDataSourceProperty("cachePrepStmts", "true");
			config.addDataSourceProperty("prepStmtCacheSize", "250");
			config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
			config.addDataSourceProperty("useServerPrepStmts", "true");

			// Assigned last, so a failure anywhere above leaves datasource null and the next call
			// repeats the whole configuration.
			this.datasource = new HikariDataSource(config);
		}
	}

	/**
	 * Get all defined keywords.
	 * @return a set of all already saved keywords.
	 * @throws SQLException
	 */
	public Set<EZKeyword> getAllKeywords() throws SQLException {
		return this.getAllKeywords(new NullProgressMonitor());
	}

	/**
	 * Get all defined keywords.
	 * @param monitor progress monitor
	 * @return a set of all already saved keywords.
	 * @throws SQLException
	 */
	public Set<EZKeyword> getAllKeywords(IProgressMonitor monitor) throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);

		final Set<EZKeyword> ret = new HashSet<EZKeyword>();
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management
		PreparedStatement pst = null;
		SQLException e = null;
		try {
			// Columns are read by position: the ID first, then the name.
			pst = conn.prepareStatement("SELECT * from Keyword ORDER by name"); //$NON-NLS-1$
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				Integer kID = rs.getInt(1);
				String name = rs.getString(2);
				ret.add(new EZKeyword(kID, name));
			}
		} catch (SQLException ex) {
			L.debug("error getting all keywords", ex);
			e = ex;
		} finally {
			if (pst != null)
				pst.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
		// Callers get null rather than an empty set when no keyword exists.
		return ret.isEmpty() ? null : ret;
	} // end getAllKeywords()

	/**
	 * Save new keywords or modifications to existing keywords.
	 * @param keysSet keywords to save.
	 * @throws SQLException
	 */
	public void saveKeywords(Set<EZKeyword> keysSet) throws SQLException {
		this.saveKeywords(keysSet, new NullProgressMonitor());
	}

	/**
	 * Save new keywords or modifications to existing keywords.
	 * @param keysSet keywords to save.
	 * @param monitor progress monitor
	 * @throws SQLException
	 */
	public void saveKeywords(Set<EZKeyword> keysSet, IProgressMonitor monitor) throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management

		PreparedStatement insStmt = null;
		PreparedStatement updStmt = null;
		SQLException e = null;
		try {
			boolean hasIns = false;
			boolean hasUpd = false;
			Set<EZKeyword> toRem = new HashSet<EZKeyword>();
			String tempTbl = Utils.getTempTableName(this.dbEngine, "keyTmp");
			this.createTempTbl(tempTbl, conn, false);
			// names of new keywords, used to read back their generated IDs
			String q = "insert into AD_TEMPTBL VALUES (?)".replace("AD_TEMPTBL", tempTbl);
			PreparedStatement pst = conn.prepareStatement(q);
			insStmt = conn.prepareStatement("insert into Keyword(name) values (?)"); //$NON-NLS-1$
			updStmt = conn.prepareStatement("update Keyword set name = ? where id=?"); //$NON-NLS-1$

			// keysSet must be modifiable: new keywords are replaced below by copies that carry
			// their database IDs.
			for (EZKeyword k : keysSet) {
				if (k.getId() == null) { // it is a new one, so the database will set the ID value
					insStmt.setString(1, k.getName());
					insStmt.addBatch();
					hasIns = true;
					pst.setString(1, k.getName());
					pst.addBatch();
					toRem.add(k);
				} else { // existing keyword
					updStmt.setString(1, k.getName());
					updStmt.setInt(2, k.getId());
					updStmt.addBatch();
					hasUpd = true;
				}
			}
			if (hasIns) { // if have new ones get back the IDs assigned to them
				insStmt.executeBatch();
				// The ID-less originals are removed before the saved copies are added, so the set
				// holds the saved versions.
				keysSet.removeAll(toRem); // remove all inserted keywords
				toRem = null; // finished with the adding of keywords
				pst.executeBatch();
				pst.close();
				// The lookup is by name, so rows already in Keyword with one of these names are
				// added to keysSet as well.
				String query = "select * from Keyword where Keyword.name IN (select * from AD_FROM )".replace("AD_FROM", tempTbl);
				pst = conn.prepareStatement(query);
				ResultSet rs = pst.executeQuery();
				while (rs.next()) {
					final Integer id = rs.getInt(1);
					final String k = rs.getString(2);
					keysSet.add(new EZKeyword(id, k));
				}
			}
			pst.close();
			this.cleanTempTbl(conn, tempTbl);
			// Updates run after the inserts in the same transaction, so a failure in either rolls
			// back both.
			if (hasUpd)
				updStmt.executeBatch();
		} catch (SQLException ex) {
			L.debug("error saving keywords", ex);
			e = ex;
		} finally {
			if (insStmt != null)
				insStmt.close();
			if (updStmt != null)
				updStmt.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
	} // end saveKeywords()

	/**
	 * Delete the given keyword.
	 * @param keyword Keyword to delete. 
	 * @param monitor progress monitor
	 */
	public void deleteKeyword(EZKeyword keyword, IProgressMonitor monitor) throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management

		PreparedStatement stmt1 = null;
		PreparedStatement updStmt = null;
		SQLException e = null;
		try {
			// AnnDetail keeps the keyword ID as text, so it is bound as a string here and as an
			// integer in the Keyword delete below; keyword.getId() must be set.
			stmt1 = conn.prepareStatement("select annID from AnnDetail where  k='keyword' and value=?");
			stmt1.setString(1, keyword.getId().toString());
			ResultSet rs = stmt1.executeQuery();
			final boolean hasAnn = rs.next();
			// Deletion is refused while any AnnDetail row still references the keyword, including
			// rows of annotations marked as deleted.
			if (hasAnn) {
				throw new EZDbException("Keyword has annotations associated!", EZDbException.KEYWORD_HAS_ANNOTATIONS);
			}
			updStmt = conn.prepareStatement("delete from Keyword where id=?"); //$NON-NLS-1$
			updStmt.setInt(1, keyword.getId());
			updStmt.executeUpdate();
		} catch (SQLException ex) {
			L.debug("error deleting keyword: {}", keyword, ex);
			e = ex;
		} finally {
			if (stmt1 != null)
				stmt1.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
	} // end deleteKeyword()

	/**
	 * Set the flag 'deleted' of the Annotation item to 1
	 * @param currentAnn annotation to mark as deleted
	 * @param monitor progress monitor
	 */
	public boolean logicalDeleteAnn(EZAnnotation currentAnn, IProgressMonitor monitor) throws SQLException {
		boolean ret = false;
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management

		PreparedStatement st = null;
		SQLException e = null;
		try {
			// Only the flag changes; findAnn and the hasAnn and haveAnnotations queries skip
			// annotations whose deleted is not 0, while details and resources stay in place.
			st = conn.prepareStatement("UPDATE Annotation SET deleted=1 WHERE id=?");
			st.setInt(1, currentAnn.getDbId());
			final int res = st.executeUpdate();
			// True when a row with that ID existed.
			ret = res > 0;
		} catch (SQLException ex) {
			L.debug("error try to mark as deleted annotation with dbID={}", currentAnn.getDbId(), ex);
			e = ex;
		} finally {
			if (st != null)
				st.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
		return ret;
	}

	/**
	 * Delete definitive the given annotation.
	 * @param currentAnn annotation to delete.
	 * @param monitor progress monitor
	 */
	public boolean deleteAnn(EZAnnotation currentAnn, IProgressMonitor monitor) throws SQLException {
		boolean ret = false;
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management

		PreparedStatement st = null;
		SQLException e = null;
		try {
			// This statement targets only the Annotation table; the result is true when a row with
			// that ID existed.
			st = conn.prepareStatement("DELETE from Annotation where id=?");
			st.setInt(1, currentAnn.getDbId());
			final int res = st.executeUpdate();
			ret = res > 0;
		} catch (SQLException ex) {
			L.debug("error deleting annotation with dbID={}", currentAnn.getDbId(), ex);
			e = ex;
		} finally {
			if (st != null)
				st.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
		return ret;
	}

	/**
	 * Checks if the specified resource is associated with annotations. Annotations marked as deleted are not counted.
	 * @param prjName Name of the project where the resource is stored.
	 * @param resTypeId type of the resource
	 * @param dbId unique database ID of the resource
	 * @return true if the resource is associated with existing annotations, otherwise false
	 * @throws SQLException
	 */
	public boolean hasAnn(String prjName, String resTypeId, String dbId)
			throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);

		boolean has = false;
		// With any argument null no query runs and false is returned after a warning.
		if (prjName != null && resTypeId != null && dbId != null) {
			Connection conn = null;
			PreparedStatement st = null;
			SQLException e = null;
			try {
				// The connection keeps its auto-commit mode here, since only a single read runs.
				conn = this.datasource.getConnection(); // get a connection from the pool
				st = conn
						.prepareStatement("SELECT COUNT (annResID) from Resource inner join AnnResource on AnnResource.ID=Resource.annResID inner join Annotation on annotation.id=AnnResource.annID where Annotation.deleted=0 and projectInfo=? and resTypeID=? and dbID=?"); //$NON-NLS-1$
				st.setString(1, prjName);
				// resTypeId and dbId must be decimal integers; otherwise new Integer throws
				// NumberFormatException before the query runs.
				st.setInt(2, new Integer(resTypeId));
				st.setInt(3, new Integer(dbId));
				ResultSet res = st.executeQuery();
				// COUNT yields one row, so has is set once.
				while (res.next())
					has = res.getInt(1) > 0;
			} catch (SQLException ex) {
				L.debug("error founding annotations for prjName={}, resType={}, dbId={}", prjName, resTypeId, dbId, ex); //$NON-NLS-1$
				e = ex;
			} finally {
				if (st != null)
					st.close();
				if (conn != null)
					conn.close(); // return the connection to the pool
			}
			if (e != null)
				throw e;
		} else
			L.warn("input without a project, resourceType or dbId; cannot find annotations");
		return has;
	}

	/**
	 * Checks if the specified resource is associated with annotations. Annotations marked as deleted are not counted.
	 * @param inputType input to check
	 * @return true if the input is associated with existing annotations, otherwise false
	 * @throws SQLException
	 */
	public boolean hasAnn(EZObjectType inputType) throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		boolean has = false;
		// Matches by the resource RID within the input's project, whereas the other overload
		// matches by resource type and database ID.
		String RID = ResourceIdentificator.getRID(inputType);
		if (RID != null) {
			String prjName = null;
			// Without a project segment no query runs and false is returned.
			EZSourceProjectIDSg prjsg = inputType.getEntID().getSegment(EZSourceProjectIDSg.class);
			if (prjsg != null) {
				prjName = prjsg.getProjectName();
				Connection conn = null;
				PreparedStatement st = null;
				SQLException e = null;
				try {
					conn = this.datasource.getConnection(); // get a connection from the pool
					st = conn
							.prepareStatement("SELECT COUNT (AnnResource.ID) from AnnResource inner join Resource on Resource.annResID=AnnResource.ID inner join Annotation on Annotation.id=AnnResource.annID where Annotation.deleted=0 AND AnnResource.RID=? AND Resource.projectInfo=?"); //$NON-NLS-1$
					st.setString(1, RID);
					st.setString(2, prjName);
					ResultSet res = st.executeQuery();
					while (res.next())
						has = res.getInt(1) > 0;
				} catch (SQLException ex) {
					L.debug("error founding annotations for: {}", inputType, ex); //$NON-NLS-1$
					e = ex;
				} finally {
					if (st != null)
						st.close();
					if (conn != null)
						conn.close(); // return the connection to the pool
				}
				if (e != null)
					throw e;
			} else
				L.warn("input without a project segment; cannot find annotations");
		} else
			L.warn("input without RID: {}; cannot find annotations", inputType);
		return has;
	}

	/**
	 * Checks for all inputs if they are associated with annotations. Annotations marked as deleted are not counted.
	 * @param inputs inputs to check
	 * @param monitor progress monitor; can be null
	 * @return set of inputs associated with annotations
	 * @throws SQLException
	 */
	public Set<EZObjectType> haveAnnotations(Set<EZObjectType> inputs, SubMonitor monitor) throws SQLException {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);

		Set<EZObjectType> ret = new HashSet<EZObjectType>();
		Connection conn = this.datasource.getConnection(); // get a connection from the pool
		final boolean ac = conn.getAutoCommit(); // check autocommit
		conn.setAutoCommit(false); // manual transaction management
		PreparedStatement insertSt = null;
		PreparedStatement st = null;
		SQLException e = null;
		try {
			Map<Integer, EZObjectType> tmp = new HashMap<Integer, EZObjectType>();
			Integer resTypeID = null;
			Integer dbid = null;
			int k = 1;
			// Checks all inputs with a single query: each usable input is written to a temporary
			// table under a sequence number k, and each number returned for a match maps back to
			// its input through tmp.
			String tblName = Utils.getTempTableName(this.dbEngine, "tmp");
			String sqlStr = null;
			// The four-column table (sequence number, project, resource type, database ID) has its
			// own DDL here, parallel to createTempTbl.
			switch (this.dbEngine) {
				case SqlServer:
					sqlStr = "create table " + tblName + " (id [int] not null, project [nvarchar] (100) not null, restypeid [int], dbID [int] )";
					break;
				case Db2:
					sqlStr = " DECLARE GLOBAL TEMPORARY TABLE " + tblName +
							" (id integer not null, project vargraphic(100) not null, restypeid integer, dbID integer )";
					sqlStr += " WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ";
					break;
				case Db2Z:
					sqlStr = " DECLARE GLOBAL TEMPORARY TABLE " + tblName +
							" (id integer not null, project vargraphic(100) not null, restypeid integer, dbID integer )";
					sqlStr += " CCSID UNICODE ";
					sqlStr += " ON COMMIT PRESERVE ROWS NOT LOGGED ";
					break;
				default:
					break;
			}
			// Throws Eclipse's AssertionFailedException for an engine type that has no DDL above.
			Assert.isNotNull(sqlStr);
			conn.createStatement().execute(sqlStr);

			insertSt = conn.prepareStatement("insert into AD_TBLNAME values (?, ?, ?, ?)".replace("AD_TBLNAME", tblName));
			for (EZObjectType o : inputs) {
				resTypeID = null;
				dbid = null;
				// Program inputs get resource type 5 with their program ID, job inputs type 22
				// with their job ID, and a program segment wins when both exist. Inputs with
				// neither, or with a null ID, are skipped.
				EZSourceProgramIDSg prgsg = o.getEntID().getSegment(EZSourceProgramIDSg.class);
				if (prgsg != null) {
					resTypeID = Integer.valueOf(ResourceIdentificator.RID_RESOURCE_TYPE_PROGRAM);
					dbid = prgsg.getProgramId();
				} else {
					EZSourceJobIDSg jobSg = o.getEntID().getSegment(EZSourceJobIDSg.class); // job inputs
					if (jobSg != null) {
						resTypeID = Integer.valueOf(ResourceIdentificator.RID_RESOURCE_TYPE_JOB);
						dbid = jobSg.getJobId();
					}
				}
				if (resTypeID != null && dbid != null) {
					EZSourceProjectIDSg prjsg = o.getEntID().getSegment(EZSourceProjectIDSg.class);
					if (prjsg != null) {
						String prjName = prjsg.getProjectName();
						if (prjName != null) {
							// k advances only for inserted inputs. Example: for inputs A, B and C
							// where B has no project segment, A gets 1, C gets 2 and k ends at 3.
							tmp.put(k, o);
							insertSt.setInt(1, k++);
							insertSt.setString(2, prjName);
							insertSt.setInt(3, resTypeID);
							insertSt.setInt(4, dbid);
							insertSt.addBatch();
						}
					} else
						L.warn("input without project segment: {}", o);
				}
			}
			insertSt.executeBatch();
			// k still at 1 means no row was inserted, so the join is skipped and an empty set is
			// returned.
			if (k > 1) { // query only if some inputs were inserted into the temp table
				String q = "SELECT AD_TBLNAME.id from Resource inner join AD_TBLNAME on Resource.projectInfo=AD_TBLNAME.project" +
						" and Resource.resTypeID=AD_TBLNAME.restypeid and Resource.dbID=AD_TBLNAME.dbid" +
						" inner join AnnResource on AnnResource.ID=Resource.annResID" +
						" inner join Annotation on annotation.id=AnnResource.annID where Annotation.deleted=0 group by AD_TBLNAME.id ";
				st = conn.prepareStatement(q.replaceAll("AD_TBLNAME", tblName));
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					Integer id = rs.getInt(1);
					// GROUP BY yields each sequence number once, and removing it from tmp hands
					// back the original input object.
					ret.add(tmp.remove(id));
				}
			}
			// clean up the temp table
			Statement cleanTemp = conn.createStatement();
			String delQ = String.format("delete from %s", tblName); //$NON-NLS-1$
			String dropQ = String.format("drop table %s", tblName);
			cleanTemp.execute(delQ); // delete content
			cleanTemp.execute(dropQ); // delete table
			cleanTemp.close();
			tmp.clear();
		} catch (SQLException ex) {
			L.debug("error finding annotations for many inputs", ex);
			e = ex;
		} finally {
			if (insertSt != null)
				insertSt.close();
			if (st != null)
				st.close();
			if (conn != null)
				try {
					if (e != null) // rollback
						conn.rollback();
					else
						conn.commit();
				} finally {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				}
		}
		if (e != null)
			throw e;
		return ret;
	} // end haveAnnotations()

	/**
	* Close the data source.
	*/
	public void closeDatasource() {
		// The cast holds because configureDataSource only ever assigns a HikariDataSource.
		if (this.datasource != null)
			((HikariDataSource) this.datasource).close();
		else
			L.info("datasource not configured! close is ignored");
	}

	/**
	 * Save a set of annotations to database.
	 * @param annots set of annotations to save
	 * @param projects set of projects where to save resources
	 * @throws Exception 
	 */
	public void saveAnnotations(Set<EZAnnotation> annots, Set<String> projects) throws Exception {
		this.configureDataSource();
		if (this.datasource == null)
			throw new IllegalStateException(NO_ANN_DATABASE_EXCEPTION_MESSAGE);
		// Gathers every RID of the annotations, from getRIDs or, when that is null or empty, from
		// their resources, so the project lookup runs once for all annotations.
		Set<String> rids = new HashSet<String>();
		Set<String> st;
		for (EZAnnotation ann : annots) {
			st = ann.getRIDs();
			if (st == null || st.isEmpty()) {
				st = new HashSet<String>();
				for (AnnResource r : ann.getResources())
					st.add(r.getRID());
			}
			rids.addAll(st);
		}
		// Maps RID to project name to resource data row; when no project holds any of the RIDs,
		// nothing is saved.
		Map<String, Map<String, String[][]>> prjsData = this.checkProjects4Resrs(rids, projects);
		if (!prjsData.isEmpty()) {
			Connection conn = this.datasource.getConnection();
			final boolean ac = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Unlike saveAnn, one connection serves all annotations and each is committed or
			// rolled back on its own, so a failing annotation does not undo those saved before it;
			// its error is logged and not rethrown.
			for (EZAnnotation ann : annots) {
				Exception e = null;
				try {
					final Integer annId = this.saveAnnotation(conn, true, ann);
					this.saveAnnDetails(ann, conn, annId, true);
					Map<String, Integer> ids = this.saveAnnResource(conn, annId, ann);
					Set<String> resRIDs = ids.keySet();
					// For each RID just written to AnnResource, Resource rows are written for every
					// project in which the RID was found, reusing the AnnResource IDs returned by
					// saveAnnResource; a RID that no given project holds is skipped.
					for (String RID : resRIDs) {
						Map<String, String[][]> dbData = prjsData.get(RID);
						if (dbData == null)
							continue;
						for (String prjName : dbData.keySet())
							ResourceIdentificator.saveAnnotResource(annId, ids, conn, prjName, dbData.get(prjName));
					}
				} catch (Exception ex) {
					L.error("error saving one annotation; continue trying to save the others", ex);
					e = ex;
				} finally {
					if (conn != null)
						try {
							if (e != null) // rollback
								conn.rollback();
							else
								conn.commit();
						} finally {
							L.debug("finally of saving annotation {}", ann.getDbId());
						}
				}
			}
			// The auto-commit flag is restored and the connection returned only after the last
			// annotation.
			if (conn != null)
				try {
					conn.setAutoCommit(ac);
					conn.close(); // return the connection to the pool
				} finally {
					L.debug("end of saving annotations");
				}
		} else
			L.info("no resources where found for the given RIDs in the given projects {}", projects);
	} // end saveAnnotations();

	/**
	 * Asks the ResourceFindRunnableService, project by project, which RIDs exist there and indexes
	 * the rows by RID and then by project name. Each RID/project pair keeps a single-row array,
	 * and a later row for the same pair is copied over the earlier one. With no service registered
	 * an empty map is returned, so saveAnnotations saves nothing.
	 */
	private Map<String, Map<String, String[][]>> checkProjects4Resrs(Set<String> RIDs, Set<String> projects) {
		Map<String, Map<String, String[][]>> ret = new HashMap<String, Map<String, String[][]>>();
		ResourceFindRunnableService srv = ServiceUtils.getService(ResourceFindRunnableService.class);
		if (srv != null) {
			Map<String, String[][]> prjData;
			for (String prjName : projects) {
				String[][] dbRes = srv.find(RIDs, prjName); // each row starts with the RID
				if (dbRes != null && dbRes.length > 0) {
					for (int i = 0; i < dbRes.length; i++) {
						String RID = dbRes[i][0];
						prjData = ret.get(RID);
						if (prjData == null) {
							prjData = new HashMap<String, String[][]>();
							ret.put(RID, prjData);
						}
						String[][] prjRow = prjData.get(prjName);
						if (prjRow == null) {
							// The single row is sized from the first row seen for this RID and
							// project.
							prjRow = new String[1][dbRes[i].length];
							prjData.put(prjName, prjRow);
						}
						System.arraycopy(dbRes[i], 0, prjRow[0], 0, dbRes[i].length);
					}
				}
			}
		} else
			L.warn("ResourceFind service not found; cannot continue");
		return ret;
	}

} // end EZAnnotationDbManager
