package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Font atlas text drawn in immediate mode: glyph coverage (atlas alpha) in the uniform colour textColor.
 */
public class JoglShaderTextRender extends JoglShader {
	public JoglShaderTextRender() {
		// The text colour comes from the textColor uniform, not from vertex data.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "textRenderVS", "textRenderFS");
	}
}
