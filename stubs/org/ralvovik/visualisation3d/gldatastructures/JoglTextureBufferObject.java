// Stand-in for the 3D engine's GL data structures: an empty texture made as a framebuffer's colour
// attachment (arguments as for glTexImage2D), read afterwards as a JoglTexture.
package org.ralvovik.visualisation3d.gldatastructures;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.Texture;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglTextureBufferObject {
	private final JoglTexture texture;

	JoglTextureBufferObject(GraphicsPipeline pipe, int w, int h, int internalFormat, int level, int format, int type) {
		int[] ids = new int[1];
		pipe.gl.glGenTextures(1, ids, 0);
		pipe.gl.glBindTexture(GL.GL_TEXTURE_2D, ids[0]);
		pipe.gl.glTexImage2D(GL.GL_TEXTURE_2D, level, internalFormat, w, h, 0, format, type, null);
		pipe.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		pipe.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		pipe.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		pipe.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		pipe.gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		texture = new JoglTexture(new Texture(ids[0], true, GL.GL_TEXTURE_2D, w, h, w, h, false));
	}

	public JoglTexture getTexture() { return texture; }
}
