package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;

/**
 * The replays of a log, grouped by the alignment they share.
 */
public class TraceReplayCollection {
	private Vector<TraceReplayAnalyser> replays = new Vector<TraceReplayAnalyser>();
	/**
	 * Insertion order is kept, so alignments come out in the order first added. Keys use the
	 * alignment's equals and hashCode.
	 */
	private LinkedHashMap<ITraceAlignment, Vector<TraceReplayAnalyser>> byAlignment = new LinkedHashMap<ITraceAlignment, Vector<TraceReplayAnalyser>>();

	public void addTraceReplay(TraceReplayAnalyser tra) {
		replays.add(tra);
		if (!byAlignment.containsKey(tra.getTraceAlignment())) {
			byAlignment.put(tra.getTraceAlignment(), new Vector<TraceReplayAnalyser>());
		}
		byAlignment.get(tra.getTraceAlignment()).add(tra);
	}

	public Collection<ITraceAlignment> getTraceAlignments() {
		return byAlignment.keySet();
	}

	public Vector<TraceReplayAnalyser> getValidTraceReplaysFor(ITraceAlignment ta) {
		// ta must be one of getTraceAlignments, or there is no group to filter.
		return getValid(byAlignment.get(ta));
	}

	public Vector<TraceReplayAnalyser> getValidTraceReplays() {
		return getValid(replays);
	}

	private static Vector<TraceReplayAnalyser> getValid(Vector<TraceReplayAnalyser> tras) {
		Vector<TraceReplayAnalyser> valid = new Vector<TraceReplayAnalyser>();
		for (TraceReplayAnalyser tra : tras) {
			if (tra.isValidTrace())
				valid.add(tra);
		}
		return valid;
	}

	/**
	 * Adds to every alignment the events of the subnets of net, clustered into events of the
	 * transitions that stand for them.
	 */
	public void addSubNetEvents(INetDataSource net) {
		for (ITraceAlignment ta : getTraceAlignments()) {
			// Runs once per shared alignment, not once per trace, so events are clustered once for
			// each group.
			ta.addSubnetEvents(net, net.getSubnets());
		}
	}

	/**
	 * The same replays on the net that map expanded from: the view firings of one original firing
	 * (chained through their connector places) become one event, the lifecycle phase of each
	 * coming from its view transition's label suffix; the last view firing of the chain (or a
	 * one-to-one copy) completes it.
	 * Each trace is paired with the trace of the same name in projectedLog.
	 */
	public TraceReplayCollection ProjectBack(PetrinetGraph origNet, PetriNet1toManyMapping map, XLog projectedLog) {
		HashMap<String, PetrinetNode> viewToOrig = new HashMap<String, PetrinetNode>();
		for (PetrinetNode pn : map.getViewValues()) {
			viewToOrig.put(pn.getLocalID().toString(), map.mapToOrig(pn));
		}
		HashMap<String, XTrace> tracesByName = new HashMap<String, XTrace>();
		for (XTrace trace : projectedLog) {
			// Trace names must be unique; a later trace with a name replaces an earlier one. Every
			// replayed trace's name must occur here.
			tracesByName.put(XConceptExtension.instance().extractName(trace), trace);
		}

		TraceReplayCollection trc = new TraceReplayCollection();
		for (ITraceAlignment ta : getTraceAlignments()) {
			// One projected alignment per group, shared by all its traces as in this collection.
			TraceAlignment pta = new TraceAlignment(ta, ProjectEvents(ta.getAllTransitionEvents(), viewToOrig, map));
			for (TraceReplayAnalyser tra : byAlignment.get(ta)) {
				trc.addTraceReplay(new TraceReplayAnalyser(pta, tracesByName.get(XConceptExtension.instance().extractName(tra.getTrace()))));
			}
		}
		return trc;
	}

	private static Vector<TransitionEvent> ProjectEvents(Vector<TransitionEvent> viewEvts, HashMap<String, PetrinetNode> viewToOrig, PetriNet1toManyMapping map) {
		HashMap<TransitionEvent, TransitionEvent> merged = new HashMap<TransitionEvent, TransitionEvent>();
		Vector<TransitionEvent> evts = new Vector<TransitionEvent>();
		for (TransitionEvent ve : viewEvts) {
			Transition ot = (Transition) viewToOrig.get(ve.getTransition().getLocalID().toString());
			// The view transition at index 3 of ot's mapping is the one that completes a firing of
			// ot.
			String lastViewId = map.mapToView(ot).get(3).getLocalID().toString();
			TransitionEvent oe = null;
			// A parent that is another view copy of ot, other than the completing one, continues
			// the same chain, so its original firing is joined. Parents must be projected before
			// ve.
			for (TransitionEvent p : ve.getParents()) {
				String pId = p.getTransition().getLocalID().toString();
				if (viewToOrig.get(pId) == ot && !pId.equals(lastViewId))
					oe = merged.get(p);
			}
			if (oe == null) {
				oe = new TransitionEvent(ot);
				evts.add(oe);
			}
			merged.put(ve, oe);

			String label = ve.getTransition().getLabel();
			// The view firing's completion index becomes the index of the phase it stands for.
			int i = ve.getCompleteId();
			// Labels without these suffixes set no phase; only the completing view transition sets
			// the completion.
			if (label.equals(ot.getLabel() + "+schedule"))
				oe.setScheduleEvent(i);
			else if (label.equals(ot.getLabel() + "+assign"))
				oe.setAssignEvent(i);
			else if (label.equals(ot.getLabel() + "+start"))
				oe.setStartEvent(i);
			if (ve.getTransition().getLocalID().toString().equals(lastViewId)) {
				oe.setCompleteEvent(i);
				if (oe.getStartId() < 0)
					oe.setStartEvent(i);
			}
			for (TransitionEvent p : ve.getParents()) {
				TransitionEvent op = merged.get(p);
				// Parent links inside the chain are dropped, and a parent reached through several
				// view firings is added once.
				if (op != oe && !oe.getParents().contains(op))
					oe.addParent(op);
			}
		}
		return evts;
	}
}
