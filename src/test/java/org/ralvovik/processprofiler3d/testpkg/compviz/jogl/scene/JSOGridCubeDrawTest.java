package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * The project's grid and cube in a panel with the project's orbit camera, shown in a window.
 */
class JSOGridCubeDrawTest {

	private final JoglCamera cam = new JoglCamera();
	private final JoglPanel panel = new JoglPanel();
	private JFrame frame;

	private void Show() throws Exception {
		assertTrue(panel.isContextInitialized());
		JoglScene scene = new JoglScene();
		scene.setBackgroundColor(0, 0, 0);
		scene.addSceneObject(new JSOGrid(false, false, false, cam));
		scene.addSceneObject(new JSOCube());
		JICameraOrbit orbit = new JICameraOrbit(cam);
		orbit.setCamFocus(new JoglVectord3(0, 0, 0), new JoglVectord3(0, 4, 12));
		panel.setCamera(cam);
		panel.setScene(scene);
		panel.getInteractionManager().addInteraction(orbit);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(panel);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
	}

	private BufferedImage Frame() throws Exception {
		File png = File.createTempFile("frame", ".png");
		png.delete();
		panel.getInteractionManager().Screenshot(png.getPath());
		for (int i = 0; i < 200 && !png.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		return ImageIO.read(png);
	}

	@AfterEach
	void Close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void gridAndCubeLeaveTheirPixels() throws Exception {
		Show();
		BufferedImage img = Frame();
		// the cube's blue front face sits in the middle of the view
		int c = img.getRGB(img.getWidth() / 2, img.getHeight() / 2 + 10);
		assertTrue((c & 0xff) > 200 && (c >> 16 & 0xff) < 50, Integer.toHexString(c));
		// the red grid lines on the ground below the cube
		int red = 0;
		for (int y = img.getHeight() * 3 / 4; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) >> 16 & 0xff) > 100)
					red++;
		assertTrue(red > 50, "grid pixels: " + red);
	}

	@Test
	void rightDragTurnsTheOrbitCamera() throws Exception {
		Show();
		Frame();
		JoglVectord3 before = cam.GetPosition();
		Component canvas = panel.getComponent(0);
		long t = System.currentTimeMillis();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON3_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON3));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON3_DOWN_MASK, 200, 100, 0, false, MouseEvent.NOBUTTON));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, 0, 200, 100, 1, false, MouseEvent.BUTTON3));
		Frame();
		JoglVectord3 after = cam.GetPosition();
		assertTrue(Math.abs(after.getX() - before.getX()) > 1, before + " -> " + after);
		assertEquals(before.getMagnitude(), after.getMagnitude(), 1e-6);
	}
}
