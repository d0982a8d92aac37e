package org.ralvovik.processprofiler3d.compviz.scenemanagement;

import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * The part of the camera's view volume behind a screen rectangle, for rubber-band selection. The
 * rectangle is given in normalised device x (left, right) and in downward normalised y (bottom,
 * top), i.e. the GUI's upward y negated; its four side planes pass through the camera rays of its
 * corners.
 */
public class JoglFrustumClipper {
	private final JoglVectord3[] origins = new JoglVectord3[4], normals = new JoglVectord3[4];
	private final double[] inside = new double[4];

	public JoglFrustumClipper(JoglCamera cam, double aspect, double left, double right, double bottom, double top) {
		// The corners are listed around the rectangle, so neighbours (i, i+1 mod 4) form its four
		// sides. y is negated back to upward normalised y.
		double[][] corners = { { left, -top }, { right, -top }, { right, -bottom }, { left, -bottom } };
		JoglRay[] rays = new JoglRay[4];
		for (int i = 0; i < 4; i++)
			rays[i] = cam.GetRay(new JoglVectord2((corners[i][0] + 1) * 0.5, (1 - corners[i][1]) * 0.5));
		// This is the rectangle's centre mapped like the corners, with (left + right + 2) / 4 =
		// ((left + right) / 2 + 1) / 2. One step along its ray gives a point known to be inside.
		JoglRay mid = cam.GetRay(new JoglVectord2((left + right + 2) * 0.25, (2 + bottom + top) * 0.25));
		JoglVectord3 centre = JoglVectord3.Add(mid.getOrigin(), mid.getDir());
		for (int i = 0; i < 4; i++) {
			JoglRay a = rays[i], b = rays[(i + 1) % 4];
			origins[i] = a.getOrigin();
			// The plane through ray a contains the point one step along ray b. Its normal's sign
			// is arbitrary, so inside[i] records which side the centre falls on.
			normals[i] = JoglVectord3.Cross(a.getDir(), JoglVectord3.Subtract(JoglVectord3.Add(b.getOrigin(), b.getDir()), a.getOrigin()));
			// If the centre lies on a side plane, as with a zero-width rectangle, the sign is 0
			// and that plane rejects no point.
			inside[i] = Math.signum(Side(i, centre));
		}
	}

	private double Side(int i, JoglVectord3 p) {
		return JoglVectord3.Dot(normals[i], JoglVectord3.Subtract(p, origins[i]));
	}

	public boolean IsPointInside(JoglVectord3 worldPos) {
		for (int i = 0; i < 4; i++)
			if (Side(i, worldPos) * inside[i] < 0)
				return false;
		return true;
	}
}
