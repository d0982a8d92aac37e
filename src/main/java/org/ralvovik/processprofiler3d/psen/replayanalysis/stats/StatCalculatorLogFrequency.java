package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * How often each activity occurs in the log, per trace. Runs first: it registers every trace of
 * the log, in log order, in both nets, so both number the traces alike.
 */
public class StatCalculatorLogFrequency extends StatCalculator {

	private XLog log;

	public StatCalculatorLogFrequency(XLog log) {
		this.log = log;
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		psnet.addLabel(new PSENLabel("log_frequency", "log_frequency", PSENLabel.SUM, false));
	}

	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		// Every trace is registered in both nets before any row is added, so psen and wten number
		// the traces alike. This must happen before the other calculators add rows.
		for (XTrace tr : log) {
			String name = LPPAction.getAttributeValueLiteral(tr, "concept:name");
			((PerformanceStatisticsDB) psen).regTracePublic(name);
			((PerformanceStatisticsDB) wten).regTracePublic(name);
		}
		// Counts over the whole log, including traces that did not replay validly.
		writeCounts(pnet, log, psen, "log_frequency");
	}

	/**
	 * Writes, per transition at any level and trace, its number of log events when not zero.
	 */
	static void writeCounts(PetrinetGraph pnet, Iterable<XTrace> traces, IPerformanceStatisticsEnrichedNet psen, String label) {
		// A zero count writes no row, so the trace is absent rather than stored as 0.
		Rows rows = new Rows();
		for (Transition t : new PetriNetDataSource(pnet).getAllTransitions()) {
			for (XTrace tr : traces) {
				int n = count(tr, t);
				if (n > 0) {
					rows.add(t.getLocalID().toString(), psen, tr, n);
				}
			}
		}
		rows.write(psen, label);
	}

	/**
	 * Events of the transition's activity: aligned to it (node id), or named as it when the event
	 * has no node id; model moves do not count, and with lifecycle data only complete events.
	 */
	static int count(XTrace trace, Transition t) {
		int n = 0;
		for (XEvent e : trace) {
			// The step type is read only when the attribute exists. A null st means no alignment
			// data, and such an event is counted.
			StepTypes st = LPPAction.getAttributeValueLiteral(e, AlignedLog.ATT_NAME_STEP_TYPE) == null ? null : AlignedLog.getStepType(e);
			String node = AlignedLog.getLocalNodeId(e);
			String lc = LPPAction.getAttributeValueLiteral(e, "lifecycle:transition");
			// A node id, when present, decides alone. Without one the transition label must equal
			// the event's concept:name.
			boolean same = node != null ? node.equals(t.getLocalID().toString()) : t.getLabel().equals(LPPAction.getAttributeValueLiteral(e, "concept:name"));
			// Model moves (MREAL, MINVI) are not in the log. The lifecycle test ignores case, so a
			// start and complete pair counts once.
			if (same && st != StepTypes.MREAL && st != StepTypes.MINVI && (lc == null || lc.equalsIgnoreCase("complete"))) {
				n++;
			}
		}
		return n;
	}
}
