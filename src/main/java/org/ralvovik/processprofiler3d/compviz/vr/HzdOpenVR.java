/*
 * Drives a VR headset through an OpenVR runtime loaded with JNA from a library path, behind the
 * IVRAdapter interface. Init checks that the path names a file, loads it, starts the runtime as a
 * scene application, and only when the runtime reports no error does it fetch the system,
 * compositor and render-model wrappers and build the render info. Each Render call waits for
 * device poses, sets the two eye cameras from pose 0, refreshes controller objects, draws the
 * scene once per eye into a multisample framebuffer, resolves that into a texture framebuffer, and
 * submits each eye to the compositor. The right eye is then copied to the window, and the GUI is
 * drawn on top when enabled. The framebuffers are made on first use and shared by both eyes.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInterop;
import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInteropImpl;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModel;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModelTexture;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTrackedDevicePose;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglMultiSampleFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglTextureBufferObject;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTarget;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTargetFramebuffer;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.utils.IVRAdapter;

// OpenVR wrapper
public class HzdOpenVR implements IVRAdapter {
	/**
	 * Static, so a later TryLoadDLL from any instance replaces the library handle for all
	 * instances.
	 */
	private static OpenVRInterop vrio;
	private JoglInteractionManager iman;
	private HzdVRSystem myVrSys;
	private HzdVRCompositor myVrComp;
	private HzdVRRenderModels myVrModels;
	private VRRenderInfo myRInfo;
	/**
	 * Set only when the runtime reports no init error; Shutdown checks it so the runtime is shut
	 * down only after a successful start.
	 */
	private boolean bInitialized = false;
	private boolean bDrawGUI = true;
	private JoglFrameBufferObject myfbo;
	private JoglMultiSampleFrameBufferObject myfboms;

	private String libPath = "";

	public HzdOpenVR(JoglInteractionManager iman, String libPath) {
		this.iman = iman;
		this.libPath = libPath;
	}

	private static boolean TryLoadDLL(String libPath) {
		File f = new File(libPath);
		// A missing path or a directory fails here, before JNA is asked to load anything.
		if (!f.exists() || f.isDirectory()) {
			System.out.println("Could not load OpenVR DLL!");
			return false;
		}
		vrio = OpenVRInteropImpl.getOpenVRInteropInstance(libPath);
		return true;
	}

	@Override
	public boolean Init() {
		if (!HzdOpenVR.TryLoadDLL(this.libPath)) {
			return false;
		}
		System.out.println("IsHmdPresent: " + HzdOpenVR.vrio.VR_IsHmdPresent());
		System.out.println("IsRuntimeInstalled: " + HzdOpenVR.vrio.VR_IsRuntimeInstalled());
		System.out.println("RuntimePath: " + HzdOpenVR.vrio.VR_RuntimePath());

		int peError = 0;
		// Out parameter: the runtime writes its init error code into it, and that code is read
		// back into peError after the call.
		IntByReference ibr = new IntByReference();
		ibr.setValue(peError);

		HzdOpenVR.vrio.VR_InitInternal(ibr, OpenVRInterop.EVRApplicationType.VRApplication_Scene);

		peError = ibr.getValue();
		System.out.println("InitError: " + peError);
		final String strError = HzdOpenVR.vrio.VR_GetStringForHmdError(peError);
		System.out.println("InitErrorStr: " + strError);

		// Any code other than None returns false with bInitialized still false, so the wrapper
		// fields stay null.
		if (peError == OpenVRInterop.EVRInitError.None) {
			System.out.println("IsInterfaceValid (IVRSystem): "
					+ HzdOpenVR.vrio.VR_IsInterfaceVersionValid(HzdVRSystem.ivrSystemStr));
			System.out.println("IsInterfaceValid (IVRCompositor): "
					+ HzdOpenVR.vrio.VR_IsInterfaceVersionValid(HzdVRCompositor.ivrCompositorStr));
			System.out.println("IsInterfaceValid (IVRRenderModels): "
					+ HzdOpenVR.vrio.VR_IsInterfaceVersionValid(HzdVRRenderModels.ivrRenderModelsStr));

			this.myVrSys = HzdVRSystem.getInstance(HzdOpenVR.vrio);
			// myRInfo is built only when the system wrapper exists, yet Render reads myRInfo
			// without a null check.
			if (this.myVrSys != null) {
				HzdVRSystem.VR_RenderTargetSize targetSize = this.myVrSys.GetRecommendedRenderTargetSize();
				System.out.println(
						"Recommended rendertarget size: " + targetSize.getWidth() + "x" + targetSize.getHeight());
				this.myRInfo = new VRRenderInfo(this.myVrSys);
			}
			this.myVrComp = HzdVRCompositor.getInstance(HzdOpenVR.vrio);
			this.myVrModels = HzdVRRenderModels.getInstance(HzdOpenVR.vrio);

			bInitialized = true;
			return true;
		}

		return false;
	}

	@Override
	public void Shutdown() {
		if (this.bInitialized) {

			HzdOpenVR.vrio.VR_ShutdownInternal();
		}
	}

	public VRRenderInfo getRenderInfo() {
		return this.myRInfo;
	}

	/**
	 * Rebuilt each frame by UpdateControllers; a frame with no controller leaves the previous
	 * objects in place.
	 */
	public VRController controller1 = null;
	public VRController controller2 = null;

	/**
	 * Requires a successful Init, since it uses myVrComp, myVrSys and myRInfo directly.
	 */
	public void Render(GraphicsPipeline pipe) {
		// get current scene
		JoglScene scene = pipe.scene;
		JoglRenderTarget target = pipe.target;
		int numSamples = pipe.getGraphicsSettings().GetAntiAliasingSamples();

		// wait for poses, we need these for rendering
		VRTrackedDevicePose[] poses = this.myVrComp.WaitGetPoses();

		// update cameras with current hmd matrix
		VRHmdUtil hmd = new VRHmdUtil(this.iman, this.myVrSys, this.myRInfo);
		// Index 0 is the only pose passed for the head pose.
		hmd.setupCameras(scene, poses[0]);

		JoglCamera camLeft = hmd.camLeft;
		JoglCamera camRight = hmd.camRight;

		UpdateControllers(poses);

		// draw left now
		// enable MULTISAMPLING by using a MSO rendertarget
		scene.setDrawGui(false);
		// The sizes matter only on the first call, because the framebuffers are then kept at that
		// size.
		RenderHelperMS(pipe, camLeft, (int) this.myRInfo.sceneWidth, (int) this.myRInfo.sceneHeight, numSamples);
		// myfbo is null when creating it failed, and then the eye is not submitted.
		if (this.myfbo != null) {
			JoglTextureBufferObject tbo = (JoglTextureBufferObject) this.myfbo.getColorBuffer0();
			this.myVrComp.SubmitFrameLeft(pipe, tbo.getTexture(), this.myRInfo);
		}
		// draw right now
		// enable MULTISAMPLING by using a MSO rendertarget
		RenderHelperMS(pipe, camRight, (int) this.myRInfo.sceneWidth, (int) this.myRInfo.sceneHeight, numSamples);
		if (myfbo != null) {
			JoglTextureBufferObject tbo = (JoglTextureBufferObject) this.myfbo.getColorBuffer0();
			this.myVrComp.SubmitFrameRight(pipe, tbo.getTexture(), this.myRInfo);
			// Only the right eye is copied to the window, scaled to the target's width and height.
			this.myfbo.BlitToBackbuffer(pipe, target.getWidth(), target.getHeight());
		}
		scene.setDrawGui(true);

		if (this.bDrawGUI) {
			pipe.target.Bind(pipe);
			pipe.target.FitViewport(pipe);
			scene.DrawGui(pipe); // <-- draws the gui in the main window
			pipe.target.Unbind(pipe);
		}
	}

	/**
	 * For poses of classes [HMD, Controller, Controller], indices 1 and 2 become controller1 and
	 * controller2; any further controller overwrites controller2.
	 */
	private void UpdateControllers(VRTrackedDevicePose[] poses) {
		Vector<Integer> classLst = new Vector<Integer>();
		int cnum = 1;
		for (int i = 0; i < poses.length; i++) {

			int devClass = this.myVrSys.GetTrackedDeviceClass(i);

			classLst.add(devClass);
			
			if (devClass == OpenVRInterop.ETrackedDeviceClass.TrackedDeviceClass_Controller) {
				// devClass
				// 0 = invalid ; 1 = HMD; 2 = Controller;

				VRTrackedDevicePose cpose = (poses[i]);

				// Each controller pose is transformed relative to the camera of the JICameraBase
				// interaction.
				JICameraBase jcb = (JICameraBase) this.iman.findInteraction(JICameraBase.class);
				JoglCamera defaultCam = jcb.getCamera();
				VRTransform cT = new VRTransform(defaultCam);
				cT.transform(cpose);
				
				VR_TrackedDevice dev = this.myVrSys.GetTrackedDevice(i);
				
				VRController controller = new VRController(dev, cT);
				
				if (cnum == 1) {
					this.controller1 = controller;
				} else {
					this.controller2 = controller;
				}

				cnum++;
			}

		}
	}

	/**
	 * Builds myfbo with a depth renderbuffer and an RGBA texture. RenderHelperMS builds the same
	 * field without depth, so whichever helper creates it first decides its attachments.
	 */
	private void RenderHelper(GraphicsPipeline pipe, JoglCamera c, int resx, int resy) {
		if (this.myfbo == null) {
			this.myfbo = new JoglFrameBufferObject(pipe, resx, resy);
			this.myfbo.Bind(pipe);
			// create depth render buffer
			this.myfbo.AttachDepthBuffer(pipe, this.myfbo.CreateRboAttachment(pipe, GL2.GL_DEPTH_COMPONENT32));

			// create color texture -> in order to use it afterwards
			this.myfbo.AttachColorBuffer0(pipe,
					this.myfbo.CreateTboAttachment(pipe, GL.GL_RGBA8, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE));
			if (!this.myfbo.isFramebufferComplete()) {
				System.out.println("Framebuffer failed to initialize.");
				return;
			}
			this.myfbo.Unbind(pipe);
		}

		if (this.myfbo != null) {
			JoglRenderTargetFramebuffer jrtb = new JoglRenderTargetFramebuffer(this.myfbo);
			JoglVectord3 bgColor = pipe.scene.getBackgroundColor();
			jrtb.setBackgroundColor(bgColor);
			pipe.scene.setDrawGui(false);
			jrtb.Bind(pipe);
			jrtb.FitViewport(pipe);

			jrtb.Clear(pipe);
			// The scene is drawn through newPipe, which gets the eye camera and this target, while
			// pipe's own cam and target are not assigned here.
			GraphicsPipeline newPipe = new GraphicsPipeline(pipe);
			newPipe.cam = c;
			newPipe.target = jrtb;
			pipe.scene.Draw(newPipe);
			jrtb.Unbind(pipe);
			pipe.scene.setDrawGui(true);
		}
	}

	private void RenderHelperMS(GraphicsPipeline pipe, JoglCamera c, int resx, int resy, int samples) {
		if (this.myfboms == null) {
			// Created with the first size and sample count, and again after a failed one. Later
			// calls reuse it unchanged.
			this.myfboms = new JoglMultiSampleFrameBufferObject(pipe, resx, resy, samples);
			this.myfboms.Bind(pipe);
			// create depth render buffer
			this.myfboms.AttachDepthBuffer(pipe, this.myfboms.CreateRboAttachment(pipe, GL2.GL_DEPTH_COMPONENT32));

			// create color render buffer (msaa)
			this.myfboms.AttachColorBuffer0(pipe, this.myfboms.CreateRboAttachment(pipe, GL.GL_RGBA8));
			// Disposing and nulling the field makes the next call try again; returning skips this
			// eye entirely.
			if (!this.myfboms.isFramebufferComplete()) {
				System.out.println("Framebuffer (MS) failed to initialize.");
				this.myfboms.Unbind(pipe);
				this.myfboms.Dispose(pipe);
				this.myfboms = null;
				return;
			}
			this.myfboms.Unbind(pipe);
		}
		// resolve target
		if (this.myfbo == null) {
			this.myfbo = new JoglFrameBufferObject(pipe, resx, resy);
			this.myfbo.Bind(pipe);
			// create color texture -> in order to use it afterwards
			this.myfbo.AttachColorBuffer0(pipe,
					this.myfbo.CreateTboAttachment(pipe, GL.GL_RGBA8, 0, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE));
			// On failure myfbo goes back to null, so Render skips submitting and the next call
			// rebuilds it.
			if (!this.myfbo.isFramebufferComplete()) {
				System.out.println("Framebuffer failed to initialize.");
				this.myfbo.Unbind(pipe);
				this.myfbo.Dispose(pipe);
				this.myfbo = null;
				return;
			}
			this.myfbo.Unbind(pipe);
		}

		if (this.myfboms != null && this.myfbo != null) {
			JoglRenderTargetFramebuffer jrtb = new JoglRenderTargetFramebuffer(this.myfboms);
			jrtb.setBackgroundColor(pipe.scene.getBackgroundColor());
			// The GUI is turned off while an eye is drawn and turned on again afterwards.
			pipe.scene.setDrawGui(false);
			jrtb.Bind(pipe);
			jrtb.FitViewport(pipe);

			jrtb.Clear(pipe);
			GraphicsPipeline newPipe = new GraphicsPipeline(pipe);
			newPipe.target = jrtb;
			newPipe.cam = c;
			pipe.scene.Draw(newPipe);

			// Resolves the multisample image into myfbo's texture before the pipeline returns to
			// Render for submission.
			this.myfboms.BlitToFramebuffer(pipe, this.myfbo);

			this.myfboms.Bind(pipe, GL2.GL_DRAW_FRAMEBUFFER);
			jrtb.Unbind(pipe);
			pipe.scene.setDrawGui(true);
		}
	}

	/**
	 * Delegates to the render-model wrapper, which is null unless Init succeeded, so calling this
	 * earlier throws a NullPointerException.
	 */
	public VRRenderModel LoadMesh(String m) {
		return this.myVrModels.LoadRenderModel(m);
	}

	/**
	 * Hands a model from LoadMesh back to the runtime wrapper; needs a successful Init like
	 * LoadMesh.
	 */
	public void FreeMesh(VRRenderModel vrm) {
		this.myVrModels.FreeRenderModel(vrm);
	}

	/**
	 * Loads a render-model texture by its id through the same wrapper, so it also needs a
	 * successful Init.
	 */
	public VRRenderModelTexture LoadTexture(int texture_id) {
		return this.myVrModels.LoadTexture(texture_id);
	}

}
