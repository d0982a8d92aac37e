package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

/**
 * Sojourn time per transition pair (WTEN): from the complete event of the source firing to the
 * complete event of the target firing that consumed its token.
 */
public class StatCalculatorTransitionPairSoujournTime extends StatCalculatorTransitionPairWaitingTime {

	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {
		// The node is spelled soujourn_time; rows are written under soujourn_time_min.
		addTimeLabels(wtt, "soujourn_time");
	}

	@Override
	public int getEndId(TransitionEvent te) {
		// Only the end changes: the target's complete event instead of its start. The start stays
		// at the source's complete event.
		return te.getCompleteId();
	}
}
