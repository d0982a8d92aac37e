/*
 * Renders the 3D resource view of resources.xes and checks it by reading pixels from screenshots.
 * The plain mining job gives the FrequencyTree whose activities, resources and cohorts index the
 * cells, and the v2 job gives the JoglPanel. JIResourceVis supplies each cell's rectangle in
 * device coordinates from -1 to 1, which assertCells turns into pixel positions. The test then
 * sends a left-button drag to the canvas and checks that the matrix moved by the dragged distance
 * and still shows the same counts.
 */
package org.ralvovik.processprofiler3d.resourceanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.resourceanalysis.interactions.JIResourceVis;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * The 3D resource view of resources.xes through the launcher: the histogram matrix shows one cell
 * per activity and resource with a bar per cohort as high as the log's count, the resource wheel
 * stands in the 3D scene, and a left drag pans the matrix.
 */
class ResourceViewJobTest {

	private static final File LOG = new File("src/test/resources/resources.xes");
	private final Launcher launcher = new Launcher();

	@BeforeAll
	static void keepAlive() {
		System.setProperty("launcher.keepAlive", "true");
	}

	@AfterEach
	void close() {
		for (JFrame frame : new ArrayList<JFrame>(launcher.windows)) {
			frame.dispose();
		}
	}

	private static BufferedImage frame(JoglPanel panel) throws Exception {
		// The temporary file is deleted at once, so its appearance signals that the screenshot
		// exists, and the wait is capped at 200 × 50 ms, ten seconds.
		File png = File.createTempFile("frame", ".png");
		png.delete();
		panel.getInteractionManager().Screenshot(png.getPath());
		for (int i = 0; i < 200 && !png.exists(); i++)
			Thread.sleep(50);
		// A short pause after the file appears gives the image time to be fully written before it
		// is read.
		Thread.sleep(200);
		return ImageIO.read(png);
	}

	/** Completions per activity, resource and cohort (A, B) in resources.xes. */
	private static int count(String activity, String resource, String cohort) {
		// For example, Register, Alice, A occurs twice and gives 2, and any combination not in the
		// list gives 0.
		return Collections.frequency(List.of("RegisterAliceA", "RegisterAliceA", "RegisterBobB", "CheckBobA", "CheckBobB", "CheckCarolA"),
				activity + resource + cohort);
	}

	/** Each cell's bar for cohort k (bin k+1 of the cohorts padded by an empty bin each side) is count/(max+1) of its height. */
	private static void assertCells(BufferedImage img, JIResourceVis vis, FrequencyTree ft) {
		// Screen y grows downward while device y grows upward, so the cell's top edge comes from y
		// plus its height (value 3) and its bottom edge from y alone.
		int w = img.getWidth(), h = img.getHeight(), bins = ft.getCohorts().size() + 2;
		for (int a = 0; a < ft.getActivities().size(); a++) {
			for (int r = 0; r < ft.getResources().size(); r++) {
				JoglVectord4 c = vis.getCellRect(a, r);
				int top = (int) Math.round((1 - c.getY() - c.getValue(3)) / 2 * h), bottom = (int) Math.round((1 - c.getY()) / 2 * h);
				for (int k = 0; k < ft.getCohorts().size(); k++) {
					// With two cohorts there are four bins, and cohort 0's bar is sampled at 1.5/4
					// of the cell width, the middle of bin 1.
					int x = (int) ((c.getX() + (k + 1.5) * c.getZ() / bins + 1) / 2 * w), bar = 0;
					// Two pixels at each end of the column are skipped to stay off the cell
					// border, and a pixel counts as bar when exactly one of red and green is above
					// 200.
					for (int y = top + 2; y < bottom - 2; y++) {
						int p = img.getRGB(x, y);
						if ((p >> 16 & 0xff) > 200 != (p >> 8 & 0xff) > 200)
							bar++;
					}
					String cell = ft.getActivities().get(a) + " " + ft.getResources().get(r) + " " + ft.getCohorts().get(k);
					// The largest count is 2, so bars are count/3 of the cell height, and
					// bar*3/height rounds back to the count, for example about 2/3 of the height
					// gives 2.
					assertEquals(count(ft.getActivities().get(a), ft.getResources().get(r), ft.getCohorts().get(k)),
							Math.round(bar * 3.0 / (bottom - top)), cell);
				}
			}
		}
	}

	@Test
	void resourceViewShowsTheCountsAndDragPansTheMatrix() throws Exception {
		launcher.load(LOG);
		FrequencyTree ft = (FrequencyTree) launcher.run("Process Profiler 3D: Mining Resource Patterns from Event Log").get(0);
		JoglPanel panel = (JoglPanel) launcher.run("Process Profiler 3D: Mining Resource Patterns from Event Log v2").get(0);
		JIResourceVis vis = null;
		// The interaction is polled for up to ten seconds until it exists and is visible, since it
		// may appear only after the job returns.
		for (int i = 0; i < 200 && (vis == null || !vis.isVisible()); i++) {
			Thread.sleep(50);
			vis = (JIResourceVis) panel.getInteractionManager().findInteraction(JIResourceVis.class);
		}
		BufferedImage img = frame(panel);
		assertEquals(List.of(2, 3), List.of(ft.getActivities().size(), ft.getResources().size()));
		assertCells(img, vis, ft);
		// the wheel's grey resource bands in the middle of the view
		int grey = 0;
		// Only the middle third of the width and the middle half of the height are scanned.
		for (int y = img.getHeight() / 4; y < img.getHeight() * 3 / 4; y++)
			for (int x = img.getWidth() / 3; x < img.getWidth() * 2 / 3; x++) {
				int p = img.getRGB(x, y) & 0xffffff;
				// Dividing by 0x10101 leaves no remainder only when red, green and blue are equal;
				// for example, 0x646464 is 100 × 0x10101, a grey inside the 80 to 140 range.
				if (p % 0x10101 == 0 && p / 0x10101 > 80 && p / 0x10101 < 140)
					grey++;
			}
		assertTrue(grey > 1000, "wheel pixels: " + grey);

		JoglVectord4 before = vis.getCellRect(0, 0);
		Component canvas = panel.getComponent(0);
		// The drag starts at three quarters of the canvas in each direction and moves 100 pixels
		// right and 60 pixels down.
		int x = canvas.getWidth() * 3 / 4, y = canvas.getHeight() * 3 / 4;
		long t = System.currentTimeMillis();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, x + 100, y + 60, 0, false, MouseEvent.NOBUTTON));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, 0, x + 100, y + 60, 1, false, MouseEvent.BUTTON1));
		img = frame(panel);
		JoglVectord4 after = vis.getCellRect(0, 0);
		// One pixel spans 2/width in device x, so 100 pixels shift x by 200/width, and moving down
		// lowers device y by 120/height.
		assertEquals(before.getX() + 200.0 / canvas.getWidth(), after.getX(), 1e-6);
		assertEquals(before.getY() - 120.0 / canvas.getHeight(), after.getY(), 1e-6);
		// After panning, each bar must still match its count at the cell's new position.
		assertCells(img, vis, ft);
	}
}
