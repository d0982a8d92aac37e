// Stand-in for the 3D engine's collision library: ray with origin and unit direction.
package org.ralvovik.visualisation3d.collision;

import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglRay {
	private final JoglVectord3 origin, dir;

	public JoglRay(JoglVectord3 origin, JoglVectord3 dir) { this.origin = origin; this.dir = JoglVectord3.Normal(dir); }
	public JoglVectord3 getOrigin() { return origin; }
	public JoglVectord3 getDir() { return dir; }
}
