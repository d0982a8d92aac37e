/*
 * Tests key V in the model view, first with VRLibPath set to a native library that
 * stubs/openvr/build.sh builds with gcc, then set to a file that does not exist. Each test saves
 * the path through VRSettings and then runs ModelViewJobTest.inView. Its lambda advances the step
 * field frame by frame: press V, wait, record the state, press V again, and check. The first test
 * reads the library's submitted-frame counts for eye 0 and eye 1 through JNA, so it can see that
 * both eyes were drawn while VR was on and that none were submitted after it was turned off.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOpenVR;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOVRController;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.compviz.vr.VRSettings;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

/** Key V in the model view, with VRLibPath at the headset stand-in and at a missing file. */
class VRModeJobTest {
	/**
	 * Instance fields shared between the lambda's frames; JUnit builds a new instance per test
	 * method, so step starts at 0 in each.
	 */
	private int step = 0, left, right;
	private String shown;

	private static void setLibPath(String path) {
		VRSettings s = new VRSettings();
		s.setLibPath(path);
		// Saved before inView opens the window.
		s.SavePreferences();
	}

	private static void pressV(JoglInteractionManager iman) {
		iman.findInteraction(JIOpenVR.class).keyPressed(new JoglInputKeyEvent(KeyEvent.VK_V, 'v'));
	}

	/** Camera mode, number of controller objects and scale of the net. */
	private static String state(JoglInteractionManager iman, JoglModelScene scene) {
		// For example, "desktop 0 1.0" means the desktop camera, no controller objects and an
		// unscaled root subnet.
		return (iman.findInteraction(JICameraBase.class) instanceof JICameraVR ? "VR" : "desktop") + " "
				+ scene.findSceneObjects(JSOVRController.class).size() + " " + scene.getPetriNet().getRootSubNet().getScale();
	}

	@Test
	@Timeout(120)
	void keyVDrawsBothEyesForTheHeadsetAndMovesTheControllerWithItsPose() throws Exception {
		// assumeTrue skips the test, rather than failing it, when the build script exits with a
		// nonzero code.
		assumeTrue(new ProcessBuilder("sh", "stubs/openvr/build.sh").inheritIO().start().waitFor() == 0, "gcc builds the headset stand-in");
		String lib = new File("target/libopenvr_standin.so").getAbsolutePath();
		setLibPath(lib);
		Function submitted = NativeLibrary.getInstance(lib).getFunction("StandIn_SubmittedFrames");
		String result = ModelViewJobTest.inView("net.pnml", (iman, scene) -> {
			// Both counts are read in every frame; the steps compare them with the counts saved
			// earlier.
			int l = submitted.invokeInt(new Object[] { 0 }), r = submitted.invokeInt(new Object[] { 1 });
			if (step == 0) {
				left = l;
				right = r;
				pressV(iman);
				step = 1;
			} else if (step == 1 && l > left + 1 && r > right + 1) {
				// the stand-in holds the controller 0.2 right, 1.2 up and 0.4 ahead of the tracking origin
				JoglCamera cam = ((JICameraBase) iman.findInteraction(JICameraBase.class)).getCamera();
				// The expected point is built from the camera's own axes, so the check holds
				// wherever the camera stands.
				JoglVectord3 expected = JoglVectord3.Add(JoglVectord3.Add(JoglVectord3.Add(cam.GetPosition(), JoglVectord3.Multiply(cam.GetLeftDir(), 0.2)),
						JoglVectord3.Multiply(cam.GetUpDir(), 1.2)), JoglVectord3.Multiply(cam.GetLookDir(), -0.4));
				JoglVectord3 at = scene.findSceneObjects(JSOVRController.class).get(0).getPosition();
				// The distance in millionths, rounded, so 0 means within 5e-7.
				shown = state(iman, scene) + ", controller off by " + Math.round(JoglVectord3.Subtract(at, expected).getMagnitude() * 1e6);
				pressV(iman);
				step = 2;
			} else if (step == 2) {
				// Resets the eye 0 count in the first frame after V was pressed again; step 3
				// reports how many frames arrived since, and 0 is expected.
				left = l;
				shown += "; " + state(iman, scene);
				step = 3;
			} else if (step == 3) {
				return shown + ", frames after: " + (l - left);
			}
			return null;
		});
		// While VR is on, the root scale must equal JIOpenVR.vrScale, and it must return to 1.0
		// afterwards.
		assertEquals("VR 2 " + JIOpenVR.vrScale + ", controller off by 0; desktop 0 1.0, frames after: 0", result);
	}

	@Test
	@Timeout(120)
	void missingRuntimeLeavesTheViewDrawing() throws Exception {
		setLibPath(new File("target/no-such-openvr.so").getAbsolutePath());
		File png = File.createTempFile("vrview", ".png");
		// Deleted so that exists() turns true only once Screenshot has written the file, which the
		// last step waits for.
		png.delete();
		String result = ModelViewJobTest.inView("net.pnml", (iman, scene) -> {
			if (step == 0) {
				pressV(iman);
				step = 1;
			} else if (step == 1) {
				shown = state(iman, scene);
				iman.Screenshot(png.getPath());
				step = 2;
			} else if (png.exists()) {
				return shown;
			}
			return null;
		});
		assertEquals("desktop 0 1.0", result);
		// A positive width shows that the screenshot was written and can be read as an image.
		assertTrue(ImageIO.read(png).getWidth() > 0);
	}
}
