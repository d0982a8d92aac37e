/*
 * Measures how long each transition spends between its assign and complete events in replayed
 * traces. It reuses the timestamp lookup, batching and per-transition traversal of
 * StatCalculatorTransitionTimes, and only picks the two event indices. addLabelsToPSEN must run
 * before calculate, because the batch step reads the first label's name.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionServiceTime extends StatCalculatorTransitionTimes{

	public StatCalculatorTransitionServiceTime() {
		super("Service time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// Each call appends four more labels to myLabels; the first one added, service_time_min,
		// stays the name under which samples are stored.
		myLabelNode = "service_time";
		myLabels.add(new PSENLabel("service_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("service_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("service_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("service_time_max", myLabelNode, PSENLabel.MAX, true));
	
		for (PSENLabel l : myLabels){
			psnet.addLabel(l);
		}
	}

	@Override
	public int getStartId(TransitionEvent te){
		// The base getTimeForTransitionEvent uses this as sId. A value of -1 there yields no
		// sample, and -2 would start at the trace start.
		int sId = te.getAssignId();
		return sId;
	}
	
	@Override
	public int getEndId(TransitionEvent te){
		int cId = te.getCompleteId();
		return cId;
	}
}
