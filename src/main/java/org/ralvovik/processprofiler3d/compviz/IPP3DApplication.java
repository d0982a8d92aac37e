package org.ralvovik.processprofiler3d.compviz;

import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * A 3D view: the visualiser plug-in asks it for the camera when it makes the panel;
 * PP3DApplicationInitializer lets it build the scene objects and interactions on the first frame,
 * on the drawing thread.
 */
public interface IPP3DApplication {
	/**
	 * Runs before InitScene. The views keep this camera and use it while they build the scene.
	 */
	JoglCamera InitCamera(JoglPanel panel);

	void InitScene(JoglPanel panel, JoglScene scene);
}
