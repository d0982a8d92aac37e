/*
 * Measures each transition's throughput time as the span from its schedule event to its complete
 * event in every replayed trace. Only the two index choices differ from
 * StatCalculatorTransitionTimes, whose getTimeForTransitionEvent turns them into timestamps and
 * whose batch loop stores the result in milliseconds.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionThroughputTime extends StatCalculatorTransitionTimes {

	public StatCalculatorTransitionThroughputTime() {
		super("Throughput time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// All four labels share this node. The min label, added first, names the stored samples.
		myLabelNode = "throughput_time";
		myLabels.add(new PSENLabel("throughput_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("throughput_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("throughput_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("throughput_time_max", myLabelNode, PSENLabel.MAX, true));	
		for (PSENLabel l : myLabels){
			psnet.addLabel(l);
		}
	}

	@Override
	public int getStartId(TransitionEvent te){
		// Example: schedule index 2 and complete index 5 give a span from timestamps[2] to
		// timestamps[5]. A value of -2 would start at the trace start, and -1 drops the sample.
		int sId = te.getScheduleId();
		return sId;
	}
	
	@Override
	public int getEndId(TransitionEvent te){
		int cId = te.getCompleteId();
		return cId;
	}
	
}
