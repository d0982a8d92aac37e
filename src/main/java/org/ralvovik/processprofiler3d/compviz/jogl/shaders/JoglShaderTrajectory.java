/*
 * Loads the same vertex and fragment programs as the default coloured pipeline shader, so both
 * draw identically.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * 3D geometry with per-vertex colours (inPosition, inColor).
 */
public class JoglShaderTrajectory extends JoglShader {
	public JoglShaderTrajectory() {
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "pipelineDefaultColoredVS", "pipelineDefaultColoredFS");
	}
}
