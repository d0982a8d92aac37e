/*
 * Copies an XES log into the H2 table tableEvents and aggregates completion counts from it. Calls
 * must come in order: Init creates the table, updatetable inserts one row per event in a single
 * batch, and setFrequency or printquery then run the grouped count. Each method catches
 * SQLException and only prints it. So after a failure, setFrequency still returns the tree as far
 * as it was filled.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.statics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XAttributable;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.datastructure.H2MemoryDatabase;

/**
 * Loads an event log into an H2 table, one row per event, and counts how often each resource
 * completed each activity per cohort (events without a lifecycle count as completions).
 */
public class LogToDatabase
{

	/**
	 * Rows with no activity, resource or cohort are left out. The lifecycle is lower-cased before
	 * the comparison, so "COMPLETE" and "complete" both match the bound value.
	 */
	private static final String FREQUENCY_QUERY = "SELECT activity, resource, cohort, COUNT(*) FROM tableEvents"
			+ " WHERE activity IS NOT NULL AND resource IS NOT NULL AND cohort IS NOT NULL"
			+ " AND (lifecycle IS NULL OR LOWER(lifecycle)=?)"
			+ " GROUP BY activity, resource, cohort ORDER BY activity, resource, cohort";

	private Connection con;
	private XLog mylog;

	public LogToDatabase(H2MemoryDatabase h2db, XLog log)
	{
		con = h2db.getConnection();
		mylog = log;
	}

	/**
	 * A second call on the same database fails because the table already exists; that exception is
	 * only printed.
	 */
	public void Init()
	{
		try
		{
			PreparedStatement stmt = con.prepareStatement("CREATE TABLE tableEvents ( caseNo int, activity varchar, resource varchar,"
					+ " cohort varchar, lifecycle varchar, eventTime timestamp )");
			try
			{
				stmt.executeUpdate();
			}
			finally
			{
				// Closing in finally releases the statement even when executeUpdate throws.
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void updatetable()
	{
		try
		{
			PreparedStatement stmt = con.prepareStatement("INSERT INTO tableEvents VALUES (?, ?, ?, ?, ?, ?)");
			try
			{
				// caseNo is the trace's 0-based position in the log, not any attribute of it;
				// events of the third trace get 2.
				int caseNo = 0;
				for (XTrace trace : mylog)
				{
					// A trace without a "Cohort" attribute stores null, so none of its events are
					// counted by the frequency query.
					String cohort = getText(trace, "Cohort");
					for (XEvent event : trace)
					{
						Date time = XTimeExtension.instance().extractTimestamp(event);
						stmt.setInt(1, caseNo);
						stmt.setString(2, XConceptExtension.instance().extractName(event));
						stmt.setString(3, getText(event, "org:resource"));
						stmt.setString(4, cohort);
						// A null lifecycle is stored as SQL NULL, which the query's "lifecycle IS
						// NULL" branch counts as a completion.
						stmt.setString(5, XLifecycleExtension.instance().extractTransition(event));
						// An event without a timestamp gets a NULL eventTime instead of failing
						// the insert.
						stmt.setTimestamp(6, time == null ? null : new Timestamp(time.getTime()));
						stmt.addBatch();
					}
					caseNo++;
				}
				// All events of all traces are sent in one batch here.
				stmt.executeBatch();
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes one setValue call per (activity, resource, cohort) group and returns the same tree it
	 * was given.
	 */
	public FrequencyTree setFrequency(FrequencyTree tree)
	{
		try
		{
			PreparedStatement stmt = prepareFrequencyQuery();
			try
			{
				// closing the statement closes its result set
				ResultSet rs = stmt.executeQuery();
				// Rows come sorted by activity, resource and cohort, because of the query's ORDER
				// BY.
				while (rs.next())
				{
					tree.setValue(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4));
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return tree;
	}

	/**
	 * Prints the same grouped rows as setFrequency to standard output, joined by " | ".
	 */
	public void printquery()
	{
		try
		{
			PreparedStatement stmt = prepareFrequencyQuery();
			try
			{
				ResultSet rs = stmt.executeQuery();
				while (rs.next())
				{
					System.out.println(rs.getString(1) + " | " + rs.getString(2) + " | " + rs.getString(3) + " | " + rs.getInt(4));
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds the lower-case "complete" to match LOWER(lifecycle); the caller owns the returned
	 * statement and must close it.
	 */
	private PreparedStatement prepareFrequencyQuery() throws SQLException
	{
		PreparedStatement stmt = con.prepareStatement(FREQUENCY_QUERY);
		stmt.setString(1, "complete");
		return stmt;
	}

	/**
	 * Gives the attribute's toString, or null when the element lacks that key.
	 */
	private static String getText(XAttributable element, String key)
	{
		XAttribute attribute = element.getAttributes().get(key);
		return attribute == null ? null : attribute.toString();
	}
}
