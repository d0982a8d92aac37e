package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;

/**
 * A render model's diffuse texture owned by the runtime: unWidth x unHeight RGBA bytes (the sizes
 * are unsigned 16-bit).
 */
public class VRRenderModelTexture extends Structure {
	public short unWidth;
	public short unHeight;
	public Pointer rubTextureMapData;

	public VRRenderModelTexture(Pointer p) {
		super(p);
		read();
	}

	protected List<String> getFieldOrder() {
		return Arrays.asList("unWidth", "unHeight", "rubTextureMapData");
	}

	/**
	 * Uploads the pixels as an RGBA8 texture; needs the GL context of pipe to be current.
	 */
	public JoglTexture loadTexture(GraphicsPipeline pipe) {
		// The mask undoes Java's sign extension. A stored size of 0x8000 reads as -32768 and
		// becomes 32768.
		int w = unWidth & 0xFFFF, h = unHeight & 0xFFFF;
		TextureData data = new TextureData(pipe.gl.getGLProfile(), GL.GL_RGBA8, w, h, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
				false, false, false, rubTextureMapData.getByteBuffer(0, w * h * 4), null);
		return new JoglTexture(TextureIO.newTexture(pipe.gl, data));
	}
}
