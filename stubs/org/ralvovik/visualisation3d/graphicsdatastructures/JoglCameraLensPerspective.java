// Stand-in for the 3D engine's camera: perspective lens, vertical field of view in degrees.
package org.ralvovik.visualisation3d.graphicsdatastructures;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;

public class JoglCameraLensPerspective extends JoglCameraLens {
	private final double fov;
	final double near, far;

	public JoglCameraLensPerspective(double fov, double aspect) { this(fov, aspect, 0.1, 10000); }
	public JoglCameraLensPerspective(double fov, double aspect, double near, double far) {
		super(aspect);
		this.fov = fov;
		this.near = near;
		this.far = far;
	}
	public double getFieldOfView() { return fov; }

	/** tan of half the vertical field of view. */
	double TanHalfFov() { return Math.tan(Math.toRadians(fov) / 2); }

	JoglMatrixd4x4 GetProjectionMatrix(double aspect) {
		double f = 1 / TanHalfFov();
		JoglMatrixd4x4 m = new JoglMatrixd4x4();
		m.SetValue(0, 0, f / aspect);
		m.SetValue(1, 1, f);
		m.SetValue(2, 2, (far + near) / (near - far));
		m.SetValue(2, 3, 2 * far * near / (near - far));
		m.SetValue(3, 2, -1);
		return m;
	}
}
