/*
 * Orbits the camera around a focus point using spherical values: camDx is the horizontal angle,
 * camDy the elevation kept within [minDy, maxDy], and camDist the radius. The key and mouse
 * handlers only record flags, the last mouse point and angle changes. While ShouldAnimate reports
 * held input, UpdateScene steps the distance and angles from those flags and clamps them, and
 * CameraOrbit then writes the position, look-at and up vector to the shared camera. setCamFocus
 * with two points works the other way, turning a focus and a camera position into the same three
 * values.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JICameraOrbit extends JICameraBase {

	// controllable camera
	private boolean bForwardPressed = false;
	private boolean bBackwardPressed = false;
	private boolean bLeftPressed = false;
	private boolean bRightPressed = false;

	/**
	 * Flags for the alternate key bindings; each is OR-ed with its counterpart above, so either
	 * binding moves the camera the same way.
	 */
	private boolean bForward2Pressed = false;
	private boolean bBackward2Pressed = false;
	private boolean bLeft2Pressed = false;
	private boolean bRight2Pressed = false;

	/**
	 * Set by the Camera_RotateLeft and Camera_RotateRight keys; they change camDist, not the
	 * angles.
	 */
	private boolean bZoomInPressed = false;
	private boolean bZoomOutPressed = false;

	/**
	 * While held, a zoom step is 50 instead of 10; the turn step is unchanged.
	 */
	private boolean bShiftPressed = false;

	/**
	 * At an elevation of 0 the camera is level with the focus, so it never goes below it.
	 */
	private double minDy = 0.f;
	// just below PI / 2, so the camera never ends up exactly above the focus
	private double maxDy = 1.5697963267948967;
	/**
	 * Horizontal angle in radians with no wrap; only its sine and cosine are used.
	 */
	private double camDx = 0.0f;
	private double camDy = 0.0f;

	private boolean bMouseView = false;

	private JoglVectord2 lastMousePos;

	private JoglVectord3 camFocus = new JoglVectord3(0, 0, 0);
	private double camDist = 500;

	/**
	 * Radians of turn per unit of mouse movement; the X turn is also scaled by the lens aspect.
	 */
	private double camTurnFactorX = 2.775;
	private double camTurnFactorY = 2.775;

	public JICameraOrbit(JoglCamera camera) {
		super(camera);
	}

	public void setCamFocus(JoglVectord3 p_Focus) {
		camFocus = p_Focus;
	}

	public void setCamFocus(JoglVectord3 p_Focus, JoglVectord3 p_Pos) {
		// Points from the camera to the focus; its length becomes the new orbit distance.
		JoglVectord3 dir = JoglVectord3.Subtract(p_Focus, p_Pos);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		// With world up (0,1,0), dirN × up is (-z, 0, x), so side holds the horizontal direction
		// of the view turned a quarter turn.
		JoglVectord3 side = JoglVectord3.Normal(JoglVectord3.Cross(dirN, new JoglVectord3(0.0, 1.0, 0.0)));

		camFocus = p_Focus;
		camDist = dir.getMagnitude();

		double dotx = dirN.getY();
		double doty = side.getZ();
		// A camera above its focus looks down, so dirN.getY() is negative and camDy comes out
		// positive, then clamped as in UpdateScene.
		camDy = -Math.asin(dotx);
		camDy = Math.max(minDy, Math.min(maxDy, camDy));
		// Picks the quadrant that asin cannot tell apart. For example, camera (0,0,500) and focus
		// at the origin give dirN (0,0,-1) and side (1,0,0), so camDx = 0, camDy = 0 and camDist =
		// 500.
		if (side.getX() > 0.0) {
			camDx = -Math.asin(doty);
		} else {
			camDx = Math.PI + Math.asin(doty);
		}

	}

	/**
	 * True while any move, zoom or right-button view input is held; Shift alone does not count.
	 */
	private boolean IsKeyPressed() {
		if (bForwardPressed || bBackwardPressed || bLeftPressed || bRightPressed)
			return true;
		else if (bForward2Pressed || bBackward2Pressed || bLeft2Pressed || bRight2Pressed)
			return true;
		else if (bZoomInPressed || bZoomOutPressed)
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

	@Override
	public void UpdateScene(JoglScene scene) {

		// Steps are applied once per call. For example, zoom in with Shift held takes camDist from
		// 500 to 450, and each turn key changes an angle by 0.1 rad.
		double zoomStep = 10;
		double turnStep = 0.1;

		if (bShiftPressed) {
			zoomStep = 50;
		}

		if (bZoomInPressed) {

			camDist -= zoomStep;
		}
		if (bZoomOutPressed) {

			camDist += zoomStep;
		}
		if (bForwardPressed || bForward2Pressed) {

			camDy -= turnStep;
		}
		if (bBackwardPressed || bBackward2Pressed) {
			camDy += turnStep;
		}

		// Keeps the camera from reaching or passing through the focus when zooming in.
		camDist = Math.max(0.1, camDist);
		camDy = Math.max(minDy, Math.min(maxDy, camDy));

		if (bLeftPressed || bLeft2Pressed) {
			camDx -= turnStep;
		}
		if (bRightPressed || bRight2Pressed) {
			camDx += turnStep;
		}

		CameraOrbit();
	}

	private void CameraOrbit() {

		cam.SetUpDir(new JoglVectord3(0, 1, 0));

		// The offset is already unit length, since sin²cos² + cos²cos² + sin² = 1. At camDx = 0
		// and camDy = 0 it is (0,0,1), which puts the camera at focus + (0,0,camDist).
		double tx = Math.sin(camDx) * Math.cos(camDy);
		double ty = Math.cos(camDx) * Math.cos(camDy);
		double tz = Math.sin(camDy);

		// The elevation term goes into Y so that it matches the +Y up direction set above.
		JoglVectord3 cp = new JoglVectord3(tx, tz, ty);
		cp = JoglVectord3.Normal(cp);
		cp = JoglVectord3.Multiply(cp, camDist);

		cam.SetPosition(JoglVectord3.Add(camFocus, cp));
		cam.SetLookAt(camFocus);

	}

	@Override
	public boolean keyPressed(JoglInputKeyEvent evt) {
		// Only one flag changes per event; the RotateLeft and RotateRight bindings drive zoom in
		// this class.
		if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down) {
			bBackwardPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Down2) {
			bBackward2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up) {
			bForwardPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up2) {
			bForward2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left) {
			bLeftPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left2) {
			bLeft2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right) {
			bRightPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right2) {
			bRight2Pressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateLeft) {
			bZoomInPressed = true;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateRight) {
			bZoomOutPressed = true;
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
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up) {
			bForwardPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Up2) {
			bForward2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left) {
			bLeftPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Left2) {
			bLeft2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right) {
			bRightPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Right2) {
			bRight2Pressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateLeft) {
			bZoomInPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_RotateRight) {
			bZoomOutPressed = false;
		} else if (evt.getKeyCode() == PP3DKeyBindings.Camera_Run) {
			bShiftPressed = false;
		}

		return (false);
	}

	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		// Only button 3 starts view dragging; the press point is stored so that the first drag
		// delta is measured from it.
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

	public void mouseDragged(JoglInputMouseEvent e) {
		if (bMouseView) {
			JoglVectord2 newPos = e.getPoint();
			double dx = newPos.getX() - lastMousePos.getX();
			double dy = newPos.getY() - lastMousePos.getY();
			// The same elevation bounds as the fields.
			double minDy = 0.f;
			double maxDy = 1.5697963267948967;

			double aspect = cam.getCameraLens().getAspect();
			// For example, dx = 0.1 with aspect 1.5 turns by 0.1 × 2.775 × 1.5 ≈ 0.416 rad.
			this.camDx += dx * camTurnFactorX * aspect;

			// A positive dy lowers the elevation; the result is clamped at once rather than in
			// UpdateScene.
			camDy = Math.max(minDy, Math.min(maxDy, camDy - dy * camTurnFactorY));

		}
		// Updated even when not dragging the view, so a later drag starts from a current point.
		lastMousePos = e.getPoint();

	}
}
