package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENTransVisDriver;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroup;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/** "Visualize Performance Profile" run through the host launcher on a net and its imported profile, under Xvfb. */
class PerformanceViewJobTest {
	static final String VIS = "Process Profiler 3D: Visualize Performance Profile";

	/**
	 * Runs f on the panel's drawing thread (the engine updates every interaction each frame) until it gives a result.
	 */
	static <T> T onDrawThread(JoglPanel panel, Function<JoglScene, T> f) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		JoglInteraction ji = new JoglInteraction() {
			@Override
			public boolean ShouldAnimate() {
				return !result.isDone();
			}

			@Override
			public void UpdateScene(JoglScene scene) {
				try {
					T t = result.isDone() ? null : f.apply(scene);
					if (t != null) {
						result.complete(t);
					}
				} catch (Throwable e) {
					result.completeExceptionally(e);
				}
			}
		};
		panel.getInteractionManager().addInteraction(ji);
		try {
			return result.get(60, TimeUnit.SECONDS);
		} finally {
			panel.getInteractionManager().removeInteraction(ji);
		}
	}

	static JoglPanel open(String... files) throws Exception {
		System.setProperty("launcher.keepAlive", "true");
		Launcher l = new Launcher();
		for (String f : files) {
			l.load(new File("src/test/resources/" + f));
		}
		l.run(VIS);
		return (JoglPanel) l.windows.get(0).getContentPane().getComponent(0);
	}

	/** The top of each transition's bars, by transition id, for transitions that have bars. */
	static TreeMap<String, Double> barTops(JoglScene scene) {
		TreeMap<String, Double> tops = new TreeMap<String, Double>();
		for (JSOPSENTransitionVisualizationLayer layer : scene.findSceneObjects(JSOPSENTransitionVisualizationLayer.class)) {
			for (JSODataVisGroup g : layer.elements) {
				if (!g.isEmpty()) {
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
		assertTrue(l.run(VIS).isEmpty());
	}
}
