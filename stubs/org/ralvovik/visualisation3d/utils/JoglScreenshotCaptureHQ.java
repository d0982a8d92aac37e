// Stand-in for the 3D engine's screenshots: renders the scene once offscreen at a given size with
// multisampling (capped at what GL offers), resolves it and writes it as a PNG.
package org.ralvovik.visualisation3d.utils;

import java.io.File;

import javax.imageio.ImageIO;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPreRenderTask;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglMultiSampleFrameBufferObject;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTargetFramebuffer;

public class JoglScreenshotCaptureHQ extends JoglPreRenderTask {
	private final String filePath;
	private final int width, height, samples;

	public JoglScreenshotCaptureHQ(String filePath, int width, int height, int samples) {
		this.filePath = filePath;
		this.width = width;
		this.height = height;
		this.samples = samples;
	}

	public void Execute(GraphicsPipeline pipe) {
		GL gl = pipe.gl;
		int[] max = new int[1];
		gl.glGetIntegerv(GL.GL_MAX_SAMPLES, max, 0);
		JoglMultiSampleFrameBufferObject ms = new JoglMultiSampleFrameBufferObject(pipe, width, height, Math.min(samples, max[0]));
		ms.Bind(pipe);
		ms.AttachDepthBuffer(pipe, ms.CreateRboAttachment(pipe, GL.GL_DEPTH_COMPONENT24));
		ms.AttachColorBuffer0(pipe, ms.CreateRboAttachment(pipe, GL.GL_RGBA8));
		JoglFrameBufferObject fbo = new JoglFrameBufferObject(pipe, width, height);
		fbo.Bind(pipe);
		fbo.AttachColorBuffer0(pipe, fbo.CreateRboAttachment(pipe, GL.GL_RGBA8));

		GraphicsPipeline p = new GraphicsPipeline(pipe);
		p.target = new JoglRenderTargetFramebuffer(ms);
		double aspect = p.cam.getCameraLens().getAspect();
		p.cam.setAspect(p.target.getAspect());
		p.target.Bind(p);
		p.target.FitViewport(p);
		p.target.setBackgroundColor(p.scene.getBackgroundColor());
		p.target.Clear(p);
		p.scene.Draw(p);
		p.cam.setAspect(aspect);
		ms.BlitToFramebuffer(p, fbo);
		fbo.Bind(pipe, GL.GL_READ_FRAMEBUFFER);
		try {
			ImageIO.write(new AWTGLReadBufferUtil(gl.getGLProfile(), false).readPixelsToBufferedImage(gl, 0, 0, width, height, true), "png", new File(filePath));
		} catch (Exception e) {
			System.err.println("Screenshot " + filePath + " not written: " + e);
		}
		fbo.Unbind(pipe);
		ms.Dispose(pipe);
		fbo.Dispose(pipe);
	}
}
