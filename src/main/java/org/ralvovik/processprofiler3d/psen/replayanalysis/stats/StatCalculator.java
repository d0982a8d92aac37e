package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ITraceAlignment;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * One statistic of the enriched nets. PSENProvider calls addLabelsToPSEN on every calculator
 * first, then calculate, in list order.
 */
public abstract class StatCalculator {

	public abstract void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt);

	public abstract void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten);

	/**
	 * Rows per transition (or pair) id: {trace number, value}, in insertion order.
	 */
	protected static class Rows extends LinkedHashMap<String, Vector<double[]>> {
		/**
		 * The trace number comes from db, so add rows through the same net they are later written
		 * to. A new id starts with an empty list.
		 */
		public void add(String id, IPerformanceStatisticsEnrichedNet db, XTrace trace, double v) {
			int trid = ((PerformanceStatisticsDB) db).regTracePublic(LPPAction.getAttributeValueLiteral(trace, "concept:name"));
			if (!containsKey(id)) {
				put(id, new Vector<double[]>());
			}
			get(id).add(new double[] { trid, v });
		}

		/**
		 * One batch per id, every row under the given (first) label of its node.
		 */
		public void write(IPerformanceStatisticsEnrichedNet db, String label) {
			PerformanceStatisticsDB pdb = (PerformanceStatisticsDB) db;
			try {
				for (Map.Entry<String, Vector<double[]>> e : entrySet()) {
					// getBatchAddFor takes the id and the label. Each row then sets only parameter
					// 3 (the trace number, cast back to int) and parameter 4 (the value).
					PreparedStatement ps = pdb.getBatchAddFor(e.getKey(), label);
					for (double[] r : e.getValue()) {
						ps.setInt(3, (int) r[0]);
						ps.setDouble(4, r[1]);
						ps.addBatch();
					}
					// There is one commit per id, so all rows of an id go to the database as one
					// batch.
					pdb.commitBatchAdd();
				}
			} catch (SQLException ex) {
				// An SQL error ends the loop. Ids committed before it stay written; the rest are
				// not.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Every firing with each of its parents, the parent lifted through levelUp to the firing's own
	 * level of the net, so both ends are transitions of one (sub)net: {parent, firing}.
	 */
	protected static Vector<TransitionEvent[]> getPairEvents(HashMap<String, INetDataSource> levels, ITraceAlignment ta) {
		Vector<TransitionEvent[]> pairs = new Vector<TransitionEvent[]>();
		for (TransitionEvent te : ta.getAllTransitionEvents()) {
			// Firings whose transition is in no indexed level give no pairs.
			INetDataSource level = levels.get(id(te));
			if (level == null) {
				continue;
			}
			Vector<TransitionEvent> parents = new Vector<TransitionEvent>();
			for (TransitionEvent p : te.getParents()) {
				// Lifts the parent through levelUp until its transition lies in the same (sub)net
				// object as te's; the test compares references. A parent with no such ancestor is
				// dropped.
				while (p != null && levels.get(id(p)) != level) {
					p = p.levelUp;
				}
				// Several parents can lift to the same ancestor; that ancestor still gives only
				// one pair with te.
				if (p != null && !parents.contains(p)) {
					parents.add(p);
					pairs.add(new TransitionEvent[] { p, te });
				}
			}
		}
		return pairs;
	}

	/**
	 * Source id, then target id, joined with no separator; for example, ids 4 and 7 give "47".
	 */
	protected static String pairId(TransitionEvent[] pair) {
		return id(pair[0]) + id(pair[1]);
	}

	private static String id(TransitionEvent te) {
		return te.getTransition().getLocalID().toString();
	}

	/**
	 * The (sub)net of each transition, by local ID.
	 */
	protected static HashMap<String, INetDataSource> getLevels(PetrinetGraph pnet) {
		HashMap<String, INetDataSource> levels = new HashMap<String, INetDataSource>();
		// Starts at the root net and walks every subnet depth first. A local id found at two
		// levels maps to the level indexed last.
		addLevels(new PetriNetDataSource(pnet), levels);
		return levels;
	}

	private static void addLevels(INetDataSource source, HashMap<String, INetDataSource> levels) {
		for (Transition t : source.getTransitions()) {
			levels.put(t.getLocalID().toString(), source);
		}
		for (SubNetDataSource esn : source.getSubnets()) {
			addLevels(esn, levels);
		}
	}
}
