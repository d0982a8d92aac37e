// Stand-in for the 3D engine's maths library: named RGB colours.
package org.ralvovik.visualisation3d.maths;

public class JoglColor3 {
	public static final JoglVectord3 RED = new JoglVectord3(1, 0, 0);
	public static final JoglVectord3 GREEN = new JoglVectord3(0, 1, 0);
	public static final JoglVectord3 WHITE = new JoglVectord3(1, 1, 1);
}
