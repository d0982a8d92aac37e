/*
 * Stores performance values, one row per transition, label, trace and number, in an H2 database
 * and answers existence, aggregate and listing queries over them. Transition, trace and cohort
 * strings are turned into small integers through keyStore, and labels into their lid through
 * labels, so the rows hold only numbers and readers map them back. One of InitPSEN, InitWTEN or
 * Init must run before any query, because Init creates the tables and prepares the statements.
 * setCohortsForTraces fills the trace-to-cohort table that many queries inner-join against, and
 * update builds the index once loading is done.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.TransitionPair;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;

public class  PerformanceStatisticsDB implements IPerformanceStatisticsEnrichedNet {
	
	/**
	 * Static, so it is shared by every instance; each InitPSEN or InitWTEN call takes the next
	 * number, so two calls give index names traceIdx1 and traceIdx2.
	 */
	private static int tempNum = 1;
	/**
	 * These defaults are used only when Init is called directly, without InitPSEN or InitWTEN
	 * first.
	 */
	private String tblPSENName = "table1";
	/**
	 * Holds one row per trace with its cohort number. InitPSEN and InitWTEN both name it
	 * tableTrace, so both value tables join against the same cohort rows.
	 */
	public String tblTempName = "temp1";
	public String idxName = "traceIdx1";
	private Connection con;
	public PerformanceDBLabelStore labels = new PerformanceDBLabelStore();
	public PerformanceDBKeyStore keyStore = new PerformanceDBKeyStore();
	
	/**
	 * Prepared by Init against the table names current at that moment, and null until Init runs.
	 */
	private PreparedStatement addValueTraceStatement = null;
	private PreparedStatement getValueStatement = null;
	private PreparedStatement hasValueStatementT = null;
	private PreparedStatement hasValueStatementTL = null;
	private PreparedStatement hasValueStatementTLC = null;
	/**
	 * The TIN and TLIN counts read the value table alone, with no cohort join, so traces without a
	 * cohort row also count.
	 */
	private PreparedStatement hasValueStatementTIN = null;
	private PreparedStatement hasValueStatementTLIN = null;
	private PreparedStatement hasValueStatementTLCIN = null;
	private PreparedStatement getClassifiersStatement = null;
	private PreparedStatement getTransitionsStatement = null;
	private PreparedStatement getTransitionsINStatement = null;
	/**
	 * Stays null until InitSummaryTable runs, and every summary-backed method checks for that.
	 */
	private PerformanceSummaryTable tblSummary;
	
	/*
	 * Label handling
	 */
	@Override
	public Collection<PSENLabel> getLabels() {
		return labels.values();
	}
	
	@Override
	public void addLabel(PSENLabel l) {
		labels.addLabel(l);
	}
	
	@Override
	public boolean hasLabel(String labelName) {
		return labels.hasLabel(labelName);
	}
	
	public PSENLabel getLabelById(int labelId) {
		return labels.getLabelById(labelId);
	}
	
	@Override
	public PSENLabel getLabelByName(String labelName) {
		return labels.getLabelByName(labelName);
	}
	
	/*
	 * Database handling methods
	 */
	@Override
	public int getValueCount() {
		// COUNT yields a single row, so the loop keeps that one value; an SQL error is printed and
		// reported as 0.
		try {
		    Statement stmt = con.createStatement();
		    ResultSet rs = stmt.executeQuery("SELECT COUNT(value) AS result FROM " + tblPSENName);
		    int count = 0;
		    while (rs.next()) {
		    	count = rs.getInt("result");
		    }
		    return count;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Only takes the connection; no table exists until one of the Init methods runs.
	 */
	public PerformanceStatisticsDB(H2MemoryDatabase h2db) {
		con = h2db.getConnection();
	}
	
	public Connection getConnection() { return con; }
	
	/**
	 * Switches this instance to the tablePSEN value table and a fresh index name, then creates the
	 * tables.
	 */
	public void InitPSEN() {
		tblPSENName = "tablePSEN";
		tblTempName = "tableTrace";
		idxName = "traceIdx"+tempNum;
		tempNum++;
		Init();
	}
	
	public void InitWTEN() {
		tblPSENName = "tableWTEN";
		tblTempName = "tableTrace";
		idxName = "traceIdx"+tempNum;
		tempNum++;
		Init();
	}
	
	/**
	 * CREATE TABLE for the value table has no IF NOT EXISTS. A second Init on the same name throws
	 * there, and the catch skips the statement preparation that follows.
	 */
	public void Init() {
		try {
		    Statement stmt = con.createStatement();
			stmt.executeUpdate("CREATE TABLE " + tblPSENName + " ( rowID int NOT NULL PRIMARY KEY AUTO_INCREMENT, transitionID SMALLINT, labelName SMALLINT, traceID int, value double )");
			// Registers MEDIAN as an SQL aggregate backed by MedianTest, so it can be named in SQL
			// text such as the query getValue builds.
			stmt.execute("CREATE AGGREGATE IF NOT EXISTS MEDIAN FOR \""+MedianTest.class.getName()+"\"");
			
			stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + tblTempName + " ( traceID int NOT NULL PRIMARY KEY, classifier1Name SMALLINT )");
		    stmt.close();
			// Appended to the T and TL counts, so traces whose cohort number is -1 are left out of
			// them.
			String classFilter = " AND classifier1Name<>-1";
			
			// The inner join drops value rows whose trace has no row in the cohort table.
			hasValueStatementT = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" JOIN "+ tblTempName +" ON "+tblPSENName+".traceID="+tblTempName+".traceID WHERE transitionID=?"+classFilter );
			hasValueStatementTL = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" JOIN "+tblTempName+" ON "+tblPSENName+".traceID="+tblTempName+".traceID WHERE transitionID=? AND labelName=?"+classFilter );
			hasValueStatementTLC = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" JOIN "+tblTempName+" ON "+tblPSENName+".traceID="+tblTempName+".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?" );
			hasValueStatementTIN = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" WHERE transitionID=?" );
			hasValueStatementTLIN = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" WHERE transitionID=? AND labelName=?" );
			hasValueStatementTLCIN = con.prepareStatement( "SELECT COUNT(value) As result FROM "+tblPSENName+" JOIN "+tblTempName+" ON "+tblPSENName+".traceID="+tblTempName+".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?" );
			getValueStatement = con.prepareStatement( "SELECT value FROM "+tblPSENName+" JOIN "+tblTempName+" ON "+tblPSENName+".traceID="+tblTempName+".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?" );
			addValueTraceStatement = con.prepareStatement( "INSERT INTO "+tblPSENName+" ( transitionID, labelName, traceID, value ) VALUES (?,?,?,?)" );
			getClassifiersStatement = con.prepareStatement( "SELECT DISTINCT classifier1Name FROM " + tblPSENName + " JOIN " + tblTempName + " ON " + tblPSENName + ".traceID=" + tblTempName+".traceID WHERE classifier1Name<>-1" );
			getTransitionsStatement = con.prepareStatement( "SELECT DISTINCT transitionID FROM " + tblPSENName + " JOIN " + tblTempName + " ON " + tblPSENName + ".traceID=" + tblTempName+".traceID WHERE classifier1Name<>-1" );
			getTransitionsINStatement = con.prepareStatement( "SELECT DISTINCT transitionID FROM "+tblPSENName );
		} catch( SQLException se ) {
			System.out.println( se.getMessage() );
			se.printStackTrace();
		} catch( Exception e ) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes each prepared statement before the connection that owns it.
	 */
	public void Close() {
		if (con != null) {
			try {
				hasValueStatementT.close();
				hasValueStatementTL.close();
				hasValueStatementTLC.close();
				hasValueStatementTIN.close();
				hasValueStatementTLIN.close();
				hasValueStatementTLCIN.close();
				getValueStatement.close();
				addValueTraceStatement.close();
				getClassifiersStatement.close();
				getTransitionsStatement.close();
				getTransitionsINStatement.close();
				
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * An unknown transition returns false without querying. COUNT always returns exactly one row,
	 * so a single rs.next() is enough.
	 */
	@Override
	public boolean hasValue(String transition) {
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			hasValueStatementT.setInt(1, tid);
		    ResultSet rs = hasValueStatementT.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean hasValue(String transition, String labelName) {
		// The label's numeric lid is what the value rows store in labelName.
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			hasValueStatementTL.setInt(1, tid);
			hasValueStatementTL.setInt(2, label.lid);
		    ResultSet rs = hasValueStatementTL.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean hasValue(String transition, String labelName, String classifierValue) {
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			// classifierValue must already be registered by setCohortsForTraces, because the map
			// result is unboxed to int.
			int cid = keyStore.classToNum.get(classifierValue);
			hasValueStatementTLC.setInt(1, tid);
			hasValueStatementTLC.setInt(2, label.lid);
			hasValueStatementTLC.setInt(3, cid);
		    ResultSet rs = hasValueStatementTLC.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same check as hasValue(transition), but over every value row, including traces without a
	 * cohort.
	 */
	public boolean hasValue2(String transition) {
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			hasValueStatementTIN.setInt(1, tid);
		    ResultSet rs = hasValueStatementTIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Counts by transition and label over the value table alone, with no cohort filter.
	 */
	public boolean hasValue2(String transition, String labelName) {
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			hasValueStatementTLIN.setInt(1, tid);
			hasValueStatementTLIN.setInt(2, label.lid);
		    ResultSet rs = hasValueStatementTLIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Uses the same joined transition, label and cohort count as the three-argument hasValue.
	 */
	public boolean hasValue2(String transition, String labelName, String classifierValue) {
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transition) == false) return false;
			int tid = keyStore.tidToNum.get(transition);
			int cid = keyStore.classToNum.get(classifierValue);
			hasValueStatementTLCIN.setInt(1, tid);
			hasValueStatementTLCIN.setInt(2, label.lid);
			hasValueStatementTLCIN.setInt(3, cid);
		    ResultSet rs = hasValueStatementTLCIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");
			return rowNum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public double getValue(String transition, String labelName, String classifierValue ) {
		PSENLabel label = getLabelByName(labelName);
		try {
		    // The aggregate function comes from the label. Because a function name cannot be a
		    // statement parameter, the query is built as text, and only integer ids are
		    // concatenated into it.
		    String aggOperator = label.getSQLAggOperator();
		    if (aggOperator == "") return 0;
						
			if (keyStore.tidToNum.containsKey(transition) == false) {
				System.out.println("No database ID found for transition (" + transition + ")!");
				return 0;
			}
			int tid = keyStore.tidToNum.get(transition);
			int cid = keyStore.classToNum.get(classifierValue);
			
		    Statement stmt = con.createStatement();
		    // For example, operator AVG with tid 3, lid 2 and cid 1 gives SELECT AVG(value) ...
		    // WHERE transitionID=3 AND labelName=2 AND classifier1Name=1. With no matching rows
		    // the aggregate is SQL NULL, which getDouble returns as 0.0.
		    ResultSet rs = stmt.executeQuery("SELECT " + aggOperator + "(value) AS result FROM " + tblPSENName + " JOIN " + tblTempName + " ON " + tblPSENName+".traceID="+tblTempName+ ".traceID WHERE transitionID=" + tid + " AND labelName=" + label.lid + " AND classifier1Name=" + cid);
			if (rs.next() == false) { stmt.close(); return 0; }
			double result = rs.getDouble("result");
			stmt.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
		
	@Override
	public Vector<Double> getValues(String transition, String labelName, String classifierValue) {
		Vector<Double> lst = new Vector<Double>();
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transition) == true) {
				int tid = keyStore.tidToNum.get(transition);
				int cid = keyStore.classToNum.get(classifierValue);
				getValueStatement.setInt(1, tid);
				getValueStatement.setInt(2, label.lid);
				getValueStatement.setInt(3, cid);
			    ResultSet rs = getValueStatement.executeQuery();
				while (rs.next()) {
					lst.add(rs.getDouble("value"));
				}
			} else {
				System.out.println("No database ID found for transition (" + transition + ")!");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * Delegates to the summary table; before InitSummaryTable it returns an empty map.
	 */
	public HashMap<String, Double> getTransitionLabelValueGroups(String tId, String labelName) {
		if (tblSummary != null) {
			return tblSummary.getTransitionLabelValueGroups(tId, labelName);
		} else {
			return new HashMap<String, Double>();
		}
	}
	public HashMap<String, Double> getTransitionLabelValueGroupsOptT(String tId) {
		if (tblSummary != null) {
			return tblSummary.getTransitionLabelValueGroupsOptT(tId);
		} else {
			return new HashMap<String, Double>();
		}
	}
	/**
	 * Builds the summary table that the group and *Fast methods read; they return empty results
	 * until it has been called.
	 */
	public void InitSummaryTable(String tblName) {
		// The summary is built from the current value and cohort table names, so it needs Init to
		// have run. The key and label stores are shared by reference, not copied.
		tblSummary = new PerformanceSummaryTable(tblName, con);
		tblSummary.Init(tblPSENName, tblTempName);
		tblSummary.keyStore = keyStore;
		tblSummary.labels = labels;
	}
	
	public HashMap<String, Double> getLabelValueGroups(String labelName) {
		if (tblSummary != null) {
			return tblSummary.getLabelValueGroups(labelName);
		} else {
			return new HashMap<String, Double>();
		}
	}
	/**
	 * Appends to the two vectors in step, so vst at index i is the trace name for the value dst at
	 * index i. There is no cohort join, so every trace with a value is included.
	 */
	public void getLabelValueGroups2(String transitionId, String labelName, Vector<String> vst, Vector<Double> dst) {
		PSENLabel label = getLabelByName(labelName);
		try {
			if (keyStore.tidToNum.containsKey(transitionId) == true) {
				int tid = keyStore.tidToNum.get(transitionId);
			
				Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT traceID, value AS result FROM "+ tblPSENName +" WHERE transitionID="+ tid  +" AND labelName="+ label.lid);
					
				while (rs.next()) {
					int traceId = rs.getInt("traceID");
					String traceName = keyStore.numToTrace.get(traceId);
					vst.add(traceName);
					dst.add(rs.getDouble("result"));
				}
				stmt.close();
			} else {
				System.out.println("No database ID found for transition (" + transitionId + ")!");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	
	@Override
	public void addValue(String transition, String labelName, String traceId, double myValue) {
		PSENLabel label;
		label = getLabelByName(labelName);
		try {
			// Registering returns the transition's and the trace's numbers, so new names get ids
			// on first use. Every call inserts a new row, and repeated values are not merged.
			int tid = keyStore.regTransition(transition);
			int trid = keyStore.regTrace(traceId);
			addValueTraceStatement.setInt(1, tid);
			addValueTraceStatement.setInt(2, label.lid);
			addValueTraceStatement.setInt(3, trid);
			addValueTraceStatement.setDouble(4, myValue);
			addValueTraceStatement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns autocommit off, binds transition and label as parameters 1 and 2, and returns the
	 * shared insert statement. The caller sets parameter 3 (a number from regTracePublic) and 4
	 * (the value), calls addBatch, and finishes with commitBatchAdd. A later call rebinds
	 * parameters 1 and 2 only for rows added after it.
	 */
	public PreparedStatement getBatchAddFor(String transition, String labelName) {
		PSENLabel label;
		label = getLabelByName(labelName);
		try {	
			con.setAutoCommit(false);
			int tid = keyStore.regTransition(transition);
			addValueTraceStatement.setInt(1, tid);
			addValueTraceStatement.setInt(2, label.lid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return addValueTraceStatement;
	}

	/**
	 * Runs all queued inserts in one transaction, then restores autocommit for the single-row
	 * addValue path.
	 */
	public void commitBatchAdd() {
		try {
			addValueTraceStatement.executeBatch();
			addValueTraceStatement.clearBatch();	
			con.commit();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives batch callers the trace number they need for parameter 3 of the statement from
	 * getBatchAddFor.
	 */
	public int regTracePublic(String traceId) {
		return keyStore.regTrace(traceId);
	}
	
	/**
	 * First collects the names of traces that have at least one value row. It then keeps the log
	 * traces whose concept:name is among them, in log order.
	 */
	public Vector<XTrace> getValidTraces(XLog log) {
		Vector<XTrace> lst = null;
		HashSet<String> lstStr = new HashSet<String>();
		try {
			Statement stmt4 = con.createStatement();
		    ResultSet rs = stmt4.executeQuery("SELECT DISTINCT traceID FROM "+ tblPSENName);
			while (rs.next()) {
				String trName = keyStore.numToTrace.get(rs.getInt("traceID"));
				lstStr.add(trName);
			}
			stmt4.close();
			lst = new Vector<XTrace>(lstStr.size());
			for (XTrace tr : log) {
				String tName = LPPAction.getAttributeValueLiteral(tr, "concept:name");
				if(lstStr.contains(tName)) {
					lst.add(tr);
				}
			}		    
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// After an SQL error lst is still null, so an empty vector is returned instead.
		if (lst == null) lst = new Vector<XTrace>(lstStr.size());
		// Prints kept over total, e.g. Trace list (40/50) when 40 of 50 log traces have values.
		System.out.println("Trace list ("+lst.size()+"/"+log.size()+")");
		return lst;
	}
	
	@Override
	public void setCohortsForTraces(Iterable<XTrace> log, CohortClassifier cc) {
		try {
			// Cohort numbering starts over, and the cohort table is emptied to match. Numbers from
			// an earlier call therefore do not survive into the new rows.
			keyStore.classToNum.clear();
			keyStore.numToClass.clear();
			Statement stmt4 = con.createStatement();
		    stmt4.executeUpdate("DELETE FROM "+tblTempName);
		    stmt4.close();
			
			PreparedStatement stmt = con.prepareStatement("INSERT INTO " + tblTempName + " ( traceID, classifier1Name ) VALUES (?,?)");
			for (XTrace tr : log) {
				String traceID = LPPAction.getAttributeValueLiteral(tr, "concept:name");
				int trid = keyStore.regTrace(traceID);
				// A cohort id of -1 becomes the name None; any other id indexes the classifier's
				// cohort name list, e.g. id 2 takes the third name.
				int cohortId = cc.mapTrace2Cohort(tr);
				String cohortName = "None";
				if (cohortId != -1) cohortName = cc.getCohortNames().get(cohortId); 
				stmt.setInt(1, trid);
				// Rows are queued and sent together by executeBatch after the loop.
				stmt.setInt(2, keyStore.regClass(cohortName));
				stmt.addBatch();
			}
			stmt.executeBatch();
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void update() {
		createIndex();
	}
	
	public void createIndex() {
		try {
			Statement stmt = con.createStatement();
			// The index name comes from idxName, so creating it twice under the same name fails
			// and is printed.
			stmt.executeUpdate("CREATE INDEX "+idxName+" ON " + tblPSENName + " (transitionID, labelName)");
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the index created by createIndex under the same idxName.
	 */
	public void dropIndex() {
		try {
			Statement stmt = con.createStatement();
			stmt.executeUpdate("DROP INDEX "+idxName);
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public HashSet<String> getClassifierValues() {
		HashSet<String> lst = new HashSet<String>();

		try {			
			ResultSet rs = getClassifiersStatement.executeQuery();
			while (rs.next()) {
				lst.add(keyStore.numToClass.get(rs.getInt("classifier1Name")));
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lst;
	}
	
	public HashSet<String> getClassifierValuesFast() {
		if (tblSummary != null) {
			return tblSummary.getClassifierValuesFast();
		} else {
			return new HashSet<String>();
		}
	}
	
	@Override
	public Set<String> getTransitions() {

		HashSet<String> lst = new HashSet<String>();
		
		try {			
			ResultSet rs = getTransitionsStatement.executeQuery();
			while (rs.next()) {
				lst.add(keyStore.numToTid.get(rs.getInt("transitionID")));
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lst;
	}

	public Set<String> getTransitionsFast() {
		if (tblSummary != null) {
			return tblSummary.getTransitionsFast();
		} else {
			return new HashSet<String>();
		}
	}
	
	@Override
	public Set<String> getTransitionsInclNone() {
		HashSet<String> lst = new HashSet<String>();
		
		try {			
			ResultSet rs = getTransitionsINStatement.executeQuery();
			while (rs.next()) {
				lst.add(keyStore.numToTid.get(rs.getInt("transitionID")));
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lst;
	}
	
	/**
	 * Runs this instance's table name on db2's connection, so both must use the same value table
	 * name. Each row's numbers are turned back into strings through db2's stores, and addValue
	 * re-registers them here, so the numbers can differ between the two.
	 */
	public void MergeDB(PerformanceStatisticsDB db2) {
		try {
			Statement stmt = db2.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM "+tblPSENName);
			while (rs.next()) {
				int labelId = rs.getInt("labelName");
				PSENLabel myLabel = db2.getLabelById(labelId);
				// Rows whose label id db2 does not know are skipped with a message.
				if (myLabel != null) {
					addValue(db2.keyStore.numToTid.get(rs.getInt("transitionID")), myLabel.getLabelName(), db2.keyStore.numToTrace.get(rs.getInt("traceID")), rs.getDouble("value"));
				} else {
					System.out.println("Error! Label not found!");
				}
			}
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean fitsPetrinet(PetrinetGraph pnet) {
		HashSet<String> idx = new HashSet<String>();
		
		PetriNetDataSource pnds = new PetriNetDataSource(pnet);
		for (Transition t : pnds.getAllTransitions()) {
			idx.add(t.getLocalID().toString());
		}
		for (String tId : getTransitionsInclNone()) {
			// 36 characters: a single transition id; otherwise a source/target transition pair
			if (tId.length() == 36) {
				boolean existsInNet = false;
				existsInNet = idx.contains(tId);
				if (!existsInNet) return false;
			} else {
				// A paired key fits only if both its source and its target transition are in the
				// net.
				boolean existsInNetSource = idx.contains(TransitionPair.getSourceId(tId));
				boolean existsInNetTarget = idx.contains(TransitionPair.getTargetId(tId));
				if (!existsInNetSource || !existsInNetTarget) return false;
			}
		}
		return true;
	}
	
}
