// Stand-in for the 3D engine's maths library: closest points between two lines p+s*d.
package org.ralvovik.visualisation3d.maths;

public class JoglLine {
	/** Parameter s of the point on line p1+s*d1 closest to line p2+t*d2 (0 for parallel lines). */
	public static double GetClosestPointDist(JoglVectord3 p1, JoglVectord3 d1, JoglVectord3 p2, JoglVectord3 d2) {
		JoglVectord3 r = JoglVectord3.Subtract(p1, p2);
		double a = JoglVectord3.Dot(d1, d1), b = JoglVectord3.Dot(d1, d2), c = JoglVectord3.Dot(d2, d2);
		double d = JoglVectord3.Dot(d1, r), e = JoglVectord3.Dot(d2, r);
		double den = a * c - b * b;
		if (Math.abs(den) < 1e-12)
			return 0;
		return (b * e - c * d) / den;
	}

	public static JoglVectord3 GetClosestPoint(JoglVectord3 p1, JoglVectord3 d1, JoglVectord3 p2, JoglVectord3 d2) {
		return JoglVectord3.Add(p1, JoglVectord3.Multiply(d1, GetClosestPointDist(p1, d1, p2, d2)));
	}
}
