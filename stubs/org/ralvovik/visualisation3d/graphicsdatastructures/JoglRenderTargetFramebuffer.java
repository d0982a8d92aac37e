// Stand-in for the 3D engine's render targets: drawing into an offscreen framebuffer (plain or
// multisampled).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;

public class JoglRenderTargetFramebuffer extends JoglRenderTarget {
	private final JoglFrameBufferObject fbo;

	public JoglRenderTargetFramebuffer(JoglFrameBufferObject fbo) { this.fbo = fbo; }

	public void Bind(GraphicsPipeline pipe) { fbo.Bind(pipe); }
	public void Unbind(GraphicsPipeline pipe) { fbo.Unbind(pipe); }
	public int getWidth() { return fbo.getWidth(); }
	public int getHeight() { return fbo.getHeight(); }
}
