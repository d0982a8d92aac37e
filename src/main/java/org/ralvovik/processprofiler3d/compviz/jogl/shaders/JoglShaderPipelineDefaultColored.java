/*
 * Loads the default coloured pipeline's vertex and fragment programs from the resources folder and
 * sets no uniforms of its own.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Position and per-vertex RGBA colour (attributes inPosition, inColor).
 */
public class JoglShaderPipelineDefaultColored extends JoglShader {
	public JoglShaderPipelineDefaultColored() {
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "pipelineDefaultColoredVS", "pipelineDefaultColoredFS");
	}
}
