package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Positions only, in the current colour that the pedestal materials set.
 */
public class JoglShaderSubNetPedestal extends JoglShader {
	public JoglShaderSubNetPedestal() {
		// This uses the grid's stage pair. The pedestal's look comes only from the colour its
		// material sets.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "gridShaderVS", "gridShaderFS");
	}
}
