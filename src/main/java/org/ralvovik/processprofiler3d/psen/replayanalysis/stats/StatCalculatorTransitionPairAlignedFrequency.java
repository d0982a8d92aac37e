/*
 * Counts, per alignment, how often a firing took tokens from a parent firing, keyed by the two
 * transition ids joined. It writes each count once for every validly replayed trace of that
 * alignment into wten. Parents are first lifted to the firing's own (sub)net level.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ITraceAlignment;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * How often a token passes from one transition to the next (WTEN), per validly replayed trace.
 */
public class StatCalculatorTransitionPairAlignedFrequency extends StatCalculator {

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		wtt.addLabel(new PSENLabel("aligned_frequency", "aligned_frequency", PSENLabel.SUM, false));
	}

	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		HashMap<String, INetDataSource> levels = getLevels(pnet);
		Rows rows = new Rows();
		for (ITraceAlignment ta : provider.getTraceAlignments()) {
			// Pairs keep their first-seen order. Each parent counts once per firing, so the value
			// is how many firings of the later transition drew on the earlier one. For example, b
			// firing twice, each after an a, gives 2.
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (TransitionEvent[] pair : getPairEvents(levels, ta)) {
				String id = pairId(pair);
				counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
			}
			for (TraceReplayAnalyser tra : provider.getValidTraceReplaysFor(ta)) {
				for (Map.Entry<String, Integer> c : counts.entrySet()) {
					rows.add(c.getKey(), wten, tra.getTrace(), c.getValue());
				}
			}
		}
		// Rows go to wten, under the label that addLabelsToPSEN adds to wtt.
		rows.write(wten, "aligned_frequency");
	}
}
