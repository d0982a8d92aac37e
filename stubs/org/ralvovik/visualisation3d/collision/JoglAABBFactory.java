// Stand-in for the 3D engine's collision library: accumulates points into an enclosing box.
package org.ralvovik.visualisation3d.collision;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglAABBFactory {
	private JoglVectord3 min, max;

	public void addPoint(JoglVectord3 p) {
		if (min == null) {
			min = max = p;
			return;
		}
		min = new JoglVectord3(Math.min(min.getX(), p.getX()), Math.min(min.getY(), p.getY()), Math.min(min.getZ(), p.getZ()));
		max = new JoglVectord3(Math.max(max.getX(), p.getX()), Math.max(max.getY(), p.getY()), Math.max(max.getZ(), p.getZ()));
	}

	public JoglAABB produce() throws CannotCreateBoundingBoxException {
		if (min == null)
			throw new CannotCreateBoundingBoxException("no points added");
		return new JoglAABB(min, max);
	}
}
