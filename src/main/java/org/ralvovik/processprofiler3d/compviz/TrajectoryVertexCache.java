package org.ralvovik.processprofiler3d.compviz;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;

/**
 * The vertices of one case's trajectory: the transitions it passed, in order, with the times since
 * the case started (ms), plus its cohort and its start relative to the first case (ms).
 */
public class TrajectoryVertexCache {
	public String cohort;
	public double startTime;
	public Vector<JSOPnTransition> nodes = new Vector<JSOPnTransition>();
	public Vector<Double> timeOffs = new Vector<Double>();

	public double getDuration() {
		// The duration is the offset of the last vertex; a trajectory with no vertices has
		// duration 0.
		return timeOffs.isEmpty() ? 0 : timeOffs.lastElement();
	}
}
