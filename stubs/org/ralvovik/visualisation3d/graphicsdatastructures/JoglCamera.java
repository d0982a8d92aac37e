// Stand-in for the 3D engine's camera: look-at camera (position, look-at point, up vector) with a lens.
// Pitch/yaw convention: look = (sin(yaw)cos(pitch), -sin(pitch), cos(yaw)cos(pitch)).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import java.util.Vector;

import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglCamera {
	private JoglVectord3 position = new JoglVectord3(0, 0, 0);
	private JoglVectord3 lookAt = new JoglVectord3(0, 0, -1);
	private JoglVectord3 up = new JoglVectord3(0, 1, 0);
	private JoglCameraLens lens = new JoglCameraLensPerspective(45, 1);

	public JoglVectord3 GetPosition() { return position; }
	public void SetPosition(JoglVectord3 p) { position = p; }
	public JoglVectord3 GetLookAt() { return lookAt; }
	public void SetLookAt(JoglVectord3 p) { lookAt = p; }
	public JoglVectord3 GetUpDir() { return up; }
	public void SetUpDir(JoglVectord3 u) { up = u; }
	public JoglVectord3 GetLookDir() { return JoglVectord3.Normal(JoglVectord3.Subtract(lookAt, position)); }
	public JoglVectord3 GetLeftDir() { return JoglVectord3.Normal(JoglVectord3.Cross(up, GetLookDir())); }

	public void SetLookDir(JoglVectord3 dir, JoglVectord3 up) {
		lookAt = JoglVectord3.Add(position, dir);
		this.up = up;
	}

	public double GetPitch() { return Math.asin(Math.max(-1, Math.min(1, -GetLookDir().getY()))); }
	public double GetYaw() { return Math.atan2(GetLookDir().getX(), GetLookDir().getZ()); }

	public void SetPitchYawRoll(double pitch, double yaw, double roll) {
		JoglVectord3 look = new JoglVectord3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
		JoglVectord3 u = new JoglVectord3(Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
		up = JoglVectord3.Add(JoglVectord3.Multiply(u, Math.cos(roll)), JoglVectord3.Multiply(JoglVectord3.Cross(look, u), Math.sin(roll)));
		lookAt = JoglVectord3.Add(position, look);
	}

	public JoglCameraLens getCameraLens() { return lens; }
	public void setCameraLens(JoglCameraLens lens) { this.lens = lens; }
	/** Keeps the lens aspect equal to the viewport's (the panel calls it on reshape). */
	public void setAspect(double aspect) { lens.aspect = aspect; }

	JoglMatrixd4x4 GetViewMatrix() {
		JoglVectord3 p = position;
		return JoglMatrixd4x4.Multiply(JoglMatrixd4x4.CreateRotationFromLookAt(p, lookAt, up), JoglMatrixd4x4.CreateTranslation(-p.getX(), -p.getY(), -p.getZ()));
	}

	public void SetProjectionMatrix(GraphicsPipeline pipe) {
		pipe.gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		pipe.gl.glLoadMatrixd(lens.GetProjectionMatrix(lens.getAspect()).GetData(), 0);
		pipe.gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
	}

	public void DrawCamera(GraphicsPipeline pipe) {
		SetProjectionMatrix(pipe);
		pipe.gl.glLoadMatrixd(GetViewMatrix().GetData(), 0);
	}

	/** World ray through a normalised screen point ([0,1], y down). */
	public JoglRay GetRay(JoglVectord2 screenPos) {
		double nx = 2 * screenPos.getX() - 1, ny = 1 - 2 * screenPos.getY();
		JoglVectord3 f = GetLookDir(), right = JoglVectord3.Multiply(GetLeftDir(), -1), u = JoglVectord3.Cross(right, f);
		if (lens instanceof JoglCameraLensPerspective) {
			double t = ((JoglCameraLensPerspective) lens).TanHalfFov();
			JoglVectord3 d = JoglVectord3.Add(f, JoglVectord3.Add(JoglVectord3.Multiply(right, nx * t * lens.getAspect()), JoglVectord3.Multiply(u, ny * t)));
			return new JoglRay(position, d);
		}
		double h = JoglCameraLensOrthographic.HALF_HEIGHT;
		JoglVectord3 o = JoglVectord3.Add(position, JoglVectord3.Add(JoglVectord3.Multiply(right, nx * h * lens.getAspect()), JoglVectord3.Multiply(u, ny * h)));
		return new JoglRay(JoglVectord3.Add(o, JoglVectord3.Multiply(f, JoglCameraLensOrthographic.NEAR)), f);
	}

	/** Projects p with this camera; returns (-x, y, depth) of GL's normalised device coordinates. */
	public JoglVectord3 ProjectToScreen(JoglVectord3 p, double aspect) {
		JoglMatrixd4x4 m = JoglMatrixd4x4.Multiply(lens.GetProjectionMatrix(aspect), GetViewMatrix());
		double[] c = new double[4];
		for (int r = 0; r < 4; r++)
			c[r] = m.GetValue(r, 0) * p.getX() + m.GetValue(r, 1) * p.getY() + m.GetValue(r, 2) * p.getZ() + m.GetValue(r, 3);
		return new JoglVectord3(-c[0] / c[3], c[1] / c[3], c[2] / c[3]);
	}

	/** (near, far) along the look direction enclosing all non-empty boxes. */
	public JoglVectord2 calcDepthRange(Vector<JoglAABB> boxes) {
		double near = Double.POSITIVE_INFINITY, far = Double.NEGATIVE_INFINITY;
		JoglVectord3 f = GetLookDir();
		for (JoglAABB b : boxes) {
			if (!(b.getMin().getX() <= b.getMax().getX()))
				continue;
			for (int i = 0; i < 8; i++) {
				JoglVectord3 c = new JoglVectord3((i & 1) == 0 ? b.getMin().getX() : b.getMax().getX(),
						(i & 2) == 0 ? b.getMin().getY() : b.getMax().getY(), (i & 4) == 0 ? b.getMin().getZ() : b.getMax().getZ());
				double d = JoglVectord3.Dot(JoglVectord3.Subtract(c, position), f);
				near = Math.min(near, d);
				far = Math.max(far, d);
			}
		}
		if (far == Double.NEGATIVE_INFINITY)
			return new JoglVectord2(0.1, 10000);
		near = Math.max(0.1, near * 0.99);
		return new JoglVectord2(near, Math.max(far * 1.01, near + 1));
	}
}
