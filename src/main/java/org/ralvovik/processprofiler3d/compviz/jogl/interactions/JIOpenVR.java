package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOVRController;
import org.ralvovik.processprofiler3d.compviz.vr.HzdOpenVR;
import org.ralvovik.processprofiler3d.compviz.vr.IVRModeListener;
import org.ralvovik.processprofiler3d.compviz.vr.VRSettings;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * The VR key toggles VR mode: the headset runtime from the VRSettings preferences draws the frames,
 * two controller objects with their interactions join the scene, and the view manager switches to
 * the VR camera at the world scale vrScale.
 */
public class JIOpenVR extends JoglInteraction {

	/**
	 * Static, so it can be read without an instance. It is replaced by the loaded preference when
	 * VR starts.
	 */
	public static double vrScale = new VRSettings().getVRScale();

	private JoglInteractionManager iman;
	private HzdOpenVR hov = null;
	private boolean bToggle = false;
	private JSOVRController[] controllers = new JSOVRController[2];
	private JIVRControllerInteraction[] controllerInteractions = new JIVRControllerInteraction[2];

	public JIOpenVR(JoglInteractionManager iman) {
		this.iman = iman;
	}

	@Override
	public boolean keyPressed(JoglInputKeyEvent evt) {
		if (evt.getKeyCode() == PP3DKeyBindings.InitVR) {
			// The key only sets a flag; the switch happens in UpdateScene, where the scene is at
			// hand. Returning false lets the key pass on.
			bToggle = true;
		}
		return false;
	}

	// While VR is on every frame is drawn, as the headset poses change.
	@Override
	public boolean ShouldAnimate() {
		return bToggle || hov != null;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (!bToggle) return;
		bToggle = false;
		// The view manager must implement IVRModeListener.
		IVRModeListener vm = (IVRModeListener) iman.findInteraction(JIViewManager.class);
		if (hov == null) {
			VRSettings s = new VRSettings();
			s.LoadPreferences();
			HzdOpenVR vr = new HzdOpenVR(iman, s.getLibPath());
			// If Init fails, nothing is added and VR stays off; the next key press tries again.
			if (!vr.Init()) return;
			hov = vr;
			vrScale = s.getVRScale();
			for (int i = 0; i < 2; i++) {
				// Controllers are numbered 1 and 2.
				controllers[i] = new JSOVRController(hov, i + 1);
				scene.addSceneObject(controllers[i]);
				controllerInteractions[i] = new JIVRControllerInteraction(iman, controllers[i]);
				iman.addInteraction(controllerInteractions[i]);
			}
			vm.OnVRModeActivated();
			// The adapter is set last, after the controllers and view manager are ready.
			iman.setVRAdapter(hov);
		} else {
			// Switching off reverses the order: the adapter is cleared first and the runtime is
			// shut down last.
			iman.setVRAdapter(null);
			for (int i = 0; i < 2; i++) {
				scene.removeSceneObject(controllers[i]);
				iman.removeInteraction(controllerInteractions[i]);
			}
			vm.OnVRModeDeactivated();
			hov.Shutdown();
			hov = null;
		}
	}
}
