/*
 * Captures a full panorama in one call to Execute. An empty cube texture is allocated, and one
 * frame buffer with a depth buffer is reused for six renders from the current camera position,
 * each render attaching a different face as its colour target. The filled cube is then converted
 * to a flat image and written to disk. A second pipeline built from pipe carries the capture
 * camera and target, so pipe's own camera is only read.
 */
package org.ralvovik.processprofiler3d.compviz.utils;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPreRenderTask;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTargetFramebuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Renders the scene around the camera's position into the six faces of a cube map (90 degree
 * views, without the GUI) and saves it as an equirectangular panorama, basePath + ".png".
 */
public class JoglCubeMapCapture extends JoglPreRenderTask {
	private static final int faceSize = 1024;
	/** Look direction and up vector of face GL_TEXTURE_CUBE_MAP_POSITIVE_X + i. */
	private static final double[][] faces = { { 1, 0, 0, 0, -1, 0 }, { -1, 0, 0, 0, -1, 0 }, { 0, 1, 0, 0, 0, 1 },
			{ 0, -1, 0, 0, 0, -1 }, { 0, 0, 1, 0, -1, 0 }, { 0, 0, -1, 0, -1, 0 } };
	private String basePath;

	public JoglCubeMapCapture(String basePath) {
		this.basePath = basePath;
	}

	public void Execute(GraphicsPipeline pipe) {
		GL2 gl = pipe.gl;
		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, id[0]);
		for (int i = 0; i < 6; i++)
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, GL.GL_RGB8, faceSize, faceSize, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, null);
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, 0);
		// Wraps the existing texture name so the converter can sample it; cube.destroy at the end
		// releases it.
		Texture cube = new Texture(id[0], true, GL.GL_TEXTURE_CUBE_MAP, faceSize, faceSize, faceSize, faceSize, false);

		JoglFrameBufferObject fbo = new JoglFrameBufferObject(pipe, faceSize, faceSize);
		fbo.Bind(pipe);
		fbo.AttachDepthBuffer(pipe, fbo.CreateRboAttachment(pipe, GL.GL_DEPTH_COMPONENT24));
		GraphicsPipeline p = new GraphicsPipeline(pipe);
		p.target = new JoglRenderTargetFramebuffer(fbo);
		p.target.setBackgroundColor(p.scene.getBackgroundColor());
		p.cam = new JoglCamera();
		p.cam.SetPosition(pipe.cam.GetPosition());
		p.scene.setDrawGui(false);
		for (int i = 0; i < 6; i++) {
			p.cam.SetLookDir(new JoglVectord3(faces[i][0], faces[i][1], faces[i][2]), new JoglVectord3(faces[i][3], faces[i][4], faces[i][5]));
			// The near and far planes are refitted for each face from the scene's boxes, because
			// the depth extent differs for each look direction.
			JoglVectord2 range = p.cam.calcDepthRange(p.scene.getBoundingBoxes());
			// A 90 degree field of view with aspect 1 makes the six frusta meet edge to edge and
			// cover the whole sphere around the position.
			p.cam.setCameraLens(new JoglCameraLensPerspective(90, 1, range.getX(), range.getY()));
			p.target.Bind(p);
			// Done after the target is bound, so this face becomes the colour output of the clear
			// and draw that follow.
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, id[0], 0);
			p.target.FitViewport(p);
			p.target.Clear(p);
			p.scene.Draw(p);
		}
		p.scene.setDrawGui(true);
		fbo.Unbind(pipe);
		// The frame buffer is released before conversion, but the cube texture stays alive until
		// the converter has read it.
		fbo.Dispose(pipe);

		JoglCubemapToEpirectConverter conv = new JoglCubemapToEpirectConverter();
		conv.Init(pipe);
		conv.renderToEpirect(pipe, cube);
		conv.writeToFileEpirect(basePath + ".png");
		conv.Dispose(pipe);
		cube.destroy(gl);
	}
}
