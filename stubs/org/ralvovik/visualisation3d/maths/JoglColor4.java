// Stand-in for the 3D engine's maths library: named RGBA colours.
package org.ralvovik.visualisation3d.maths;

public class JoglColor4 {
	public static final JoglVectord4 RED = new JoglVectord4(1, 0, 0, 1);
	public static final JoglVectord4 GREEN = new JoglVectord4(0, 1, 0, 1);
	public static final JoglVectord4 BLUE = new JoglVectord4(0, 0, 1, 1);
	public static final JoglVectord4 CYAN = new JoglVectord4(0, 1, 1, 1);
	public static final JoglVectord4 MAGENTA = new JoglVectord4(1, 0, 1, 1);
	public static final JoglVectord4 YELLOW = new JoglVectord4(1, 1, 0, 1);
	public static final JoglVectord4 WHITE = new JoglVectord4(1, 1, 1, 1);
	public static final JoglVectord4 BLACK = new JoglVectord4(0, 0, 0, 1);
}
