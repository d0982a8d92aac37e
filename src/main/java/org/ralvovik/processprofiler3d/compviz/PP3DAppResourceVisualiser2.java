package org.ralvovik.processprofiler3d.compviz;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOResourceWheel;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * 3D resource view: the resource wheel (a ring band per resource, a bar per activity and cohort)
 * under an orbit camera, with the histogram matrix of the plain resource view over it.
 */
public class PP3DAppResourceVisualiser2 extends PP3DAppResourceVisualiser {

	public PP3DAppResourceVisualiser2(FrequencyTree ft) {
		super(ft);
	}

	@Override
	public void InitScene(JoglPanel panel, JoglScene scene) {
		// Added before super.InitScene, so the wheel comes ahead of the GUI in the scene.
		scene.addSceneObject(new JSOResourceWheel(ft));
		// the wheel stands on the ground, 70 wide and 100 high; seen from above at an angle
		JICameraOrbit orbit = new JICameraOrbit(cam);
		// The focus is at half the wheel's height. The camera is about 177 from it: sqrt(120² +
		// 50² + 120²).
		orbit.setCamFocus(new JoglVectord3(0, 50, 0), new JoglVectord3(120, 100, 120));
		panel.getInteractionManager().addInteraction(orbit);
		// The orbit uses the camera that the inherited InitCamera made.
		super.InitScene(panel, scene);
	}
}
