package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Full-screen pass turning the bound cube map into an equirectangular image; positions are given in clip space.
 */
public class JoglShaderGenerateEpirect extends JoglShader {
	public JoglShaderGenerateEpirect() {
		// This uses its own generateEpirect stages, not the pipeline's default vertex stage.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "generateEpirectVS", "generateEpirectFS");
	}
}
