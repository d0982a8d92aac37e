/*
 * Prepares and runs the SQL for a value table joined to a temporary table on traceID; both table
 * names are passed in. Each hasValue method binds its ids, runs a COUNT query and reports whether
 * the count is positive, while getValues collects the matching values. All statements are prepared
 * once in the constructor and reused on every call, so their parameters are rebound each time.
 * Close releases the statements and the connection.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PSDBStatementSet {
	public PreparedStatement addValueTraceStatement = null;

	public PreparedStatement getValueStatement = null;

	/**
	 * Variants differ in which of transitionID, labelName and classifier1Name they filter on. The
	 * first three join the temporary table and drop rows whose classifier is -1, except where an
	 * exact classifier is bound. TIN and TLIN read the value table alone, and TLCIN runs the same
	 * SQL as TLC.
	 */
	public PreparedStatement hasValueStatementT = null;
	public PreparedStatement hasValueStatementTL = null;
	public PreparedStatement hasValueStatementTLC = null;
	public PreparedStatement hasValueStatementTIN = null;
	public PreparedStatement hasValueStatementTLIN = null;
	public PreparedStatement hasValueStatementTLCIN = null;

	public PreparedStatement getClassifiersStatement = null;
	public PreparedStatement getTransitionsStatement = null;
	public PreparedStatement getTransitionsINStatement = null;
	
	/**
	 * Table names are placed straight into the SQL text, while filter values are bound later as ?
	 * parameters. If a prepare fails, the error is printed and that statement and every later one
	 * stay null, so calls that use them throw NullPointerException.
	 */
	public PSDBStatementSet(Connection con, String tblPSENName, String tblTempName) {
		try {
			// hasValue statement -- T
			this.hasValueStatementT = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " JOIN " + tblTempName
				+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE transitionID=? AND classifier1Name<>-1");

			// hasValue statement -- T-L
			this.hasValueStatementTL = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " JOIN " + tblTempName
				+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE transitionID=? AND labelName=? AND classifier1Name<>-1");

			// hasValue statement -- T-L-C
			this.hasValueStatementTLC = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " JOIN " + tblTempName
					+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?");
			
			// hasValue statement -- T-IN
			this.hasValueStatementTIN = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " WHERE transitionID=?");

			// hasValue statement -- T-L-IN
			this.hasValueStatementTLIN = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " WHERE transitionID=? AND labelName=?");

			// hasValue statement -- T-L-C-IN
			this.hasValueStatementTLCIN = con.prepareStatement("SELECT COUNT(value) As result FROM " + tblPSENName + " JOIN " + tblTempName
					+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?");

			// get value statement	
			this.getValueStatement = con.prepareStatement(
				"SELECT value FROM " + tblPSENName + " JOIN " + tblTempName + " ON " + tblPSENName + ".traceID="
					+ tblTempName + ".traceID WHERE transitionID=? AND labelName=? AND classifier1Name=?");

			// The column list leaves out classifier1Name, so an insert made here writes no
			// classifier.
			this.addValueTraceStatement = con.prepareStatement(
				"INSERT INTO " + tblPSENName + " ( transitionID, labelName, traceID, value ) VALUES (?,?,?,?)");

			// Collects the distinct classifier ids of rows whose trace appears in the temporary
			// table, leaving out -1, the id PerformanceDBKeyStore.regClass gives to "None".
			this.getClassifiersStatement = con.prepareStatement("SELECT DISTINCT classifier1Name FROM " + tblPSENName + " JOIN " + tblTempName
					+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE classifier1Name<>-1");
			// Collects the transitions that have at least one joined row with a classifier other
			// than -1.
			this.getTransitionsStatement = con.prepareStatement("SELECT DISTINCT transitionID FROM " + tblPSENName + " JOIN " + tblTempName
					+ " ON " + tblPSENName + ".traceID=" + tblTempName + ".traceID WHERE classifier1Name<>-1");

			// Unlike getTransitionsStatement, there is no join and no classifier filter: every
			// transition in the value table is returned.
			this.getTransitionsINStatement = con.prepareStatement("SELECT DISTINCT transitionID FROM " + tblPSENName);
			
		} catch (SQLException se) {
			System.out.println(se.getMessage());
			se.printStackTrace();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		
	}
	/**
	 * Closes six of the statements and then the given connection, and does nothing when con is
	 * null. A SQLException from any close stops the remaining ones and is printed.
	 */
	public void Close(Connection con) {
		if (con != null) {
			try {
				this.hasValueStatementT.close();
				this.hasValueStatementTL.close();
				this.hasValueStatementTLC.close();
				this.getValueStatement.close();
				this.getClassifiersStatement.close();
				this.getTransitionsStatement.close();

				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts the rows for the transition that join the temporary table and have a classifier other
	 * than -1. Any SQL error is printed and reported as false.
	 */
	public boolean hasValue(int tid) {
		try {
			this.hasValueStatementT.setInt(1, tid);
			
			ResultSet rs = this.hasValueStatementT.executeQuery();
			// COUNT with no GROUP BY always yields exactly one row, so the result of next() need
			// not be checked.
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Binds the label's lid as the labelName value, so the label must already have a lid from the
	 * label store; a label still at -1 matches only rows stored under -1.
	 */
	public boolean hasValue(int tid, PSENLabel label) {
		
		try {
			this.hasValueStatementTL.setInt(1, tid);
			this.hasValueStatementTL.setInt(2, label.lid);

			ResultSet rs = this.hasValueStatementTL.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The classifier is compared for equality, so passing -1 checks exactly the "None" rows that
	 * the other two overloads exclude.
	 */
	public boolean hasValue(int tid, PSENLabel label, int cid) {
		
		try {
			this.hasValueStatementTLC.setInt(1, tid);
			this.hasValueStatementTLC.setInt(2, label.lid);
			this.hasValueStatementTLC.setInt(3, cid);

			ResultSet rs = this.hasValueStatementTLC.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the value table without the join, so rows whose trace is missing from the temporary
	 * table count too, and so do rows with classifier -1.
	 */
	public boolean hasValue2(int tid) {
		try {
			this.hasValueStatementTIN.setInt(1, tid);
			
			ResultSet rs = this.hasValueStatementTIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Like hasValue2(tid), this reads the value table alone and applies no classifier filter.
	 */
	public boolean hasValue2(int tid, PSENLabel label) {
		
		try {
			this.hasValueStatementTLIN.setInt(1, tid);
			this.hasValueStatementTLIN.setInt(2, label.lid);

			ResultSet rs = this.hasValueStatementTLIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Runs the same joined query with an exact classifier match as hasValue(tid, label, cid), so
	 * both give the same answer for the same arguments.
	 */
	public boolean hasValue2(int tid, PSENLabel label, int cid) {
		
		try {
			this.hasValueStatementTLCIN.setInt(1, tid);
			this.hasValueStatementTLCIN.setInt(2, label.lid);
			this.hasValueStatementTLCIN.setInt(3, cid);

			ResultSet rs = this.hasValueStatementTLCIN.executeQuery();
			rs.next();
			int rowNum = rs.getInt("result");

			return rowNum > 0;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns one value per joined row, in the order the database gives them. A traceID listed
	 * twice in the temporary table therefore repeats its values. An empty vector means either no
	 * match or a printed SQL error.
	 */
	public Vector<Double> getValues(int tid, PSENLabel label, int cid) {
		Vector<Double> lst = new Vector<Double>();

		try {
			this.getValueStatement.setInt(1, tid);
			this.getValueStatement.setInt(2, label.lid);
			this.getValueStatement.setInt(3, cid);
			
			ResultSet rs = this.getValueStatement.executeQuery();
			
			while (rs.next()) {
				lst.add(rs.getDouble("value"));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lst;
	}

}
