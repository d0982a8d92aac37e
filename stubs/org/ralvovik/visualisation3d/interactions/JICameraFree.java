// Stand-in for the 3D engine: free-fly camera. Camera_* keys move along the look and left
// directions (Camera_Run faster) and turn the yaw; a right-button drag turns yaw and pitch.
package org.ralvovik.visualisation3d.interactions;

import java.util.HashSet;
import java.util.Set;

import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.DefaultKeyBindings;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JICameraFree extends JICameraBase {
	private final Set<Integer> held = new HashSet<Integer>();
	private JoglVectord2 lastMousePos;
	private boolean bMouseView = false;
	private double pitch = 0, yaw = Math.PI;

	public JICameraFree(JoglCamera camera) { super(camera); }

	public void setPitchYawRoll(double pitch, double yaw, double roll) {
		this.pitch = pitch;
		this.yaw = yaw;
		cam.SetPitchYawRoll(pitch, yaw, roll);
	}

	private boolean Held(int a, int b) { return held.contains(a) || held.contains(b); }

	@Override
	public boolean ShouldAnimate() { return bMouseView || !held.isEmpty(); }

	@Override
	public void UpdateScene(JoglScene scene) {
		double step = held.contains(DefaultKeyBindings.Camera_Run) ? 10 : 2;
		if (held.contains(DefaultKeyBindings.Camera_RotateLeft))
			yaw += 0.05;
		if (held.contains(DefaultKeyBindings.Camera_RotateRight))
			yaw -= 0.05;
		JoglVectord3 pos = cam.GetPosition();
		cam.SetPitchYawRoll(pitch, yaw, 0);
		JoglVectord3 move = JoglVectord3.ZERO;
		if (Held(DefaultKeyBindings.Camera_Up, DefaultKeyBindings.Camera_Up2))
			move = JoglVectord3.Add(move, cam.GetLookDir());
		if (Held(DefaultKeyBindings.Camera_Down, DefaultKeyBindings.Camera_Down2))
			move = JoglVectord3.Subtract(move, cam.GetLookDir());
		if (Held(DefaultKeyBindings.Camera_Left, DefaultKeyBindings.Camera_Left2))
			move = JoglVectord3.Add(move, cam.GetLeftDir());
		if (Held(DefaultKeyBindings.Camera_Right, DefaultKeyBindings.Camera_Right2))
			move = JoglVectord3.Subtract(move, cam.GetLeftDir());
		cam.SetPosition(JoglVectord3.Add(pos, JoglVectord3.Multiply(move, step)));
		cam.SetPitchYawRoll(pitch, yaw, 0);
	}

	@Override
	public boolean keyPressed(JoglInputKeyEvent evt) {
		held.add(evt.getKeyCode());
		return false;
	}

	@Override
	public boolean keyReleased(JoglInputKeyEvent evt) {
		held.remove(evt.getKeyCode());
		return false;
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		if (e.getButton() == 3) {
			lastMousePos = e.getPoint();
			bMouseView = true;
		}
		return false;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		if (e.getButton() == 3)
			bMouseView = false;
		return false;
	}

	@Override
	public void mouseDragged(JoglInputMouseEvent e) {
		if (bMouseView) {
			yaw -= (e.getX() - lastMousePos.getX()) * 3 * cam.getCameraLens().getAspect();
			pitch = Math.max(-1.57, Math.min(1.57, pitch + (e.getY() - lastMousePos.getY()) * 3));
			cam.SetPitchYawRoll(pitch, yaw, 0);
		}
		lastMousePos = e.getPoint();
	}
}
