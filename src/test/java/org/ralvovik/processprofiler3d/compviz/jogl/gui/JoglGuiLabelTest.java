/*
 * Renders a label, a checked checkbox and a translucent red rectangle through the project's GUI
 * layer over a lazily built, checkerboard-textured cube in an 800x600 Swing frame. It then asks
 * the panel's interaction manager for a screenshot and counts yellowish pixels. The frame is
 * really shown, so the test needs a GL-capable display. The label's rect is given in -1..1
 * coordinates with y up and is mapped to image pixels with y down. More than 100 text-coloured
 * pixels must fall inside it, and none outside it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import org.junit.jupiter.api.Test;
import org.ralvovik.processprofiler3d.compviz.fileio.DefaultFontData;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglOpenVRMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderOpenVRMesh;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * The project's GUI widgets drawn under Xvfb over a textured, lit cube; the screenshot must show
 * the label's (yellow) text inside the label's rect and nowhere else.
 */
public class JoglGuiLabelTest {

	/** A cube with a checkerboard texture, lit by the project's textured-mesh shader. */
	static class TexturedCube extends JoglSceneObject {
		/**
		 * Null until the first DrawObject call; mesh, shader and texture are built there because
		 * they need the pipeline passed in, and the null check makes that happen once.
		 */
		private IMeshDrawer vao;
		private JoglShader shad;
		private JoglTexture tex;

		@Override
		public void DrawObject(GraphicsPipeline pipe) {
			if (vao == null) {
				JoglOpenVRMesh m = new JoglOpenVRMesh(7, 24);
				Vector<JoglVectord3> v = new Vector<>(), n = new Vector<>();
				Vector<JoglVectord2> t = new Vector<>();
				for (int f = 0; f < 6; f++) {
					// Face f points along axis f % 3, outward positive for f 0..2 and negative for
					// f 3..5, while u and w are the two other axes; for f = 4, a = (0,-1,0), u = z
					// and w = x.
					JoglVectord3 a = Axis(f % 3, f < 3 ? 1 : -1), u = Axis((f + 1) % 3, 1), w = Axis((f + 2) % 3, 1);
					for (int c = 0; c < 4; c++) {
						// Corners c = 0..3 get (su, sw) = (-1,-1), (1,-1), (1,1), (-1,1), walking
						// round the face; texture coordinates map -1..1 to 0..1.
						double su = c == 1 || c == 2 ? 1 : -1, sw = c >= 2 ? 1 : -1;
						// Each vertex is a + su*u + sw*w, so every corner lies on the cube from -1
						// to 1 on each axis.
						v.add(JoglVectord3.Add(a, JoglVectord3.Add(JoglVectord3.Multiply(u, su), JoglVectord3.Multiply(w, sw))));
						n.add(a);
						t.add(new JoglVectord2((su + 1) / 2, (sw + 1) / 2));
					}
				}
				m.setVerts(v);
				m.setTexCoords(t);
				m.setNormals(n);
				// 24 is 6 faces times 4 corners, in the order the loops added them.
				m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(24));
				vao = new VAODrawer();
				vao.LoadMesh(pipe, m);
				shad = new JoglShaderOpenVRMesh();
				shad.Create(pipe);
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 64; x++)
					for (int y = 0; y < 64; y++)
						img.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0) ? 0xffffff : 0x3060c0);
				tex = new JoglTexture(AWTTextureIO.newTexture(pipe.gl.getGLProfile(), img, false));
			}
			// Texture and shader are bound before the draw and released in reverse order after it.
			tex.Bind(pipe);
			shad.Bind(pipe);
			vao.Draw(pipe);
			shad.Unbind(pipe);
			tex.Unbind(pipe);
		}

		private static JoglVectord3 Axis(int i, double s) { return new JoglVectord3(i == 0 ? s : 0, i == 1 ? s : 0, i == 2 ? s : 0); }
	}

	/**
	 * Red and green above 150 with blue below 90: the label's colour (1,1,0) passes, while the
	 * white checkerboard squares and the white checkbox fail on blue.
	 */
	private static boolean IsText(int rgb) {
		return (rgb >> 16 & 255) > 150 && (rgb >> 8 & 255) > 150 && (rgb & 255) < 90;
	}

	@Test
	public void labelLeavesTextPixelsWhereItStands() throws Exception {
		// registered where the project's 3D views start
		JoglResourceManager.AddResource("DefaultFont", new DefaultFontData());
		JoglPanel panel = new JoglPanel();
		JoglScene scene = new JoglScene();
		scene.setBackgroundColor(0.1f, 0.1f, 0.15f);
		scene.addSceneObject(new TexturedCube());
		JSOGraphicalUserInterface gui = new JSOGraphicalUserInterface();
		scene.addSceneObject(gui);

		FontFormat ff = new FontFormat();
		// 0.06 / (4/3) = 0.045, the 4:3 ratio of the 800x600 frame set below.
		ff.width = 0.06 / (4.0 / 3.0);
		ff.height = 0.06;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f, 1.0f, 0.0f);
		JoglGuiLabel label = new JoglGuiLabel(ff);
		// Read as x, y, width and height in -1..1 coordinates, as the check below uses them: x
		// from -0.9 to 0.1, y from 0.7 to 0.8.
		label.setRect(-0.9f, 0.7f, 1.0f, 0.1f);
		label.setPadding(0.02f);
		label.setText("Waiting time per cohort");
		label.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(label);
		JoglGuiCheckBox box = new JoglGuiCheckBox();
		box.setRect(-0.9f, 0.5f, 0.075f, 0.1f);
		box.setColor(1.0f, 1.0f, 1.0f);
		box.setBackColor(JoglGuiStyle.backColor);
		box.setChecked(true);
		gui.AddGuiObject(box);
		JoglGuiColoredRect rect = new JoglGuiColoredRect();
		rect.setRect(0.4f, -0.9f, 0.5f, 0.3f);
		rect.setColor(0.9f, 0.2f, 0.2f, 0.7f);
		gui.AddGuiObject(rect);

		JoglCamera cam = new JoglCamera();
		cam.SetPosition(new JoglVectord3(3.0, 2.5, 4.0));
		cam.SetLookAt(new JoglVectord3(0.0, 0.0, 0.0));
		panel.setCamera(cam);
		panel.setScene(scene);
		JFrame frame = new JFrame("GUI test");
		// Swing components are added and shown on the event thread, and invokeAndWait returns only
		// once the frame is visible.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
		Path shot = Path.of("target", "gui-label.png");
		// Removed first so the wait below stops on the new screenshot, not on a file left by an
		// earlier run.
		Files.deleteIfExists(shot);
		panel.getInteractionManager().Screenshot(shot.toString());
		// Polls at most 200 times 50 ms, about 10 s, for the file to appear.
		for (int i = 0; i < 200 && !Files.exists(shot); i++)
			Thread.sleep(50);
		// Extra pause after the file appears, giving the writer time to finish before it is read.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(frame::dispose);
		BufferedImage img = ImageIO.read(shot.toFile());

		// label rect (y up) in image pixels (y down)
		int w = img.getWidth(), h = img.getHeight();
		// For an 800x600 image: x0 = 0.05 * 800 = 40, x1 = 0.55 * 800 = 440, y0 = 0.1 * 600 = 60,
		// y1 = 0.15 * 600 = 90.
		int x0 = (int) ((-0.9 + 1) / 2 * w), x1 = (int) ((0.1 + 1) / 2 * w);
		int y0 = (int) ((1 - 0.8) / 2 * h), y1 = (int) ((1 - 0.7) / 2 * h);
		int inside = 0, outside = 0;
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (IsText(img.getRGB(x, y))) {
					// Half-open bounds, matching the truncation of the edges above.
					if (x >= x0 && x < x1 && y >= y0 && y < y1)
						inside++;
					else
						outside++;
				}
		assertTrue(inside > 100, "text pixels in the label: " + inside);
		// Any text-coloured pixel outside the label fails, whether it comes from the cube, the
		// checkbox or the red rectangle.
		assertEquals(0, outside);
	}
}
