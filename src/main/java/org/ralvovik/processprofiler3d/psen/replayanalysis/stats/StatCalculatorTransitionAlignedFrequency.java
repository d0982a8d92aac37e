/*
 * Writes how many firings of a transition each validly replayed trace's alignment holds, for every
 * transition at any level of the net. The count is taken once per alignment and then repeated for
 * every valid trace that shares that alignment.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ITraceAlignment;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * How often each transition fires in the alignment of each validly replayed trace.
 */
public class StatCalculatorTransitionAlignedFrequency extends StatCalculator {

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		psnet.addLabel(new PSENLabel("aligned_frequency", "aligned_frequency", PSENLabel.SUM, false));
	}

	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		Rows rows = new Rows();
		for (Transition t : new PetriNetDataSource(pnet).getAllTransitions()) {
			for (ITraceAlignment ta : provider.getTraceAlignments()) {
				// The count includes events clustered from subnets, so a transition that stands
				// for a subnet counts the firings inside it. Example: two firings in an alignment
				// shared by three valid traces give three rows of value 2.
				int n = ta.getTransitionEventsFor(t).size();
				if (n == 0) {
					continue;
				}
				for (TraceReplayAnalyser tra : provider.getValidTraceReplaysFor(ta)) {
					rows.add(t.getLocalID().toString(), psen, tra.getTrace(), n);
				}
			}
		}
		// Rows are grouped by transition id, so write sends one batch per transition.
		rows.write(psen, "aligned_frequency");
	}
}
