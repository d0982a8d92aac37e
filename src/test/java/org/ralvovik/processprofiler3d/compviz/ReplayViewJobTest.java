package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplayPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * "Visualize Replay" run through the host launcher under Xvfb. In aligned.xes, t1 and t2 can be
 * replayed (t3 lacks the split): t1 does C at 10 min, B and the join at 30, D at 60; t2 does the
 * split and B at 5 min, C and the join at 20, D at 40. Both start together, so at 15 min their
 * tokens wait in p2 and p5 (t1) and in p3 and p4 (t2); at 50 min in "B&C done" (t1) and end (t2).
 */
class ReplayViewJobTest {
	/**
	 * Title of the view plugin, run after the profile plugin or a loaded profile.
	 */
	static final String VIS = "Process Profiler 3D: Visualize Replay";

	@TempDir
	Path tmp;

	static JoglInputMouseEvent mouse(double x, double y) {
		return new JoglInputMouseEvent(1, x, y, false, false);
	}

	/** Clicks the panel at a point of the screen given in GUI coordinates ([-1, 1], y up). */
	static void click(JILogReplayPanel p, double x, double y) {
		// GUI x in [-1, 1] goes to [0, 1] from the left, and y is flipped to top-down. For
		// example, (-0.88, -0.9) becomes (0.06, 0.95).
		p.mousePressed(mouse((x + 1) / 2, (1 - y) / 2));
		p.mouseReleased(mouse((x + 1) / 2, (1 - y) / 2));
	}

	static JoglPanel open(List<File> files, String... plugins) throws Exception {
		System.setProperty("launcher.keepAlive", "true");
		Launcher l = new Launcher();
		for (File f : files) {
			l.load(f);
		}
		for (String p : plugins) {
			l.run(p);
		}
		// The view is the last window opened, and its first component is the 3D panel.
		return (JoglPanel) l.windows.get(l.windows.size() - 1).getContentPane().getComponent(0);
	}

	String tokensAt(JoglPanel panel, double share, boolean pause) throws Exception {
		return tokensAt(panel, share, pause, 4, 0xff0000);
	}

	/**
	 * Once the replay panel is up: pauses it if asked (clicks Play/Pause), clicks the time bar at the
	 * given share of the replay's length (none if NaN) and returns the places whose token spot (a
	 * token of the first cohort sits 4 units off the centre on x and z, other cohorts' on it) has the
	 * cohort's colour in the next frame.
	 */
	String tokensAt(JoglPanel panel, double share, boolean pause, double off, int colour) throws Exception {
		// The screenshot is written from the draw thread and read here only after the future
		// completes.
		File shot = Files.createTempFile(tmp, "shot", ".png").toFile();
		CompletableFuture<TreeMap<String, int[]>> spots = new CompletableFuture<TreeMap<String, int[]>>();
		JoglInteraction ji = new JoglInteraction() {
			TreeMap<String, int[]> at = null;

			@Override
			public boolean ShouldAnimate() {
				// Frames keep coming until the token spots are handed over.
				return !spots.isDone();
			}

			@Override
			public void UpdateScene(JoglScene scene) {
				JoglInteractionManager iman = panel.getInteractionManager();
				JILogReplayPanel p = (JILogReplayPanel) iman.findInteraction(JILogReplayPanel.class);
				// The replay panel may not be registered in the first frames, so this waits until
				// it is.
				if (spots.isDone() || p == null) {
					return;
				}
				// The spots are handed over on the frame after the one that clicked and asked for
				// the screenshot.
				if (at != null) {
					spots.complete(at);
					return;
				}
				if (pause) {
					click(p, -0.88, -0.9);
				}
				if (!Double.isNaN(share)) {
					// The time bar spans x from -0.6 to 0.5. A share of 0.25 clicks at -0.325.
					click(p, -0.6 + 1.1 * share, -0.9);
				}
				JoglCamera cam = ((JICameraBase) iman.findInteraction(JICameraBase.class)).getCamera();
				at = new TreeMap<String, int[]>();
				for (JSOPnPlace pl : ((JoglModelScene) scene).getPetriNet().getPlaces()) {
					// The token spot is offset in the net's local frame, then turned into world
					// coordinates.
					JoglVectord3 s = cam.ProjectToScreen(pl.getParentNet().relativeToAbsolute(JoglVectord3.Add(pl.getPosition(), new JoglVectord3(off, 0, off))),
							cam.getCameraLens().getAspect());
					// Projected coordinates lie in [-1, 1]. Both axes map with (1 - s) / 2 to
					// image pixels.
					at.put(pl.getOrgNode().getLabel(), new int[] { (int) ((1 - s.getX()) / 2 * panel.getWidth()), (int) ((1 - s.getY()) / 2 * panel.getHeight()) });
				}
				iman.Screenshot(shot.getPath());
			}
		};
		panel.getInteractionManager().addInteraction(ji);
		// Waits up to 90 s, inside the test's 180 s timeout, and throws TimeoutException when it
		// runs out.
		TreeMap<String, int[]> at = spots.get(90, TimeUnit.SECONDS);
		panel.getInteractionManager().removeInteraction(ji);
		BufferedImage img = ImageIO.read(shot);
		String red = "";
		for (String place : at.keySet()) {
			int rgb = img.getRGB(at.get(place)[0], at.get(place)[1]);
			// Each channel may differ by up to 99 from the cohort colour, so shaded tokens still
			// match. Names come in TreeMap order, so they are alphabetical.
			if (Math.abs((rgb >> 16 & 255) - (colour >> 16 & 255)) < 100 && Math.abs((rgb >> 8 & 255) - (colour >> 8 & 255)) < 100
					&& Math.abs((rgb & 255) - (colour & 255)) < 100) {
				red += (red.isEmpty() ? "" : ", ") + place;
			}
		}
		return red;
	}

	@Test
	@Timeout(180)
	void tokensMoveAlongTheNetAsTheTimestampsSay() throws Exception {
		JoglPanel panel = open(List.of(new File("src/test/resources/net.pnml"), new File("src/test/resources/aligned.xes")),
				"Process Profiler 3D: Generate Performance Profile 2", VIS);
		// A share of 0.25 of the 60 min replay is 15 min.
		assertEquals("p2, p3, p4, p5", tokensAt(panel, 0.25, true));
		Thread.sleep(3000);
		// NaN clicks nothing. Three seconds after pausing, the tokens must still be where they
		// were at 15 min.
		assertEquals("p2, p3, p4, p5", tokensAt(panel, Double.NaN, false), "paused");
		// A share of 50 / 60 is 50 min.
		assertEquals("B&C done, end", tokensAt(panel, 50 / 60.0, false));
	}

	/** A net without initial marking: the view puts one token on the start place and replays as before. */
	@Test
	@Timeout(180)
	void netWithoutInitialMarkingGetsOneOnItsStartPlace() throws Exception {
		File net = tmp.resolve("unmarked.pnml").toFile();
		// Removing the marking element leaves a net with no initial token.
		Files.writeString(net.toPath(),
				Files.readString(Path.of("src/test/resources/net.pnml")).replace("<initialMarking><text>1</text></initialMarking>", ""));
		// The profile is loaded from profile.pcf instead of being generated.
		JoglPanel panel = open(List.of(net, new File("src/test/resources/aligned.xes"), new File("src/test/resources/profile.pcf")), VIS);
		assertEquals("p2, p3, p4, p5", tokensAt(panel, 0.25, true));
	}

	/**
	 * Cohorts a to e (one per value of "Cohort"; t4 and t5 are copies of t3, which cannot be replayed): t2's
	 * tokens, of the fifth cohort, wait on the centres of their places, in the fifth colour (cyan).
	 */
	@Test
	@Timeout(180)
	void tokensOfAFifthCohortWaitOnTheirPlaces() throws Exception {
		String xes = Files.readString(Path.of("src/test/resources/aligned.xes"));
		// Cuts from t3's start to </log>, so t3 must be the last trace.
		String t3 = xes.substring(xes.indexOf("<trace><string key=\"concept:name\" value=\"t3\""), xes.indexOf("</log>"));
		xes = xes.replace("</log>", t3.replace("t3", "t4") + t3.replace("t3", "t5") + "</log>");
		// Each entry is "trace:cohort". The first two characters are the trace name and everything
		// from index 3 on is the cohort.
		String[] cohorts = { "t1:a", "t2:e", "t3:b", "t4:c", "t5:d" };
		for (String c : cohorts)
			xes = xes.replace("value=\"" + c.substring(0, 2) + "\"/>", "value=\"" + c.substring(0, 2) + "\"/><string key=\"Cohort\" value=\"" + c.substring(3) + "\"/>");
		File log = tmp.resolve("cohorts.xes").toFile();
		Files.writeString(log.toPath(), xes);
		JoglPanel panel = open(List.of(new File("src/test/resources/net.pnml"), log), "Process Profiler 3D: Generate Performance Profile 2", VIS);
		// An offset of 0 is used because t2's cohort is not the first, so its tokens sit on the
		// place centres.
		assertEquals("p3, p4", tokensAt(panel, 0.25, true, 0, 0x00ffff));
	}

	/** A log of t3 alone, which cannot be replayed: the replay panel still comes up, empty. */
	@Test
	@Timeout(180)
	void logWithoutReplayableTracesStillShowsThePanel() throws Exception {
		String xes = Files.readString(Path.of("src/test/resources/aligned.xes"));
		// Keeps everything before t1 and everything from t3 on, which drops t1 and t2.
		xes = xes.substring(0, xes.indexOf("<trace><string key=\"concept:name\" value=\"t1\""))
				+ xes.substring(xes.indexOf("<trace><string key=\"concept:name\" value=\"t3\""));
		File log = tmp.resolve("t3.xes").toFile();
		Files.writeString(log.toPath(), xes);
		JoglPanel panel = open(List.of(new File("src/test/resources/net.pnml"), log), "Process Profiler 3D: Generate Performance Profile 2", VIS);
		assertEquals(true, PerformanceViewJobTest.onDrawThread(panel,
				scene -> panel.getInteractionManager().findInteraction(JILogReplayPanel.class) != null ? true : null));
	}
}
