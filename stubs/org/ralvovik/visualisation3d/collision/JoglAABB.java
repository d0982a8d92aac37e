// Stand-in for the 3D engine's collision library: immutable axis-aligned box with a ray slab test.
package org.ralvovik.visualisation3d.collision;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglAABB {
	private final JoglVectord3 min, max;

	public JoglAABB(JoglVectord3 min, JoglVectord3 max) { this.min = min; this.max = max; }
	public JoglVectord3 getMin() { return min; }
	public JoglVectord3 getMax() { return max; }

	public JoglAABB Translate(JoglVectord3 v) { return new JoglAABB(JoglVectord3.Add(min, v), JoglVectord3.Add(max, v)); }

	public boolean Intersects(JoglRay r) { return GetIntersectionDist(r) != Double.POSITIVE_INFINITY; }

	/** Distance along the ray to the entry point (0 when the origin is inside), +Infinity on a miss. */
	public double GetIntersectionDist(JoglRay r) {
		double tmin = 0, tmax = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			double o = r.getOrigin().getValue(i), d = r.getDir().getValue(i), lo = min.getValue(i), hi = max.getValue(i);
			if (!(lo <= hi))
				return Double.POSITIVE_INFINITY;
			if (d == 0) {
				if (o < lo || o > hi)
					return Double.POSITIVE_INFINITY;
				continue;
			}
			double t1 = (lo - o) / d, t2 = (hi - o) / d;
			tmin = Math.max(tmin, Math.min(t1, t2));
			tmax = Math.min(tmax, Math.max(t1, t2));
			if (tmin > tmax)
				return Double.POSITIVE_INFINITY;
		}
		return tmin;
	}
}
