/*
 * Computes, for each source/target pair of transition events that getPairEvents links, the time
 * from the source's complete event to an end event of the target. The end event is chosen by
 * getEndId: the start event here, and the complete event in the sojourn subclass. Every valid
 * replay of every trace alignment contributes one value per pair, keyed by pairId. The values are
 * written to the transition-pair net under the node of the first label. addLabelsToPSEN must run
 * before calculate, because calculate reads myLabels.firstElement(), and Vector throws
 * NoSuchElementException when it is empty.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ITraceAlignment;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * Waiting time per transition pair (WTEN): from the complete event of the source firing to the
 * start event of the target firing that consumed its token.
 */
public class StatCalculatorTransitionPairWaitingTime extends StatCalculator {

	/**
	 * Filled only by addTimeLabels in the order min, mean, med, max, so firstElement() is the
	 * "_min" label of the node.
	 */
	protected Vector<PSENLabel> myLabels = new Vector<PSENLabel>();

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// These labels go on the transition-pair net (wtt), not on psnet, because the rows are
		// keyed by transition pairs.
		addTimeLabels(wtt, "waiting_time");
	}

	/**
	 * min, mean, med, max on one node; rows go under the first.
	 */
	protected void addTimeLabels(IPerformanceStatisticsEnrichedNet wtt, String node) {
		// With node "waiting_time" the names become waiting_time_min, waiting_time_mean,
		// waiting_time_med and waiting_time_max, which are the row labels of the pair CSV export.
		myLabels.add(new PSENLabel(node + "_min", node, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel(node + "_mean", node, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel(node + "_med", node, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel(node + "_max", node, PSENLabel.MAX, true));
		// Registers every label the vector holds, not just the four added by this call.
		for (PSENLabel l : myLabels) {
			wtt.addLabel(l);
		}
	}

	/**
	 * The target firing's start event ends the interval; an id of -1 makes calculate skip the
	 * pair.
	 */
	public int getEndId(TransitionEvent te) {
		return te.getStartId();
	}

	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		HashMap<String, INetDataSource> levels = getLevels(pnet);
		Rows rows = new Rows();
		for (ITraceAlignment ta : provider.getTraceAlignments()) {
			// Pairs depend only on the alignment, so they are built once and reused for each of
			// its valid replays; their ids index into each replay's own timestamps array.
			Vector<TransitionEvent[]> pairs = getPairEvents(levels, ta);
			for (TraceReplayAnalyser tra : provider.getValidTraceReplaysFor(ta)) {
				for (TransitionEvent[] pair : pairs) {
					int sId = pair[0].getCompleteId();
					int eId = getEndId(pair[1]);
					// The ids are checked before indexing, so -1 never reaches the array. For
					// example, a source completing at 10:00 and a target starting at 10:20 adds
					// 1,200,000 ms.
					if (sId > -1 && eId > -1 && tra.timestamps[sId] != null && tra.timestamps[eId] != null) {
						rows.add(pairId(pair), wten, tra.getTrace(), new TimeSpan(tra.timestamps[sId], tra.timestamps[eId]).getMilliseconds());
					}
				}
			}
		}
		// Every collected value is written under the node of the _min label, e.g.
		// "waiting_time_min" here.
		rows.write(wten, myLabels.firstElement().getLabelName());
	}
}
