/*
 * Computes the waiting time for each transition per replayed trace by asking the TransitionEvent
 * for the span, given the trace. The start and end indices of StatCalculatorTransitionTimes play
 * no part. The base class supplies the traversal of subnets, transitions, alignments and replays,
 * and writes each non-null span in milliseconds as a database batch row keyed by the first label.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionWaitingTime extends StatCalculatorTransitionTimes{
	
	public StatCalculatorTransitionWaitingTime() {
		super("Waiting Time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// waiting_time_min is added first and so becomes the batch key. Calling this method twice
		// appends a second set of four labels.
		myLabelNode = "waiting_time";
		myLabels.add(new PSENLabel("waiting_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("waiting_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("waiting_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("waiting_time_max", myLabelNode, PSENLabel.MAX, true));
		
		for (PSENLabel l : myLabels){
			psnet.addLabel(l);
		}
	}

	@Override
	public TimeSpan getTimeForTransitionEvent(TraceReplayAnalyser tra, TransitionEvent te, int sId, int cId){
		return te.getWaitingTime(tra.getTrace());
	}
}
