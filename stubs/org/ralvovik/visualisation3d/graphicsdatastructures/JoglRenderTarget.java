// Stand-in for the 3D engine's render targets: where a frame is drawn (window or framebuffer).
package org.ralvovik.visualisation3d.graphicsdatastructures;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public abstract class JoglRenderTarget {
	private JoglVectord3 background = new JoglVectord3(0, 0, 0);

	public abstract void Bind(GraphicsPipeline pipe);
	public abstract void Unbind(GraphicsPipeline pipe);
	public abstract int getWidth();
	public abstract int getHeight();

	public double getAspect() { return getHeight() == 0 ? 1 : getWidth() / (double) getHeight(); }
	public void setBackgroundColor(JoglVectord3 c) { background = c; }
	public void FitViewport(GraphicsPipeline pipe) { pipe.gl.glViewport(0, 0, getWidth(), getHeight()); }

	/** Clears colour (to the background colour) and depth; depth writes are enabled for it. */
	public void Clear(GraphicsPipeline pipe) {
		pipe.gl.glClearColor((float) background.getX(), (float) background.getY(), (float) background.getZ(), 1);
		pipe.gl.glDepthMask(true);
		pipe.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		pipe.state.Apply(pipe.gl);
	}
}
