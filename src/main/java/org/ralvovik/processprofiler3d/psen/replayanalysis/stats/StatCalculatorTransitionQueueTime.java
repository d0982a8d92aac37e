/*
 * Specialises the StatCalculatorTransitionTimes base to measure, per transition, the interval from
 * an event's schedule id to its assign id. It does this by overriding the two id hooks and
 * defining its own labels. Unlike the pair calculators, the labels are attached to psnet.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * Queue time of an activity: from its schedule event to its assign event.
 */
public class StatCalculatorTransitionQueueTime extends StatCalculatorTransitionTimes {

	public StatCalculatorTransitionQueueTime() {
		// "Queue time" is the title handed to the base class.
		super("Queue time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// myLabelNode must be set before the labels are built, because each label uses it as its
		// node.
		myLabelNode = "queue_time";
		myLabels.add(new PSENLabel("queue_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("queue_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("queue_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("queue_time_max", myLabelNode, PSENLabel.MAX, true));
		// Every label in myLabels, including any added earlier, is registered on psnet.
		for (PSENLabel l : myLabels) {
			psnet.addLabel(l);
		}
	}

	@Override
	public int getStartId(TransitionEvent te) {
		// The schedule event starts the interval, and the assign event at getEndId ends it.
		return te.getScheduleId();
	}

	@Override
	public int getEndId(TransitionEvent te) {
		return te.getAssignId();
	}
}
