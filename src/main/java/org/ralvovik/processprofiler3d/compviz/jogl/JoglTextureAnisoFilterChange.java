/*
 * Pre-render task that sets a texture's anisotropic sample count.
 */
package org.ralvovik.processprofiler3d.compviz.jogl;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPreRenderTask;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;

public class JoglTextureAnisoFilterChange extends JoglPreRenderTask {
	
	private JoglTexture tex;
	private int numSamples = 1;
	
	public JoglTextureAnisoFilterChange(JoglTexture t, int s) {
		tex = t;
		numSamples = s;
	}

	public void Execute(GraphicsPipeline pipe) {
		// OpenGL texture parameters apply to the bound texture, so the bind must come before the
		// setter.
		tex.Bind(pipe);
		tex.setAnisoSamples(pipe, numSamples);
		tex.Unbind(pipe);
	}

}
