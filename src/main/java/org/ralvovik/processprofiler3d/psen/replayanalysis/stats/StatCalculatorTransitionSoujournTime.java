/*
 * Collects per-transition soujourn times from replayed traces into the statistics net.
 * StatCalculatorTransitionTimes supplies the walk over subnets, transitions, alignments and
 * replays, and the database batch. Unlike the assign- or schedule-based calculators, this class
 * ignores the start and end indices and asks the transition event itself for the span, given the
 * replayed trace.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionSoujournTime  extends StatCalculatorTransitionTimes{

	public StatCalculatorTransitionSoujournTime() {
		super("Soujourn time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// The node name groups the four statistics. The min label must come first because its name
		// keys the stored samples.
		myLabelNode = "soujourn_time";
		myLabels.add(new PSENLabel("soujourn_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("soujourn_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("soujourn_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("soujourn_time_max", myLabelNode, PSENLabel.MAX, true));	
		for (PSENLabel l : myLabels){
			psnet.addLabel(l);
		}
	}

	@Override
	public TimeSpan getTimeForTransitionEvent(TraceReplayAnalyser tra, TransitionEvent te, int sId, int cId){
		return te.getSoujournTime(tra.getTrace());
	}
}
