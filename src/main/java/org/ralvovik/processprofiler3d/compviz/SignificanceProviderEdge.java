package org.ralvovik.processprofiler3d.compviz;

import java.util.HashSet;

import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

/**
 * The same test as for transitions, over the transition pairs of the waiting-time net; the map is
 * keyed by pair id (a magnet line's parent ref).
 */
public class SignificanceProviderEdge extends SignificanceProviderTransition {

	public SignificanceProviderEdge(PetriNetDataSource pnet, IPerformanceStatisticsEnrichedNet pwait) {
		super(pnet, pwait);
	}

	@Override
	protected boolean isInNet(String id, HashSet<String> netIds) {
		// A pair counts only if both its transitions are in the shown net; the id is split at the
		// fixed 36-character boundary.
		return netIds.contains(TransitionPair.getSourceId(id)) && netIds.contains(TransitionPair.getTargetId(id));
	}
}
