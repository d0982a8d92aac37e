/*
 * Holds one aggregate row per transition, label and cohort in the database behind the connection.
 * Init rebuilds the table. The getters then query it and turn the integer ids back into names
 * through keyStore. The caller must set keyStore and labels before calling any getter. On an SQL
 * error, the getters print the error and return whatever they had collected.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The aggregates of a statistics table per transition, label node and cohort, in one table built
 * by Init. Every aggregate is a column named "a" + the label's SQL operator, so each label reads
 * the column of its own aggregation.
 */
public class PerformanceSummaryTable {

	private String tblName;
	private Connection con;
	/**
	 * Maps transition ids and cohort names to the integers stored in the table, and back.
	 */
	public PerformanceDBKeyStore keyStore;
	public PerformanceDBLabelStore labels;

	public PerformanceSummaryTable(String tblName, Connection con) {
		this.tblName = tblName;
		this.con = con;
	}

	/**
	 * Rebuilds the table from the value table and the trace table; traces of no cohort (-1) are
	 * left out.
	 */
	public void Init(String tblPSENName, String tblTempName) {
		try {
			Statement stmt = con.createStatement();
			stmt.executeUpdate("DROP TABLE IF EXISTS " + tblName);
			// Each group is one transition, label and cohort. The aggregates are named aMIN, aAVG,
			// aMAX, aCOUNT, aSUM and aMEDIAN, so value() can find them by the label's operator.
			stmt.executeUpdate("CREATE TABLE " + tblName + " AS SELECT transitionID, labelName, classifier1Name, MIN(value) AS aMIN, AVG(value) AS aAVG, MAX(value) AS aMAX, COUNT(value) AS aCOUNT, SUM(value) AS aSUM, MEDIAN(value) AS aMEDIAN FROM "
					+ tblPSENName + " JOIN " + tblTempName + " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE classifier1Name<>-1 GROUP BY transitionID, labelName, classifier1Name");
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private ResultSet query(String where, int arg) throws SQLException {
		// The column name is joined into the text, and only the value is bound as a parameter.
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tblName + " WHERE " + where + "=?");
		ps.setInt(1, arg);
		return ps.executeQuery();
	}

	private double value(ResultSet rs, PSENLabel l) throws SQLException {
		// An operator of "AVG" reads column aAVG. An operator that is not among the six aggregates
		// names no column.
		return rs.getDouble("a" + l.getSQLAggOperator());
	}

	/**
	 * Key: classifier name.
	 */
	public HashMap<String, Double> getTransitionLabelValueGroups(String tId, String label) {
		HashMap<String, Double> hm = new HashMap<String, Double>();
		PSENLabel l = labels.getLabelByName(label);
		// An unknown transition returns an empty map without querying.
		if (!keyStore.tidToNum.containsKey(tId)) return hm;
		try {
			ResultSet rs = query("transitionID", keyStore.tidToNum.get(tId));
			while (rs.next()) {
				// The query returns every label of the transition, so rows of other labels are
				// dropped here.
				if (rs.getInt("labelName") == l.lid) {
					hm.put(keyStore.numToClass.get(rs.getInt("classifier1Name")), value(rs, l));
				}
			}
			// Closing the statement also closes its result set.
			rs.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hm;
	}

	/**
	 * Key: classifier + "x" + tId + "x" + label, for every label.
	 */
	public HashMap<String, Double> getTransitionLabelValueGroupsOptT(String tId) {
		// Reads every label of the transition in one query instead of one call per label.
		HashMap<String, Double> hm = new HashMap<String, Double>();
		if (!keyStore.tidToNum.containsKey(tId)) return hm;
		try {
			ResultSet rs = query("transitionID", keyStore.tidToNum.get(tId));
			while (rs.next()) {
				String cls = keyStore.numToClass.get(rs.getInt("classifier1Name"));
				for (PSENLabel l : labels.values()) {
					if (rs.getInt("labelName") == l.lid) {
						// Cohort "Fast", transition "t1" and label "Duration" give the key
						// "FastxT1xDuration".
						hm.put(cls + "x" + tId + "x" + l.getLabelName(), value(rs, l));
					}
				}
			}
			rs.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hm;
	}

	/**
	 * Key: transition id + "-" + classifier.
	 */
	public HashMap<String, Double> getLabelValueGroups(String label) {
		HashMap<String, Double> hm = new HashMap<String, Double>();
		PSENLabel l = labels.getLabelByName(label);
		try {
			ResultSet rs = query("labelName", l.lid);
			while (rs.next()) {
				// Transition "t1" and cohort "Fast" give the key "t1-Fast".
				hm.put(keyStore.numToTid.get(rs.getInt("transitionID")) + "-" + keyStore.numToClass.get(rs.getInt("classifier1Name")), value(rs, l));
			}
			rs.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hm;
	}

	public HashSet<String> getClassifierValuesFast() {
		HashSet<String> s = new HashSet<String>();
		try {
			// Lists the cohorts present in the table. Cohort -1 is never among them, because Init
			// filters it out.
			ResultSet rs = con.createStatement().executeQuery("SELECT DISTINCT classifier1Name FROM " + tblName);
			while (rs.next()) {
				s.add(keyStore.numToClass.get(rs.getInt(1)));
			}
			rs.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	public Set<String> getTransitionsFast() {
		HashSet<String> s = new HashSet<String>();
		try {
			// Lists only the transitions that have at least one aggregated row.
			ResultSet rs = con.createStatement().executeQuery("SELECT DISTINCT transitionID FROM " + tblName);
			while (rs.next()) {
				s.add(keyStore.numToTid.get(rs.getInt(1)));
			}
			rs.getStatement().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}
}
