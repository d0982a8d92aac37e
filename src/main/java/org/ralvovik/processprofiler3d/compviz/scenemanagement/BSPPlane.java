package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * The plane {p : normal . p = d}; its front side is where normal . p > d.
 */
public class BSPPlane {
	private final JoglVectord3 normal;
	private final double d;

	public BSPPlane(JoglVectord3 normal, double d) {
		this.normal = normal;
		this.d = d;
	}

	/** Signed distance (in units of the normal's length), positive in front. */
	public double Distance(JoglVectord3 p) {
		// The normal need not be unit length, because callers use only the sign. Example: normal
		// (1,0,0) and d = 3 give 2 for a point at x = 5.
		return JoglVectord3.Dot(normal, p) - d;
	}
}
