/*
 * On each scene update, recomputes the camera's depth range from the scene's bounding boxes. It
 * then swaps in a new perspective lens with the same field of view and aspect, using that range's
 * x and y as the lens's last two arguments.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLens;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIDepthRangeCompressor extends JoglInteraction {
	
	private JoglCamera cam = null;
	public JIDepthRangeCompressor(JoglCamera c) {
		super();
		cam = c;
		zlevel = 1000.0f;
	}

	public void UpdateScene(JoglScene scene) {
		JoglVectord2 r1 = cam.calcDepthRange(scene.getBoundingBoxes());
		JoglCameraLens oldLens = cam.getCameraLens();
		// Cameras with any other lens type are left unchanged.
		if(oldLens instanceof JoglCameraLensPerspective) {
			JoglCameraLensPerspective oldLensP = (JoglCameraLensPerspective)oldLens;
			cam.setCameraLens(new JoglCameraLensPerspective(
					oldLensP.getFieldOfView(),
					oldLens.getAspect(),
					r1.getX(),
					r1.getY()));
		}
	}
	
}
