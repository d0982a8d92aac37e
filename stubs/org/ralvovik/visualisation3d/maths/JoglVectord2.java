// Stand-in for the 3D engine's maths library: immutable 2-D double vector.
package org.ralvovik.visualisation3d.maths;

public class JoglVectord2 {
	public static final JoglVectord2 ZERO = new JoglVectord2(0, 0);
	private final double x, y;

	public JoglVectord2(double x, double y) { this.x = x; this.y = y; }
	public double getX() { return x; }
	public double getY() { return y; }

	public static JoglVectord2 Add(JoglVectord2 a, JoglVectord2 b) { return new JoglVectord2(a.x + b.x, a.y + b.y); }
	public static JoglVectord2 Subtract(JoglVectord2 a, JoglVectord2 b) { return new JoglVectord2(a.x - b.x, a.y - b.y); }
	public String toString() { return "(" + x + ", " + y + ")"; }
}
