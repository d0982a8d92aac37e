/*
 * Records the sync time of each transition for every replayed trace, letting TransitionEvent
 * compute the span from the trace instead of using the base class's timestamp indices. Labels must
 * be registered before calculate, since StatCalculatorTransitionTimes stores every sample under
 * the first label's name.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionSyncTime extends StatCalculatorTransitionTimes{

	public StatCalculatorTransitionSyncTime() {
		super("Sync Time");
	}

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// Repeated calls append duplicate labels, leaving sync_time_min first.
		myLabelNode = "sync_time";
		myLabels.add(new PSENLabel("sync_time_min", myLabelNode, PSENLabel.MIN, true));
		myLabels.add(new PSENLabel("sync_time_mean", myLabelNode, PSENLabel.MEAN, true));
		myLabels.add(new PSENLabel("sync_time_med", myLabelNode, PSENLabel.MEDIAN, true));
		myLabels.add(new PSENLabel("sync_time_max", myLabelNode, PSENLabel.MAX, true));

		for (PSENLabel l : myLabels){
			psnet.addLabel(l);
		}
	}

	@Override
	public TimeSpan getTimeForTransitionEvent(TraceReplayAnalyser tra, TransitionEvent te, int sId, int cId){
		return te.getSyncTime(tra.getTrace());
	}
}
