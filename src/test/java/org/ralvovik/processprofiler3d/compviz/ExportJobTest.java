/*
 * Exercises the export panel and the Y and U keys of the 3D views. Each test first points the
 * JIExportPanel "BaseFilePath" preference at a stem inside a temporary folder, so that each file
 * written lands there and can be read back. at finds a GUI label by scanning the screen, and the
 * export helpers click through the panel with it. Model tests check the OBJ, MTL, SVG and CSV
 * against the net loaded separately. The screenshot test drives three modes through a callback
 * that is written to be run repeatedly. The profile test reads the transition and pair CSVs
 * written for profile.pcf.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDropdownBox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIExportPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIModelExport;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOptionsPanelManager;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/** The export panel and the screenshot key of the 3D views, with the panel's base path in a temporary folder. */
class ExportJobTest {
	/**
	 * A fresh folder per test; the preference written in each test points into it.
	 */
	@TempDir
	Path dir;

	/** Where the mouse ([0, 1], y down) points at the GUI label showing text. */
	static JoglInputMouseEvent at(JoglScene scene, String text) {
		// Scans x from 0.4 to 1 and y from 0 to 0.6 in steps of 0.004, row by row. It returns the
		// topmost, then leftmost, point whose object is a label with exactly this text.
		JSOGraphicalUserInterface gui = (JSOGraphicalUserInterface) scene.findSceneObject(JSOGraphicalUserInterface.class);
		for (double y = 0; y < 0.6; y += 0.004)
			for (double x = 0.4; x < 1; x += 0.004) {
				JoglGuiObject o = gui.GetObjectFromPos(x, y);
				if (o instanceof JoglGuiLabel && ((JoglGuiLabel) o).getText().equals(text))
					return new JoglInputMouseEvent(1, x, y, false, false);
			}
		// The scan found no label with this text anywhere in the searched area.
		throw new AssertionError(text + " is not shown");
	}

	/** Opens the export tab and gives its panel. */
	static JIExportPanel exportPanel(JoglInteractionManager iman, JoglScene scene) {
		((JIOptionsPanelManager) iman.findInteraction(JIOptionsPanelManager.class)).mouseClicked(at(scene, "Export"));
		// Looked up only after the tab click, so this is the panel that the Export tab opened.
		return (JIExportPanel) iman.findInteraction(JIExportPanel.class);
	}

	/** Opens the export tab and clicks the panel's buttons in turn. */
	static String clickExports(JoglInteractionManager iman, JoglScene scene, String... buttons) {
		// With no buttons given, this only opens the Export tab, which the screenshot test relies
		// on.
		JIExportPanel panel = exportPanel(iman, scene);
		for (String b : buttons)
			assertTrue(panel.mouseClicked(at(scene, b)), b);
		// Returns a non-null value in every case.
		return "clicked";
	}

	static long count(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).count();
	}

	@Test
	@Timeout(120)
	void modelExportsHoldTheNetsElements() throws Exception {
		// With base "net" the exports are net.obj, net.mtl, net.svg and net.csv.
		Preferences.userNodeForPackage(JIExportPanel.class).put("BaseFilePath", dir.resolve("net").toString());
		ModelViewJobTest.inView("net.pnml", (iman, scene) -> clickExports(iman, scene, "Export Model OBJ", "Export Model SVG", "Export Model CSV"));
		// The net is loaded on its own, so the expected counts come from the model and not from
		// the view.
		Petrinet net = (Petrinet) new Launcher().load(new File("src/test/resources/net.pnml"));

		List<String> obj = Files.readAllLines(dir.resolve("net.obj"));
		assertEquals("mtllib net.mtl", obj.get(0));
		// Expects one OBJ object per place, one per transition and one per arc.
		assertEquals(List.of((long) net.getPlaces().size(), (long) net.getTransitions().size(), (long) net.getEdges().size()),
				List.of(count(obj, "o Place_"), count(obj, "o Transition_"), count(obj, "o Arc_")));
		long verts = count(obj, "v ");
		// OBJ face indices are 1-based, so each must lie between 1 and the number of "v " lines.
		assertTrue(obj.stream().filter(l -> l.startsWith("f ")).flatMap(l -> List.of(l.substring(2).split(" ")).stream())
				.allMatch(i -> Integer.parseInt(i) >= 1 && Integer.parseInt(i) <= verts));
		List<String> mtl = Files.readAllLines(dir.resolve("net.mtl"));
		// Every material used by the OBJ must be declared in the MTL file.
		assertTrue(obj.stream().filter(l -> l.startsWith("usemtl ")).allMatch(l -> mtl.contains("newmtl " + l.substring(7))));
		String svg = Files.readString(dir.resolve("net.svg"));
		assertTrue(svg.startsWith("<svg") && svg.contains("<polygon"), svg.substring(0, Math.min(200, svg.length())));

		List<String> csv = Files.readAllLines(dir.resolve("net.csv"));
		assertEquals(",NodeType,Label,xPos,yPos", csv.get(0));
		// The first CSV column is dropped, so the rows can be compared without it.
		List<String> rows = csv.stream().skip(1).map(l -> l.substring(l.indexOf(',') + 1)).collect(Collectors.toList());
		assertTrue(rows.containsAll(List.of("3,start,0.0,100.0", "1,A,75.0,100.0", "2,split,225.0,100.0", "1,B,375.0,50.0", "3,end,750.0,100.0")), rows.toString());
		// Each edge of the net has one "4,Edge" row.
		assertEquals(net.getEdges().size(), count(rows, "4,Edge"));

		// each place of the OBJ is a disc around the place's position in the CSV
		List<String> centres = new ArrayList<String>();
		// Running sums of x, y and z plus a vertex count for the current place object; null inside
		// any other object.
		double[] sum = null;
		for (String l : obj) {
			// A new object closes the previous place. Its centre pairs the average x with the
			// average z, e.g. vertices averaging (100, 0, 50) give "100,50".
			if (l.startsWith("o ")) {
				if (sum != null)
					centres.add(Math.round(sum[0] / sum[3]) + "," + Math.round(sum[2] / sum[3]));
				sum = l.startsWith("o Place_") ? new double[4] : null;
			} else if (sum != null && l.startsWith("v ")) {
				String[] v = l.split(" ");
				for (int k = 0; k < 3; k++)
					sum[k] += Double.parseDouble(v[k + 1]);
				sum[3]++;
			}
		}
		// The CSV positions of rows starting with "3," are rounded and sorted, and must equal the
		// sorted OBJ place centres.
		assertEquals(rows.stream().filter(r -> r.startsWith("3,")).map(r -> r.split(","))
				.map(r -> Math.round(Double.parseDouble(r[2])) + "," + Math.round(Double.parseDouble(r[3]))).sorted().collect(Collectors.toList()),
				centres.stream().sorted().collect(Collectors.toList()));
	}

	/** The Y key writes the model's OBJ, MTL, SVG and CSV side by side at the base path. */
	@Test
	@Timeout(120)
	void yKeyWritesTheModelCsvBesideTheObj() throws Exception {
		// With base "y" the key should write y.obj and y.csv.
		Preferences.userNodeForPackage(JIExportPanel.class).put("BaseFilePath", dir.resolve("y").toString());
		ModelViewJobTest.inView("net.pnml", (iman, scene) -> ((JIModelExport) iman.findInteraction(JIModelExport.class))
				.keyPressed(new JoglInputKeyEvent(KeyEvent.VK_Y, 'y')) ? null : "pressed");
		assertTrue(Files.exists(dir.resolve("y.obj")));
		assertEquals(",NodeType,Label,xPos,yPos", Files.readAllLines(dir.resolve("y.csv")).get(0));
	}

	@Test
	@Timeout(120)
	void baseInAMissingFolderWritesNothingAndTheViewGoesOn() throws Exception {
		// The subfolder is never created by the test.
		Path missing = dir.resolve("missing");
		Preferences.userNodeForPackage(JIExportPanel.class).put("BaseFilePath", missing.resolve("net").toString());
		ModelViewJobTest.inView("net.pnml", (iman, scene) -> clickExports(iman, scene, "Export Model OBJ", "Export Model SVG", "Export Model CSV"));
		// The exports did not create the missing folder.
		assertFalse(Files.exists(missing));
	}

	/** Pixels in the lower two thirds (below the export panel) that are white like the tops of places and transitions. */
	static int whitePixels(BufferedImage img) {
		// Starts at a third of the height; for example, an image 300 pixels high is scanned from
		// row 100 to 299. Masking off the alpha byte means only the RGB value must be 0xffffff.
		int n = 0;
		for (int y = img.getHeight() / 3; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				n += (img.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
		return n;
	}

	@Test
	@Timeout(120)
	void screenshotKeyWritesAPictureInEachMode() throws Exception {
		// Each screenshot is written as view.png.
		Preferences.userNodeForPackage(JIExportPanel.class).put("BaseFilePath", dir.resolve("view").toString());
		Path png = dir.resolve("view.png");
		List<String> modes = List.of("Screenshot", "Screenshot - HQ", "Cubemap");
		List<BufferedImage> shots = new ArrayList<BufferedImage>();
		List<String> taken = new ArrayList<String>();
		// pressed counts U presses. A new press happens only when it equals the number of pictures
		// read, so no press happens while a picture is still pending.
		int[] pressed = { 0 };
		// screenshotType is static, so an earlier test could have left another mode selected.
		JIModelExport.screenshotType = "Screenshot"; // as in a new session
		ModelViewJobTest.inView("net.pnml", (iman, scene) -> {
			try {
				// Reading the picture, recording the mode and deleting the file makes the next
				// screenshot detectable as a new file.
				if (Files.exists(png)) {
					shots.add(ImageIO.read(png.toFile()));
					taken.add(JIModelExport.screenshotType);
					Files.delete(png);
				} else if (pressed[0] == shots.size()) {
					// The first round keeps the default mode. Later rounds click the label showing
					// the current mode and then choose the next mode in the list; for example,
					// with one shot read, "Screenshot" is clicked and then "Screenshot - HQ".
					if (shots.size() == 0)
						clickExports(iman, scene);
					else {
						((JIExportPanel) iman.findInteraction(JIExportPanel.class)).mouseClicked(at(scene, JIModelExport.screenshotType));
						((JIDropdownBox) iman.findInteraction(JIDropdownBox.class)).mouseClicked(at(scene, modes.get(shots.size())));
					}
					((JIModelExport) iman.findInteraction(JIModelExport.class)).keyPressed(new JoglInputKeyEvent(KeyEvent.VK_U, 'u'));
					pressed[0]++;
				}
				// Null keeps the callback running until all three pictures have been read.
				return shots.size() == 3 ? "written" : null;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		assertEquals(modes, taken);
		// The HQ picture must have the same size as the plain screenshot.
		assertEquals(shots.get(0).getWidth() + "x" + shots.get(0).getHeight(), shots.get(1).getWidth() + "x" + shots.get(1).getHeight());
		// The cubemap picture must be twice as wide as it is high.
		assertEquals(2 * shots.get(2).getHeight(), shots.get(2).getWidth());
		for (BufferedImage img : shots)
			assertTrue(whitePixels(img) > 500, "net shown: " + whitePixels(img));
		// straight up, the panorama shows the background
		BufferedImage cube = shots.get(2);
		// The top row is sampled every 64 pixels. For s = 16, 8 and 0, each channel must be within
		// 2 of the matching byte of 0x4d80b3: 0x4d, 0x80 and 0xb3 in turn.
		for (int x = 0; x < cube.getWidth(); x += 64)
			for (int s = 0; s < 24; s += 8)
				assertEquals(0x4d80b3 >> s & 255, cube.getRGB(x, 0) >> s & 255, 2);
	}

	@Test
	@Timeout(120)
	void profileViewExportsTheProfilesValues() throws Exception {
		Preferences.userNodeForPackage(JIExportPanel.class).put("BaseFilePath", dir.resolve("profile").toString());
		Path csv = dir.resolve("profile.csv");
		JoglPanel panel = PerformanceViewJobTest.open("net.pnml", "profile.pcf");
		int[] frames = { 0 };
		// The callback returns null until it can export, and then returns the lines of the three
		// files.
		List<List<String>> written = PerformanceViewJobTest.onDrawThread(panel, scene -> {
			JoglInteractionManager iman = panel.getInteractionManager();
			// the net's geometry is built when it is first drawn
			if (PerformanceViewJobTest.barTops(scene).isEmpty() || frames[0]++ < 2)
				return null;
			List<List<String>> files = new ArrayList<List<String>>();
			JIExportPanel export = exportPanel(iman, scene);
			// Both transition CSVs go to profile.csv, so each file is read right after its click,
			// before the next export overwrites it.
			for (String b : List.of("Export Transition Data CSV", "Export Transition Pair Data CSV", "Export Model OBJ")) {
				assertTrue(export.mouseClicked(at(scene, b)), b);
				files.add(readAllLines(b.endsWith("OBJ") ? dir.resolve("profile.obj") : csv));
			}
			return files;
		});
		// The window is closed after the draw-thread work, before the assertions.
		SwingUtilities.getWindowAncestor(panel).dispose();
		// A: durations 1, 3 and 8 minutes in cases of 1, 1 and 2 runs; D: 2 minutes
		assertEquals(List.of("\"Label\", \"Cohort\", \"A\", \"B\", \"C\", \"D\", \"join\", \"split\", ",
				"\"aligned_frequency\", \"All\", \"4\", \"-\", \"-\", \"-\", \"-\", \"-\", ",
				"\"duration_max\", \"All\", \"8m\", \"-\", \"-\", \"2m\", \"-\", \"-\", ",
				"\"duration_mean\", \"All\", \"4m\", \"-\", \"-\", \"2m\", \"-\", \"-\", ",
				"\"duration_med\", \"All\", \"3m\", \"-\", \"-\", \"2m\", \"-\", \"-\", ",
				"\"duration_min\", \"All\", \"1m\", \"-\", \"-\", \"2m\", \"-\", \"-\", "), written.get(0).subList(1, 7));
		// join -> D: waiting 30, 20 and 10 minutes
		assertEquals(List.of("\"Label\", \"Cohort\", \"join - D\", ", "\"waiting_time_max\", \"All\", \"30m\", ",
				"\"waiting_time_mean\", \"All\", \"20m\", ", "\"waiting_time_med\", \"All\", \"20m\", ",
				"\"waiting_time_min\", \"All\", \"10m\", "), written.get(1).subList(1, 6));
		// the bar over A is part of the scene's geometry
		assertTrue(written.get(2).contains("o BarChart_00000000-0000-0000-0000-000000000101"));
	}

	/**
	 * Wraps IOException unchecked, so the helper can be called from inside the draw-thread lambda.
	 */
	static List<String> readAllLines(Path p) {
		try {
			return Files.readAllLines(p);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
