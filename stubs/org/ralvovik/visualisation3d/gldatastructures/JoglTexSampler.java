// Stand-in for the 3D engine's GL data structures: a GL3 sampler object (filtering for a texture unit).
package org.ralvovik.visualisation3d.gldatastructures;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglTexSampler {
	private final int id;

	public JoglTexSampler(GraphicsPipeline pipe) {
		int[] ids = new int[1];
		pipe.gl.getGL3().glGenSamplers(1, ids, 0);
		id = ids[0];
	}

	public void setMinFilter(GL3 gl3, int f) { gl3.glSamplerParameteri(id, GL.GL_TEXTURE_MIN_FILTER, f); }
	public void setMagFilter(GL3 gl3, int f) { gl3.glSamplerParameteri(id, GL.GL_TEXTURE_MAG_FILTER, f); }
	public void setMaxAnisotropy(GL3 gl3, int n) { gl3.glSamplerParameterf(id, GL2.GL_TEXTURE_MAX_ANISOTROPY_EXT, n); }
	public void Bind(GL3 gl3, int unit) { gl3.glBindSampler(unit, id); }
	public void Unbind(GL3 gl3, int unit) { gl3.glBindSampler(unit, 0); }
}
