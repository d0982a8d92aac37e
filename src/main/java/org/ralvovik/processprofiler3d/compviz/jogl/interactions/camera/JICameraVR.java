/*
 * Moves the camera in walk-through style for a headset view. The handlers store key flags and
 * right-button drags, and UpdateScene applies them once per call while ShouldAnimate reports held
 * input. Turning adds up a yaw change in camDx, which UpdateScene adds to cYaw and then sets back
 * to zero, with pitch held at 0. Translation moves the camera position and look-at by the same
 * offset along hmdForward or hmdSide. These start as the camera's own directions and can be
 * replaced through setHmdDir, and step lengths scale with JIOpenVR.vrScale.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOpenVR;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JICameraVR extends JICameraBase {
	// controllable camera

	private boolean bForwardPressed = false;
	private boolean bBackwardPressed = false;
	private boolean bLeftPressed = false;
	private boolean bRightPressed = false;

	private boolean bForward2Pressed = false;
	private boolean bBackward2Pressed = false;
	private boolean bLeft2Pressed = false;
	private boolean bRight2Pressed = false;

	/**
	 * Set by the Camera_RotateLeft and Camera_RotateRight keys; each adds a yaw step per
	 * UpdateScene call.
	 */
	private boolean bTurnLeftPressed = false;
	private boolean bTurnRightPressed = false;

	private boolean bShiftPressed = false;
	/**
	 * Pending turn amounts in radians, gathered from keys and mouse drags; UpdateScene clears them
	 * after applying them.
	 */
	private double camDx = 0.0f;
	private double camDy = 0.0f;
	
	/**
	 * These start values match InitCamera; the first rotation sets cPitch to 0.
	 */
	private double cPitch = Math.PI / 2;
	private double cYaw = Math.PI;

	private boolean bMouseView = false;

	private JoglVectord2 lastMousePos;

	public JoglCamera hmdCamera;
	/**
	 * Movement axes: the forward axis is normalised before use, while the side axis is used at its
	 * given length.
	 */
	public JoglVectord3 hmdForward;
	public JoglVectord3 hmdUp;
	public JoglVectord3 hmdSide;

	public JoglVectord3 hmdPosAbsolute;

	/**
	 * Radians of yaw per unit of mouse movement, twice the orbit camera's factor; X is also scaled
	 * by the lens aspect.
	 */
	private double camTurnFactorX = 5.55;
	private double camTurnFactorY = 5.55;

	public JICameraVR(JoglCamera camera) {
		super(camera);

		// Seeded from the camera so that movement works before setHmdDir is first called.
		hmdForward = camera.GetLookDir();
		hmdUp = camera.GetUpDir();
		hmdSide = camera.GetLeftDir();

		hmdPosAbsolute = camera.GetPosition();

	}

	public JoglCamera getHMDCamera() {
		return (hmdCamera);
	}

	public void setHMDCamera(JoglCamera vrc) {
		hmdCamera = vrc;
	}

	public void InitCamera(JSOPetriNet pnet) {
		// Places the camera 500 units along +Y from the net's centre.
		JoglVectord3 camPos = JoglVectord3.Add(pnet.GetPetrinetCenter(), new JoglVectord3(0.0, 500, 0.0));
		this.cam.SetPosition(camPos);
		this.cam.SetPitchYawRoll(Math.PI / 2, Math.PI, 0.0);
	}

	/**
	 * Stores only the yaw; pitch and roll are both sent as 0, as in RotateCamera, so the camera
	 * stays level.
	 */
	public void setPitchYawRoll(double pitch, double yaw, double roll) {
		cYaw = yaw;
		cPitch = 0;
		this.cam.SetPitchYawRoll(cPitch, cYaw, 0.0);
	}

	/**
	 * x is added to the absolute yaw, then pitch and yaw are sent to the camera together.
	 */
	private void RotateCamera(double x, double y) {
		if (x != 0.0f) {
			cYaw += x;
		}

		cPitch=0;
		this.cam.SetPitchYawRoll(cPitch, cYaw, 0.0);
	}

	/**
	 * True while any move or turn key or right-button drag is held; Shift alone does not count.
	 */
	private boolean IsKeyPressed() {
		if (bForwardPressed || bBackwardPressed || bLeftPressed || bRightPressed)
			return true;
		else if (bForward2Pressed || bBackward2Pressed || bLeft2Pressed || bRight2Pressed)
			return true;
		else if (bTurnLeftPressed || bTurnRightPressed)
			return true;
		else if (bMouseView)
			return true;

		else
			return false;
	}

	@Override
	public boolean ShouldAnimate() {
		return (IsKeyPressed());
	}

	public void setHmdDir(JoglVectord3 f, JoglVectord3 u, JoglVectord3 s) {
		hmdForward = f;
		hmdUp = u;
		hmdSide = s;
	}

	@Override
	public void UpdateScene(JoglScene scene) {

		// A step is 2 × vrScale per call, or 10 × vrScale with Shift held.
		double moveStep = 2 * JIOpenVR.vrScale;
		double turnStep = 0.1;

		if (bShiftPressed) {
			moveStep = 10 * JIOpenVR.vrScale;
		}

		if (bTurnLeftPressed) {
			camDx -= turnStep;
		}
		if (bTurnRightPressed) {
			camDx += turnStep;
		}
		

		// Applies the turns gathered since the last call. For example, one frame with a turn key
		// (+0.1) plus a drag adding 0.05 turns the yaw by 0.15, and the next frame starts from
		// zero.
		if (camDx != 0.0f || camDy != 0.0f) {
			RotateCamera(camDx, camDy);
			camDx = 0.0f;
			camDy = 0.0f;

		}

		// Runs after rotation, so movement uses the head directions as they stand, not the yaw
		// just applied.
		if (bForwardPressed || bForward2Pressed) {
			JoglVectord3 ldir;

			ldir = hmdForward;
			ldir = JoglVectord3.Normal(ldir);

			// Moving position and look-at by the same offset keeps the view direction unchanged.
			JoglVectord3 camMove = JoglVectord3.Multiply(ldir, moveStep);
			cam.SetPosition(JoglVectord3.Add(cam.GetPosition(), camMove));
			cam.SetLookAt(JoglVectord3.Add(cam.GetLookAt(), camMove));
		}
		if (bBackwardPressed || bBackward2Pressed) {
			JoglVectord3 ldir;
			ldir = hmdForward;
			ldir = JoglVectord3.Normal(ldir);

			JoglVectord3 camMove = JoglVectord3.Multiply(ldir, -moveStep);
			cam.SetPosition(JoglVectord3.Add(cam.GetPosition(), camMove));
			cam.SetLookAt(JoglVectord3.Add(cam.GetLookAt(), camMove));
		}
		if (bLeftPressed || bLeft2Pressed) {
			JoglVectord3 leftdir;

			leftdir = hmdSide;

			// Left moves by −moveStep along hmdSide and right by +moveStep; hmdSide is not
			// normalised here, so its length scales the step.
			JoglVectord3 camMove = JoglVectord3.Multiply(leftdir, -moveStep);
			cam.SetPosition(JoglVectord3.Add(cam.GetPosition(), camMove));
			cam.SetLookAt(JoglVectord3.Add(cam.GetLookAt(), camMove));
		}
		if (bRightPressed || bRight2Pressed) {
			JoglVectord3 leftdir;

			leftdir = hmdSide;

			JoglVectord3 camMove = JoglVectord3.Multiply(leftdir, moveStep);
			cam.SetPosition(JoglVectord3.Add(cam.GetPosition(), camMove));
			cam.SetLookAt(JoglVectord3.Add(cam.GetLookAt(), camMove));

		}

	}

	@Override
	public boolean keyPressed(JoglInputKeyEvent evt) {
		// One flag changes per event; every handler returns false whatever the key.
		if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down) {
			bBackwardPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down2) {
			bBackward2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up) {
			bForwardPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up2) {
			bForward2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left2) {
			bLeft2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left) {
			bLeftPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right2) {
			bRight2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right) {
			bRightPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateLeft) {
			bTurnLeftPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateRight) {
			bTurnRightPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Run) {
			bShiftPressed = true;
		}

		return (false);
	}

	@Override
	public boolean keyReleased(JoglInputKeyEvent evt) {

		if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down) {
			bBackwardPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down2) {
			bBackward2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up2) {
			bForward2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up) {
			bForwardPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left2) {
			bLeft2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left) {
			bLeftPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right2) {
			bRight2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right) {
			bRightPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateLeft) {
			bTurnLeftPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateRight) {
			bTurnRightPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Run) {
			bShiftPressed = false;
		}

		return (false);
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		// Only button 3 starts view dragging, from the stored press point.
		if (e.getButton() == 3) {

			lastMousePos = e.getPoint();
			bMouseView = true;

		}
		return (false);
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		if (e.getButton() == 3) {
			bMouseView = false;
		}
		return false;
	}

	/**
	 * Drag deltas add up until the next UpdateScene. For example, dx = 0.01 with aspect 1.5 adds
	 * 0.01 × 5.55 × 1.5 ≈ 0.083 rad of yaw.
	 */
	public void mouseDragged(JoglInputMouseEvent e) {
		if (bMouseView) {
			JoglVectord2 newPos = e.getPoint();
			double dx = newPos.getX() - lastMousePos.getX();
			double dy = newPos.getY() - lastMousePos.getY();
			
			double aspect = cam.getCameraLens().getAspect();
			this.camDx += dx * camTurnFactorX * aspect;
			this.camDy +=dy*camTurnFactorY;

		}
		// Updated on every drag, so the next delta is measured from this point.
		lastMousePos = e.getPoint();

	}

}
