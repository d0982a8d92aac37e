// Stand-in for the 3D engine's camera: a lens gives the projection for an aspect ratio (width/height).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;

public abstract class JoglCameraLens {
	protected double aspect;

	protected JoglCameraLens(double aspect) { this.aspect = aspect; }
	public double getAspect() { return aspect; }

	abstract JoglMatrixd4x4 GetProjectionMatrix(double aspect);
}
