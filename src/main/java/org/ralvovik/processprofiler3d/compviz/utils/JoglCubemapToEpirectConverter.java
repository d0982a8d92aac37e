/*
 * Draws a given texture through MaterialEpirectConversion onto one oversized triangle in an
 * offscreen framebuffer of epiw by epih pixels, and returns the texture behind that framebuffer's
 * color attachment. Init must run before renderToEpirect, because both render helpers read the
 * framebuffers it creates. With samples above 1, drawing goes into a multisample renderbuffer and
 * is then blitted into the texture framebuffer; otherwise it goes straight into the texture
 * framebuffer. The last result is kept for writeToFileEpirect, and Dispose frees the framebuffers.
 */
package org.ralvovik.processprofiler3d.compviz.utils;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialEpirectConversion;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglMultiSampleFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglTextureBufferObject;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTargetFramebuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglCubemapToEpirectConverter {

	/**
	 * Static, so every instance shares one material; each render sets its texture again, so it
	 * holds the texture of the most recent call.
	 */
	private static MaterialEpirectConversion matEC = new MaterialEpirectConversion();
	/**
	 * Default output size is 4096 by 2048, a 2:1 width to height ratio.
	 */
	private int epiw = 4096;
	private int epih = 2048;

	/**
	 * Any value above 1 selects the multisample path in Init and renderToEpirect.
	 */
	private int samples = 1;

	public JoglCubemapToEpirectConverter() {
	}

	public JoglCubemapToEpirectConverter(int w, int h) {
		epiw = w;
		epih = h;
	}

	public JoglCubemapToEpirectConverter(int w, int h, int s) {
		epiw = w;
		epih = h;
		samples = s;
	}

	public void Init(GraphicsPipeline pipe) {
		if (samples > 1) {
			myfboms = new JoglMultiSampleFrameBufferObject(pipe, this.epiw, this.epih, samples);
			myfboms.Bind(pipe);
			myfboms.AttachColorBuffer0(pipe, myfboms.CreateRboAttachment(pipe, GL3.GL_RGBA8));

			if (!myfboms.isFramebufferComplete()) {
				System.out.println("Framebuffer failed to initialize.");
				// Dropping to 1 sends later renders to the single-sample helper, which still works
				// because myfbo is created just below in this same branch.
				samples = 1;
			}
			myfboms.Unbind(pipe);
			myfbo = new JoglFrameBufferObject(pipe, this.epiw, this.epih);
			myfbo.Bind(pipe);
			myfbo.AttachColorBuffer0(pipe,
					myfbo.CreateTboAttachment(pipe, GL2.GL_RGB, 0, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE));

			if (!myfbo.isFramebufferComplete()) {
				System.out.println("Framebuffer failed to initialize.");
			}
			myfbo.Unbind(pipe);

		} else {
			myfbo = new JoglFrameBufferObject(pipe, this.epiw, this.epih);
			myfbo.Bind(pipe);
			myfbo.AttachColorBuffer0(pipe,
					myfbo.CreateTboAttachment(pipe, GL2.GL_RGB, 0, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE));
			if (!myfbo.isFramebufferComplete()) {
				System.out.println("Framebuffer failed to initialize.");
			}
			myfbo.Unbind(pipe);
		}

	}

	public Texture renderToEpirect(GraphicsPipeline pipe, Texture t) {
		if (samples > 1) {
			return loadToEpirectHelperMS(pipe, t);
		} else {
			return loadToEpirectHelper(pipe, t);
		}
	}

	// a single triangle covering the whole viewport
	private Vector<JoglVectord3> GenerateGeometry() {

		// The corners are (0,2), (3,-1) and (-3,-1). At y=1 the sides pass through x=-1 and x=1,
		// and at y=-1 they span -3 to 3, so the square from -1 to 1 in x and y lies inside.
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(new JoglVectord3(0f, 2f, 1f));
		lst.add(new JoglVectord3(3f, -1f, 1f));
		lst.add(new JoglVectord3(-3f, -1f, 1f));
		return lst;
	}

	public JoglMesh CreateMesh() {
		JoglMesh jcm = new JoglMesh(GL2.GL_TRIANGLES);
		jcm.setVerts(GenerateGeometry());
		// Indices are generated for getNumVerts(), which is three here.
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(jcm.getNumVerts()));
		return jcm;
	}

	private JoglMultiSampleFrameBufferObject myfboms;
	private JoglFrameBufferObject myfbo;
	/**
	 * Created on the first render and then reused by both helpers, so the triangle mesh is
	 * uploaded only once.
	 */
	private IMeshDrawer vao = null;

	private Texture loadToEpirectHelper(GraphicsPipeline pipe, Texture t) {
		// Both helpers return the texture of myfbo's color attachment, so the multisample path
		// must resolve into myfbo before that texture is read.
		JoglTextureBufferObject tbo = (JoglTextureBufferObject) myfbo.getColorBuffer0();
		JoglRenderTargetFramebuffer jrtb = new JoglRenderTargetFramebuffer(myfbo);
		jrtb.Bind(pipe);
		jrtb.FitViewport(pipe);

		matEC.SetTexture(t);
		pipe.PushPipelineState(matEC);
		JoglCamera c = new JoglCamera();
		// Both helpers take the aspect from the target, so with the default size it is 2.0.
		c.setCameraLens(new JoglCameraLensPerspective(45.0, jrtb.getAspect()));
		c.DrawCamera(pipe);
		if (vao == null) {
			vao = new VAODrawer();
			vao.LoadMesh(pipe, CreateMesh());
		}
		vao.Draw(pipe);
		jrtb.Unbind(pipe);
		pipe.PopPipelineState(matEC);
		// Every call returns the same texture object, so a later render overwrites the contents
		// that an earlier caller holds.
		epi = tbo.getTexture().getTex();
		return epi;
	}

	private Texture loadToEpirectHelperMS(GraphicsPipeline pipe, Texture t) {
		JoglTextureBufferObject tbo = (JoglTextureBufferObject) myfbo.getColorBuffer0();
		JoglRenderTargetFramebuffer jrtb = new JoglRenderTargetFramebuffer(myfboms);
		jrtb.Bind(pipe);
		jrtb.FitViewport(pipe);

		matEC.SetTexture(t);
		pipe.PushPipelineState(matEC);
		JoglCamera c = new JoglCamera();
		c.setCameraLens(new JoglCameraLensPerspective(45.0, jrtb.getAspect()));
		c.DrawCamera(pipe);
		if (vao == null) {
			vao = new VAODrawer();
			vao.LoadMesh(pipe, CreateMesh());
		}
		vao.Draw(pipe);
		// The blit runs before the unbind and the pop, while the multisample buffer still holds
		// this frame.
		myfboms.BlitToFramebuffer(pipe, myfbo);
		jrtb.Unbind(pipe);
		pipe.PopPipelineState(matEC);
		epi = tbo.getTexture().getTex();
		return epi;
	}

	/**
	 * Stays null until the first render; writeToFileEpirect writes whatever it holds.
	 */
	private Texture epi = null;

	public void writeToFileEpirect(String fileName) {
		try {
			TextureIO.write(epi, new File(fileName));
		} catch (GLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Epirectangular panorama saved: " + fileName);
	}

	/**
	 * The null checks let Dispose run before Init, or after a single-sample Init that never
	 * created myfboms.
	 */
	public void Dispose(GraphicsPipeline pipe) {
		if (this.myfboms != null) {
			this.myfboms.Dispose(pipe);
		}
		if (this.myfbo != null) {
			this.myfbo.Dispose(pipe);
		}
	}
}
