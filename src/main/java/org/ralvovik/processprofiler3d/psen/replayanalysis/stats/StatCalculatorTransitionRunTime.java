/*
 * Specialises StatCalculatorTransitionTimes for run time. The start id is fixed at -2 for every
 * event, and the end id is the event's complete id. Its four run_time labels are registered on
 * psnet.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * Run time of an activity: from the start of the trace (-2) to its complete event.
 */
public class StatCalculatorTransitionRunTime extends StatCalculatorTransitionTimes {

	public StatCalculatorTransitionRunTime() {
		// "Run time" is the title handed to the base class.
		super("Run time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// Set before the labels are built, so that each label carries "run_time" as its node.
		myLabelNode = "run_time";
		myLabels.add(new PSENLabel("run_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("run_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("run_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("run_time_max", myLabelNode, PSENLabel.MAX, true));
		for (PSENLabel l : myLabels) {
			psnet.addLabel(l);
		}
	}

	@Override
	public int getStartId(TransitionEvent te) {
		// The argument is ignored; every event gets the same start id.
		return -2;
	}

	@Override
	public int getEndId(TransitionEvent te) {
		// The complete event ends the interval.
		return te.getCompleteId();
	}
}
