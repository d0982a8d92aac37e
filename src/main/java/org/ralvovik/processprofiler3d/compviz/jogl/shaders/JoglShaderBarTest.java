package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Per-vertex colours like JoglShaderTrajectory, overlaid with diagonal screen stripes.
 */
public class JoglShaderBarTest extends JoglShader {
	public JoglShaderBarTest() {
		// This shares its vertex stage with JoglShaderPipelineDefaultColored, and only the
		// fragment stage differs.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "pipelineDefaultColoredVS", "barTestFS");
	}
}
