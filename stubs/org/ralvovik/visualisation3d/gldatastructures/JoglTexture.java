// Stand-in for the 3D engine's GL data structures: a 2-D texture (a JOGL Texture), loaded from the
// class path or wrapping a texture made elsewhere. A texture that could not be loaded binds nothing.
package org.ralvovik.visualisation3d.gldatastructures;

import java.io.InputStream;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglTexture {
	protected Texture tex;

	public JoglTexture(Texture tex) { this.tex = tex; }

	public static JoglTexture LoadTextureFromFile(GraphicsPipeline pipe, String resPath, boolean mipmap) {
		try {
			InputStream in = JoglTexture.class.getResourceAsStream(resPath);
			Texture t = TextureIO.newTexture(in, mipmap, resPath.substring(resPath.lastIndexOf('.') + 1));
			in.close();
			t.setTexParameteri(pipe.gl, GL.GL_TEXTURE_MIN_FILTER, mipmap ? GL.GL_LINEAR_MIPMAP_LINEAR : GL.GL_LINEAR);
			t.setTexParameteri(pipe.gl, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			t.setTexParameteri(pipe.gl, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			t.setTexParameteri(pipe.gl, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			return new JoglTexture(t);
		} catch (Exception e) {
			System.err.println("Texture " + resPath + " not loaded: " + e);
			return new JoglTexture(null);
		}
	}

	public Texture getTex() { return tex; }
	public int getTextureId() { return tex == null ? 0 : tex.getTextureObject(); }

	public void Bind(GraphicsPipeline pipe) {
		if (tex == null)
			return;
		pipe.gl.glEnable(GL.GL_TEXTURE_2D);
		tex.bind(pipe.gl);
	}

	public void Unbind(GraphicsPipeline pipe) {
		pipe.gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		pipe.gl.glDisable(GL.GL_TEXTURE_2D);
	}

	/** Sets the maximum anisotropy of this (bound) texture where the extension exists. */
	public void setAnisoSamples(GraphicsPipeline pipe, int n) {
		if (tex != null && pipe.gl.isExtensionAvailable("GL_EXT_texture_filter_anisotropic"))
			tex.setTexParameterf(pipe.gl, GL2.GL_TEXTURE_MAX_ANISOTROPY_EXT, n);
	}
}
