/*
 * Runs the "Visualize Performance Profile" job through the launcher on test resources and checks
 * the live 3D view it opens. open loads the files, runs the job and returns the first window's
 * first component as the panel. onDrawThread injects a temporary interaction whose UpdateScene
 * applies a function to the scene each frame until it returns non-null, and hands that result back
 * to the test thread within 60 seconds. The tests read bar heights per transition, check that a
 * profile not matching the net is refused, sample screenshot pixels along a magnet line, and drive
 * the p-level box with key events.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOptionsPanelManager;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENSignificance;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENTransVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInputNumeric;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroup;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/** "Visualize Performance Profile" run through the host launcher on a net and its imported profile, under Xvfb. */
class PerformanceViewJobTest {
	/**
	 * Passed to Launcher.run as the job name.
	 */
	static final String VIS = "Process Profiler 3D: Visualize Performance Profile";

	/**
	 * Runs f on the panel's drawing thread (the engine updates every interaction each frame) until it gives a result.
	 */
	static <T> T onDrawThread(JoglPanel panel, Function<JoglScene, T> f) throws Exception {
		// Completed on the drawing thread and read by the test thread.
		CompletableFuture<T> result = new CompletableFuture<T>();
		JoglInteraction ji = new JoglInteraction() {
			@Override
			public boolean ShouldAnimate() {
				// Reports the interaction as animating only while the result is still open.
				return !result.isDone();
			}

			@Override
			public void UpdateScene(JoglScene scene) {
				try {
					// Once the result is set, f is not applied again, even on a frame that runs
					// before the interaction is removed.
					T t = result.isDone() ? null : f.apply(scene);
					if (t != null) {
						result.complete(t);
					}
				} catch (Throwable e) {
					// Any throwable from f, assertion errors included, surfaces in get as an
					// ExecutionException.
					result.completeExceptionally(e);
				}
			}
		};
		panel.getInteractionManager().addInteraction(ji);
		try {
			// Throws TimeoutException after 60 seconds; the finally block removes the interaction
			// in every case.
			return result.get(60, TimeUnit.SECONDS);
		} finally {
			panel.getInteractionManager().removeInteraction(ji);
		}
	}

	static JoglPanel open(String... files) throws Exception {
		System.setProperty("launcher.keepAlive", "true");
		Launcher l = new Launcher();
		for (String f : files) {
			// Paths are relative to the working directory.
			l.load(new File("src/test/resources/" + f));
		}
		l.run(VIS);
		// Casts the first content component of the first window; anything else fails with
		// ClassCastException.
		return (JoglPanel) l.windows.get(0).getContentPane().getComponent(0);
	}

	/** The top of each transition's bars, by transition id, for transitions that have bars. */
	static TreeMap<String, Double> barTops(JoglScene scene) {
		// A TreeMap sorts by id, so toString gives a fixed order for the string assertion.
		TreeMap<String, Double> tops = new TreeMap<String, Double>();
		for (JSOPSENTransitionVisualizationLayer layer : scene.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			for (JSODataVisGroup g : layer.elements) {
				// Empty groups are skipped, so transitions without bars have no key.
				if (!g.isEmpty()) {
					// The key drops the first 24 characters of parentRef; the value is the top y
					// of the group's box.
					tops.put(g.parentRef.substring(24), g.getAABB().getMax().getY());
				}
			}
		}
		return tops;
	}

	@Test
	@Timeout(120)
	void profileShownAsBarsPerTransition() throws Exception {
		JoglPanel panel = open("net.pnml", "profile.pcf");
		TreeMap<String, Double> tops = onDrawThread(panel, scene -> {
			JIPSENTransVisDriver driver = (JIPSENTransVisDriver) panel.getInteractionManager().findInteraction(JIPSENTransVisDriver.class);
			// Returning null makes onDrawThread try again on the next frame.
			if (driver == null) {
				return null;
			}
			driver.setLabel1("duration_mean");
			driver.setLabel2("duration_mean");
			return barTops(scene);
		});
		// A's mean duration is 4 minutes, D's 2; heights over the whole model (Global Max), 50 at most
		assertEquals("{000000000101=50.0, 000000000106=25.0}", tops.toString());
	}

	/** profile.pcf holds the waiting times of join->D, and hnet.pnml has no join: the view is refused. */
	@Test
	void profileOfAnotherNetIsRefused() throws Exception {
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/hnet.pnml"));
		l.load(new File("src/test/resources/profile.pcf"));
		// An empty result list from run means the view was not created.
		assertTrue(l.run(VIS).isEmpty());
	}

	/** The magnet line of join -> D (the only pair, so at full height) is drawn along its raised curve, red as cohort All. */
	@Test
	@Timeout(120)
	void magnetLineRisesAboveItsArc() throws Exception {
		final JoglPanel panel = open("net.pnml", "profile.pcf");
		// Only reserves a unique name; the screenshot creates the file later.
		final File shot = File.createTempFile("view", ".png");
		shot.delete();
		shot.deleteOnExit();
		List<int[]> spots = onDrawThread(panel, new Function<JoglScene, List<int[]>>() {
			// These fields live in the anonymous Function, so they persist across frames.
			List<int[]> at = null;
			int frames = 0;

			@Override
			public List<int[]> apply(JoglScene scene) {
				// the screenshot is written at the end of the frame that asked for it
				if (at != null) {
					return at;
				}
				JSOPSENEdgeVisualizationLayer layer = (JSOPSENEdgeVisualizationLayer) scene.findSceneObject(JSOPSENEdgeVisualizationLayer.class);
				// frames counts only once the lines exist, so calls with frames 0 and 1 return
				// null and the next call measures.
				if (layer == null || layer.mlines.isEmpty() || frames++ < 2) {
					return null;
				}
				JoglCamera cam = ((JICameraBase) panel.getInteractionManager().findInteraction(JICameraBase.class)).getCamera();
				at = new ArrayList<int[]>();
				for (JSODataVisMagnetLineBase line : layer.mlines.values()) {
					Vector<JoglVectord3> pts = line.getPoints();
					// The first and last points are skipped, so only points along the raised part
					// are sampled.
					for (int i = 1; i < pts.size() - 1; i++) {
						JoglVectord3 s = cam.ProjectToScreen(line.getJSOPnet().relativeToAbsolute(pts.get(i)), cam.getCameraLens().getAspect());
						// Maps projected coordinates to pixels with both axes mirrored; s = (0, 0)
						// lands in the centre of the panel.
						at.add(new int[] { (int) ((1 - s.getX()) / 2 * panel.getWidth()), (int) ((1 - s.getY()) / 2 * panel.getHeight()) });
					}
				}
				panel.getInteractionManager().Screenshot(shot.getPath());
				return null;
			}
		});
		// Read after onDrawThread returns, which is a frame after the screenshot was requested.
		BufferedImage img = ImageIO.read(shot);
		int red = 0;
		for (int[] p : spots) {
			boolean hit = false;
			// A 3×3 neighbourhood tolerates one-pixel rounding; a spot on the image border would
			// make getRGB throw.
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					int rgb = img.getRGB(p[0] + dx, p[1] + dy);
					// A pixel counts as red when R > 200 and G and B are both < 80.
					hit = hit || (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 80 && (rgb & 255) < 80;
				}
			}
			red += hit ? 1 : 0;
		}
		// Every sampled point must have a red pixel near it.
		assertEquals(spots.size(), red, "points of the raised line drawn red");
	}

	/** Enter on an emptied p-level box of the Significance tab keeps the p-level (and the view drawing). */
	@Test
	@Timeout(120)
	void emptiedSignificanceLevelKeepsThePLevel() throws Exception {
		JoglPanel panel = open("net.pnml", "profile.pcf");
		Double plevel = onDrawThread(panel, scene -> {
			JoglInteractionManager iman = panel.getInteractionManager();
			JIPSENSignificance sig = (JIPSENSignificance) iman.findInteraction(JIPSENSignificance.class);
			// Null until the Significance interaction exists; retried on the next frame.
			if (sig == null) {
				return null;
			}
			((JIOptionsPanelManager) iman.findInteraction(JIOptionsPanelManager.class)).mouseClicked(ExportJobTest.at(scene, "Significance"));
			sig.mouseClicked(ExportJobTest.at(scene, "" + sig.plevel));
			JITextboxInputNumeric box = (JITextboxInputNumeric) iman.findInteraction(JITextboxInputNumeric.class);
			// Four backspaces, enough to clear a four-character value such as 0.01.
			for (int i = 0; i < 4; i++) {
				box.keyTyped(new JoglInputKeyEvent(KeyEvent.VK_BACK_SPACE, (char) 8));
			}
			box.keyReleased(new JoglInputKeyEvent(KeyEvent.VK_ENTER, '\n'));
			return sig.plevel;
		});
		// The expected value is the one the box held before it was emptied.
		assertEquals(0.01, plevel);
	}
}
