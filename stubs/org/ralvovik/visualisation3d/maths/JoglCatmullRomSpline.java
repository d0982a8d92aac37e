// Stand-in for the 3D engine's maths library: uniform Catmull-Rom spline through control points,
// global parameter t in [k, k+1] runs from point k to point k+1.
package org.ralvovik.visualisation3d.maths;

import java.util.Vector;

public class JoglCatmullRomSpline {
	private final Vector<JoglVectord3> pts;

	public JoglCatmullRomSpline(Vector<JoglVectord3> pts) { this.pts = pts; }

	public JoglVectord3 GetPos(double t) {
		int n = pts.size();
		int k = Math.max(0, Math.min((int) Math.floor(t), n - 2));
		double u = t - k;
		JoglVectord3 p0 = pts.get(Math.max(k - 1, 0)), p1 = pts.get(k), p2 = pts.get(k + 1), p3 = pts.get(Math.min(k + 2, n - 1));
		double u2 = u * u, u3 = u2 * u;
		double c0 = -0.5 * u3 + u2 - 0.5 * u, c1 = 1.5 * u3 - 2.5 * u2 + 1, c2 = -1.5 * u3 + 2 * u2 + 0.5 * u, c3 = 0.5 * u3 - 0.5 * u2;
		return new JoglVectord3(
				c0 * p0.getX() + c1 * p1.getX() + c2 * p2.getX() + c3 * p3.getX(),
				c0 * p0.getY() + c1 * p1.getY() + c2 * p2.getY() + c3 * p3.getY(),
				c0 * p0.getZ() + c1 * p1.getZ() + c2 * p2.getZ() + c3 * p3.getZ());
	}
}
