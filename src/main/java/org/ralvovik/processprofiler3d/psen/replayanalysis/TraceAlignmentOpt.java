package org.ralvovik.processprofiler3d.psen.replayanalysis;

import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension.StandardModel;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowSimulation;

/**
 * For an aligned trace on a net that is not lifecycle-expanded: the lifecycle:transition of event
 * i tells whether step i schedules, assigns, starts or completes a firing, so one firing collects
 * up to four events.
 */
public class TraceAlignmentOpt extends TraceAlignment {

	public TraceAlignmentOpt(TokenFlowSimulation sim, XTrace trace, IReplayResultWrapper rrw) {
		super(sim, trace, rrw);
	}

	@Override
	protected StandardModel getLifecycle(int i) {
		// The trace is taken as matching the steps one for one: event i must exist for every
		// firing step i.
		return XLifecycleExtension.instance().extractStandardTransition(trace.get(i));
	}
}
