// Stand-in for the 3D engine's camera: orthographic lens; the view volume is 500 units high either
// side of the view axis and 500*aspect wide.
package org.ralvovik.visualisation3d.graphicsdatastructures;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;

public class JoglCameraLensOrthographic extends JoglCameraLens {
	static final double HALF_HEIGHT = 500, NEAR = -10000, FAR = 10000;

	public JoglCameraLensOrthographic(double aspect) { super(aspect); }

	JoglMatrixd4x4 GetProjectionMatrix(double aspect) {
		JoglMatrixd4x4 m = JoglMatrixd4x4.CreateIdentity();
		m.SetValue(0, 0, 1 / (HALF_HEIGHT * aspect));
		m.SetValue(1, 1, 1 / HALF_HEIGHT);
		m.SetValue(2, 2, -2 / (FAR - NEAR));
		m.SetValue(2, 3, -(FAR + NEAR) / (FAR - NEAR));
		return m;
	}
}
