// Stand-in for the 3D engine's GL data structures: a renderbuffer attachment (multisampled when
// samples > 0).
package org.ralvovik.visualisation3d.gldatastructures;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglRenderBufferObject {
	private final int id;

	JoglRenderBufferObject(GraphicsPipeline pipe, int w, int h, int internalFormat, int samples) {
		int[] ids = new int[1];
		pipe.gl.glGenRenderbuffers(1, ids, 0);
		id = ids[0];
		pipe.gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, id);
		if (samples > 0)
			pipe.gl.glRenderbufferStorageMultisample(GL.GL_RENDERBUFFER, samples, internalFormat, w, h);
		else
			pipe.gl.glRenderbufferStorage(GL.GL_RENDERBUFFER, internalFormat, w, h);
		pipe.gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);
	}

	public int getRenderBufferId() { return id; }
}
