package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.ITokenLane;

/**
 * A token of the replayed marking: it rests on its place, or travels along a token lane from
 * startTime to endTime (timeScale = endTime - startTime) while a transition fires.
 */
public class TokenCube extends JSOCube {
	public JSOPnPlace place;
	public double timeScale = 1.0, startTime = 0.0, endTime = 1.0, factor = 0.0;
	private int tokenCohort;
	private ITokenLane lane;

	public void setTokenCohort(int cohort) {
		tokenCohort = cohort;
	}

	public void setTokenLane(ITokenLane lane) {
		this.lane = lane;
	}

	public ITokenLane getTokenLane() {
		return lane;
	}

	/** Moves the token to its share of the way along its lane at this time (0 before, 1 after). */
	public void Tick(double time) {
		// For example, with start 2, scale 4 and time 3, the factor is 0.25. timeScale must not be
		// 0, since 0/0 gives NaN and passes the clamp. endTime is not read here.
		factor = Math.max(0.0, Math.min(1.0, (time - startTime) / timeScale));
		if (lane != null)
			setPosition(lane.getPosition(factor));
	}
}
