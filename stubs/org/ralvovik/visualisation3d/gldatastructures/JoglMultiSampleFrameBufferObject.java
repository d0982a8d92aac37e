// Stand-in for the 3D engine's GL data structures: a multisampled offscreen framebuffer; its colour is
// resolved into a plain framebuffer by a blit.
package org.ralvovik.visualisation3d.gldatastructures;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglMultiSampleFrameBufferObject extends JoglFrameBufferObject {
	private final int samples;

	public JoglMultiSampleFrameBufferObject(GraphicsPipeline pipe, int w, int h, int samples) {
		super(pipe, w, h);
		this.samples = samples;
	}

	public JoglMultiSampleRenderBufferObject CreateRboAttachment(GraphicsPipeline pipe, int internalFormat) {
		return new JoglMultiSampleRenderBufferObject(pipe, width, height, internalFormat, samples);
	}

	public void BlitToFramebuffer(GraphicsPipeline pipe, JoglFrameBufferObject dst) {
		pipe.gl.glBindFramebuffer(GL.GL_READ_FRAMEBUFFER, id);
		pipe.gl.glBindFramebuffer(GL.GL_DRAW_FRAMEBUFFER, dst.id);
		pipe.gl.glBlitFramebuffer(0, 0, width, height, 0, 0, dst.width, dst.height, GL.GL_COLOR_BUFFER_BIT, GL.GL_NEAREST);
		Unbind(pipe);
	}
}
