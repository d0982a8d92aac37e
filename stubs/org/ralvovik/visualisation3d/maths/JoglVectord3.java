// Stand-in for the 3D engine's maths library: immutable 3-D double vector (also used as RGB colour).
package org.ralvovik.visualisation3d.maths;

public class JoglVectord3 {
	public static final JoglVectord3 ZERO = new JoglVectord3(0, 0, 0);
	private final double x, y, z;

	public JoglVectord3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public double getValue(int i) { return i == 0 ? x : i == 1 ? y : z; }
	public double getMagnitude() { return Math.sqrt(x * x + y * y + z * z); }

	public static JoglVectord3 Add(JoglVectord3 a, JoglVectord3 b) { return new JoglVectord3(a.x + b.x, a.y + b.y, a.z + b.z); }
	public static JoglVectord3 Subtract(JoglVectord3 a, JoglVectord3 b) { return new JoglVectord3(a.x - b.x, a.y - b.y, a.z - b.z); }
	public static JoglVectord3 Multiply(JoglVectord3 a, double s) { return new JoglVectord3(a.x * s, a.y * s, a.z * s); }
	public static JoglVectord3 Multiply(JoglVectord3 a, JoglVectord3 b) { return new JoglVectord3(a.x * b.x, a.y * b.y, a.z * b.z); }
	public static JoglVectord3 Normal(JoglVectord3 a) {
		double m = a.getMagnitude();
		return m == 0 ? a : Multiply(a, 1.0 / m);
	}
	public static JoglVectord3 Cross(JoglVectord3 a, JoglVectord3 b) {
		return new JoglVectord3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
	public static double Dot(JoglVectord3 a, JoglVectord3 b) { return a.x * b.x + a.y * b.y + a.z * b.z; }
	public static double Distance(JoglVectord3 a, JoglVectord3 b) { return Subtract(a, b).getMagnitude(); }
	public static JoglVectord3 Blend(JoglVectord3 a, JoglVectord3 b, double t) { return Add(a, Multiply(Subtract(b, a), t)); }

	public boolean equals(Object o) {
		return o instanceof JoglVectord3 && ((JoglVectord3) o).x == x && ((JoglVectord3) o).y == y && ((JoglVectord3) o).z == z;
	}
	public int hashCode() { return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z); }
	public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
