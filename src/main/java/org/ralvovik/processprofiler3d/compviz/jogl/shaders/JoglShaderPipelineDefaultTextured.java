package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Position and texture coordinates (inPosition, inTexCoord); texture on unit 0 times the current colour.
 */
public class JoglShaderPipelineDefaultTextured extends JoglShader {
	public JoglShaderPipelineDefaultTextured() {
		// The vertex stage is vaoShaderVS, and only the fragment stage is pipelineDefaultTextured.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "vaoShaderVS", "pipelineDefaultTexturedFS");
	}
}
