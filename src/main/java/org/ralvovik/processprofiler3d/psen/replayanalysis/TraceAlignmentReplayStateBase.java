package org.ralvovik.processprofiler3d.psen.replayanalysis;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;

/**
 * Walks the steps of an alignment along the original trace. Steps that take a log event move to
 * the next event; model moves keep the last one (the first event before any log move).
 */
public class TraceAlignmentReplayStateBase {
	private IReplayResultWrapper rrw;
	private XTrace trace;
	private int step;
	private int eventIdx;

	public TraceAlignmentReplayStateBase(IReplayResultWrapper rrw, XTrace trace) {
		this.rrw = rrw;
		this.trace = trace;
	}

	/**
	 * Restarts the walk at the first step and the first event; call it before each walk.
	 */
	public void Init() {
		step = 0;
		eventIdx = 0;
	}

	/**
	 * Fills trsd with the next step; returns false when that was the last one (or there is none,
	 * which leaves trsd unchanged).
	 */
	public boolean NextStep(TraceReplayStepData trsd) {
		if (step >= rrw.getStepCount())
			return false;
		StepTypes st = rrw.getStepType(step);
		// Model moves (MREAL, MINVI) take no log event; eventIdx never passes the trace size.
		if (st != StepTypes.MREAL && st != StepTypes.MINVI && eventIdx < trace.size())
			eventIdx++;
		// A log move (L) has no node, so trans becomes null.
		Object node = (st == StepTypes.L) ? null : rrw.getNodeInstance(step);
		trsd.type = st;
		trsd.trans = (node instanceof Transition) ? (Transition) node : null;
		// The last event taken, or the first event before any log move; the trace must not be
		// empty.
		trsd.lastEvent = trace.get(Math.max(eventIdx - 1, 0));
		step++;
		// False already on the call that fills the last step.
		return step < rrw.getStepCount();
	}
}
