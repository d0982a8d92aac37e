package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensOrthographic;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Grid for orthographic views, drawn on a quad in view space: each fragment is mapped back to the
 * world through the camera's position and axes, and grid lines are drawn where it lies on them.
 */
public class JoglShaderGridOrtho extends JoglShader {
	public JoglShaderGridOrtho() {
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "gridOrthoVS", "gridOrthoFS");
	}

	/**
	 * Nothing to pass: the quad is already sized in the lens's view units.
	 */
	public void applyCameraLens(GraphicsPipeline pipe, JoglCameraLensOrthographic lens) {
	}

	public void applyCamera(GraphicsPipeline pipe, JoglCamera cam) {
		// The camera gives only a left direction, so right is its negation.
		JoglVectord3 right = JoglVectord3.Multiply(cam.GetLeftDir(), -1.0);
		SetUniform(pipe, "camPos", cam.GetPosition());
		SetUniform(pipe, "camRight", right);
		// up = right x look. Example: look (0,0,-1) and left (-1,0,0) give right (1,0,0) and up
		// (0,1,0).
		SetUniform(pipe, "camUp", JoglVectord3.Cross(right, cam.GetLookDir()));
	}
}
