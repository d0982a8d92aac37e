/*
 * Polls one VR controller on each UpdateScene and turns its buttons into scene actions. Holding
 * the app menu button shows a cube at the position the controller had when the press began, and
 * releasing it removes the cube. Holding grip or pressing the touchpad moves the camera by the
 * touchpad position, faster when both are held. The trigger only logs to the console.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCube;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOVRController;
import org.ralvovik.processprofiler3d.compviz.vr.HzdVRControllerState;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIVRControllerInteraction extends JoglInteraction {
	
	private JoglInteractionManager iman;
	private JSOVRController myController;
	private JSOCube myCube = null;
	
	public JIVRControllerInteraction(JoglInteractionManager iman, JSOVRController c) {
		this.iman = iman;
		this.myController = c;
	}
	
	@Override
	public void UpdateScene(JoglScene scene) {
		double moveStep = 2.0*JIOpenVR.vrScale;
		HzdVRControllerState vcs = myController.GetControllerState();
		
		// With no state yet, nothing happens this update, not even cube removal.
		if (vcs == null) return;
		int cnum = myController.controllerId;
		boolean bEnableTouchpadMove = false;
		
		if (vcs.IsAppMenuPressed()) {
			System.out.println("Controller " + cnum + ": AppMenu pressed!");
			// Created once per hold; later updates while the button stays down leave the cube
			// where it was placed.
			if (myCube == null) {
				myCube = new JSOCube();
				myCube.setPosition(myController.getPosition());
				scene.addSceneObject(myCube);
			}
		} else {
			if (myCube != null) {
				scene.removeSceneObject(myCube);
				myCube = null;
			}
		}
		if (vcs.IsGripPressed()) {
			System.out.println("Controller " + cnum + ": Grip pressed!");
			bEnableTouchpadMove = true;
		}
		if (vcs.IsTriggerPressed()) {
			System.out.println("Controller " + cnum + ": Trigger pressed!");
		}
		if (vcs.IsTouchpadPressed()) {
			System.out.println("Controller " + cnum + ": Touchpad pressed!");
			bEnableTouchpadMove = true;
		}
		
		if (bEnableTouchpadMove) {
			// Expects a JICameraVR interaction registered with the manager; its camera is the one
			// that moves.
			JICameraBase icam = (JICameraBase)iman.findInteraction(JICameraVR.class);
			JoglCamera cam = icam.getCamera();
			// The base step is 2 × vrScale; with both grip and touchpad it becomes 10 × vrScale.
			if (vcs.IsTouchpadPressed() && vcs.IsGripPressed()) moveStep *= 5.0;
			
			// move the camera along the controller's forward/left axes by the touchpad position
			JoglVectord3 ldir = JoglVectord3.Normal(myController.getForward());
			JoglVectord3 leftdir = myController.getLeft();
			// With step 2 and touchpad (0.5, -1), the move is 1 unit along the normalised forward
			// direction plus -2 times the left vector.
			JoglVectord3 move = JoglVectord3.Add(JoglVectord3.Multiply(ldir, moveStep*vcs.getTouchpadPos().getY()), JoglVectord3.Multiply(leftdir, moveStep*vcs.getTouchpadPos().getX()));
			cam.SetPosition(JoglVectord3.Add(cam.GetPosition(), move));
			// Position and look-at shift by the same vector, so the view translates without
			// turning.
			cam.SetLookAt(JoglVectord3.Add(cam.GetLookAt(), move));
		}
		
	}
	
}
