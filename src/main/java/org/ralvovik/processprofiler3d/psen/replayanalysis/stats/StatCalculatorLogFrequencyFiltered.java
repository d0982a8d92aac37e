/*
 * Counts each transition's log events per trace, like the plain log frequency, but only over the
 * traces of validly replayed alignments. It does this by handing those traces to
 * StatCalculatorLogFrequency.writeCounts.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * The log frequency counted over the validly replayed traces only.
 */
public class StatCalculatorLogFrequencyFiltered extends StatCalculator {

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		psnet.addLabel(new PSENLabel("log_frequency_filtered", "log_frequency_filtered", PSENLabel.SUM, false));
	}

	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		// Each replay carries its own trace, so traces that share one alignment still yield
		// separate rows.
		Vector<XTrace> traces = new Vector<XTrace>();
		for (TraceReplayAnalyser tra : provider.getValidTraceReplays()) {
			traces.add(tra.getTrace());
		}
		// This label must match the one added in addLabelsToPSEN, because write files every row
		// under it.
		StatCalculatorLogFrequency.writeCounts(pnet, traces, psen, "log_frequency_filtered");
	}
}
