/*
 * Defines an activity's duration as the span from a firing's start event index to its complete
 * event index. It registers minimum, mean, median and maximum labels for it on the transition net.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * Duration of an activity: from its start event to its complete event.
 */
public class StatCalculatorTransitionDuration extends StatCalculatorTransitionTimes {

	public StatCalculatorTransitionDuration() {
		super("Duration");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		myLabelNode = "duration";
		myLabels.add(new PSENLabel("duration_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("duration_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("duration_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("duration_max", myLabelNode, PSENLabel.MAX, true));
		for (PSENLabel l : myLabels) {
			psnet.addLabel(l);
		}
	}

	@Override
	public int getStartId(TransitionEvent te) {
		return te.getStartId();
	}

	@Override
	public int getEndId(TransitionEvent te) {
		return te.getCompleteId();
	}
}
