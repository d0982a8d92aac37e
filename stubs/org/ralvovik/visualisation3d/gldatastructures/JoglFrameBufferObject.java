// Stand-in for the 3D engine's GL data structures: an offscreen framebuffer of a fixed size with a
// depth and a colour attachment (renderbuffer or texture). Unbind returns to the window's framebuffer.
package org.ralvovik.visualisation3d.gldatastructures;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglFrameBufferObject {
	protected final int id, width, height;
	private Object color0;
	private boolean complete;

	public JoglFrameBufferObject(GraphicsPipeline pipe, int w, int h) {
		int[] ids = new int[1];
		pipe.gl.glGenFramebuffers(1, ids, 0);
		id = ids[0];
		width = w;
		height = h;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public Object getColorBuffer0() { return color0; }
	/** Status after the last attachment. */
	public boolean isFramebufferComplete() { return complete; }

	public void Bind(GraphicsPipeline pipe) { Bind(pipe, GL.GL_FRAMEBUFFER); }
	public void Bind(GraphicsPipeline pipe, int target) { pipe.gl.glBindFramebuffer(target, id); }
	public void Unbind(GraphicsPipeline pipe) { pipe.gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, pipe.gl.getContext().getDefaultDrawFramebuffer()); }

	public JoglRenderBufferObject CreateRboAttachment(GraphicsPipeline pipe, int internalFormat) {
		return new JoglRenderBufferObject(pipe, width, height, internalFormat, 0);
	}

	public JoglTextureBufferObject CreateTboAttachment(GraphicsPipeline pipe, int internalFormat, int level, int format, int type) {
		return new JoglTextureBufferObject(pipe, width, height, internalFormat, level, format, type);
	}

	public void AttachDepthBuffer(GraphicsPipeline pipe, Object att) { Attach(pipe, GL.GL_DEPTH_ATTACHMENT, att); }

	public void AttachColorBuffer0(GraphicsPipeline pipe, Object att) {
		Attach(pipe, GL.GL_COLOR_ATTACHMENT0, att);
		color0 = att;
	}

	/** Attaches to this (bound) framebuffer. */
	private void Attach(GraphicsPipeline pipe, int point, Object att) {
		GL2 gl = pipe.gl;
		if (att instanceof JoglRenderBufferObject)
			gl.glFramebufferRenderbuffer(GL.GL_FRAMEBUFFER, point, GL.GL_RENDERBUFFER, ((JoglRenderBufferObject) att).getRenderBufferId());
		else
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, point, GL.GL_TEXTURE_2D, ((JoglTextureBufferObject) att).getTexture().getTextureId(), 0);
		complete = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER) == GL.GL_FRAMEBUFFER_COMPLETE;
	}

	/**
	 * Copies the colour of this framebuffer, scaled, into the window's framebuffer (w x h). Copied as
	 * pixels, not blitted, since a blit cannot write into a multisampled window.
	 */
	public void BlitToBackbuffer(GraphicsPipeline pipe, int w, int h) {
		GL2 gl = pipe.gl;
		gl.glBindFramebuffer(GL.GL_READ_FRAMEBUFFER, id);
		gl.glBindFramebuffer(GL.GL_DRAW_FRAMEBUFFER, gl.getContext().getDefaultDrawFramebuffer());
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glWindowPos2i(0, 0);
		gl.glPixelZoom(w / (float) width, h / (float) height);
		gl.glCopyPixels(0, 0, width, height, GL2.GL_COLOR);
		gl.glPopAttrib();
		Unbind(pipe);
	}

	public void Dispose(GraphicsPipeline pipe) { pipe.gl.glDeleteFramebuffers(1, new int[] { id }, 0); }
}
