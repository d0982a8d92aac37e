// Stand-in for the 3D engine's maths library: immutable 4-D double vector (RGBA colours, GUI rects).
package org.ralvovik.visualisation3d.maths;

public class JoglVectord4 {
	private final double x, y, z, w;

	public JoglVectord4(double x, double y, double z, double w) { this.x = x; this.y = y; this.z = z; this.w = w; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public double getW() { return w; }
	public double getValue(int i) { return i == 0 ? x : i == 1 ? y : i == 2 ? z : w; }

	public static JoglVectord4 Add(JoglVectord4 a, JoglVectord4 b) { return new JoglVectord4(a.x + b.x, a.y + b.y, a.z + b.z, a.w + b.w); }
	public String toString() { return "(" + x + ", " + y + ", " + z + ", " + w + ")"; }
}
