/*
 * Loads net.pnml and aligned.xes through the Launcher, then runs the generate and visualize
 * plugins. It installs a JoglInteraction whose UpdateScene works through a list of steps, at most
 * one per frame. A step acts only when its interaction exists and reports true; until then it is
 * retried on the next frame. After the last step, UpdateScene builds a string of cohort names,
 * case counts, colours and sorted classifier values, and completes a future with it. The test
 * waits up to 120 s for that future. Two steps along the way record the editor's error flag and
 * the labels under the histogram, so these can be asserted afterwards.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDropdownBox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplay;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILogReplayPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JITextboxInput;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JIAsyncDataSplit;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JICohortConfig;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JICohortConfig2;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JICohortConfig2Panel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit.JISplitCohorts;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOCohortColorManager;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * The cohort configuration of "Visualize Performance Profile" on net.pnml and aligned.xes (trace t1:
 * priority 1, received 07:30; t2: 2, 09:45; t3: 3, 10:50), driven through its panels as a user
 * would, under Xvfb.
 */
class CohortSplitJobTest {
	/** Presses, releases and clicks at a point given in GUI coordinates ([-1, 1], y up). */
	static void click(JoglInteraction ji, double x, double y) {
		// Maps GUI coordinates to [0, 1] with y down; for example (-0.17, 0.375) becomes (0.415,
		// 0.3125).
		JoglInputMouseEvent e = new JoglInputMouseEvent(1, (x + 1) / 2, (1 - y) / 2, false, false);
		// The same event is given to all three handlers, so both the press/release and the click
		// handling of the panel see it.
		ji.mousePressed(e);
		ji.mouseReleased(e);
		ji.mouseClicked(e);
	}

	/** Replaces the text of the open textbox by s and presses Enter. */
	static void type(JoglInteraction ti, String s) {
		// A single backspace is sent first, and each character then follows with key code 0.
		ti.keyTyped(new JoglInputKeyEvent(KeyEvent.VK_BACK_SPACE, (char) 8));
		for (char c : s.toCharArray()) {
			ti.keyTyped(new JoglInputKeyEvent(0, c));
		}
		// Enter is sent as a key release, not as a typed key.
		ti.keyReleased(new JoglInputKeyEvent(KeyEvent.VK_ENTER, '\n'));
	}

	/** A step that acts on the interaction of class c once it is there. */
	static Predicate<JoglInteractionManager> on(Class<?> c, Consumer<JoglInteraction> act) {
		// The step reports true only when the interaction was found, so a step waiting for a panel
		// just returns false on each frame until that panel opens.
		return iman -> {
			JoglInteraction ji = iman.findInteraction(c);
			if (ji != null) {
				act.accept(ji);
			}
			return ji != null;
		};
	}

	/** The text of a label that the panel keeps in a field of that name. */
	static String label(Object panel, String field) {
		try {
			// getDeclaredField finds only fields declared by the panel's own class, not by its
			// superclasses.
			Field f = panel.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return ((JoglGuiLabel) f.get(panel)).getText();
		} catch (ReflectiveOperationException e) {
			// A missing field becomes an unchecked exception inside UpdateScene, which completes
			// the result exceptionally and fails the test.
			throw new IllegalStateException(e);
		}
	}

	/** The value of a boolean field of that name in the panel. */
	static boolean flag(Object panel, String field) {
		try {
			Field f = panel.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.getBoolean(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	@Timeout(180)
	void literalIntegerRangeAndTimeOfDayCohortsSplitTheProfileAgain() throws Exception {
		// Set before the Launcher is constructed.
		System.setProperty("launcher.keepAlive", "true");
		Launcher l = new Launcher();
		l.load(new File("src/test/resources/net.pnml"));
		l.load(new File("src/test/resources/aligned.xes"));
		l.run("Process Profiler 3D: Generate Performance Profile 2");
		l.run("Process Profiler 3D: Visualize Performance Profile");
		JoglPanel panel = (JoglPanel) l.windows.get(0).getContentPane().getComponent(0);
		// The first enriched net in the pool; get() throws NoSuchElementException if the plugins
		// produced none.
		IPerformanceStatisticsEnrichedNet psen = (IPerformanceStatisticsEnrichedNet) l.pool.stream().filter(o -> o instanceof IPerformanceStatisticsEnrichedNet)
				.findFirst().get();
		// This static is set before the steps run, so the literal cohort offers concept:name; it
		// stays set for later tests in the same JVM.
		JISplitCohorts.preferredAttribute = "concept:name";
		// One-element arrays let the step lambdas write results that the assertions read after the
		// run.
		String[] shown = new String[1];
		boolean[] error = new boolean[1];
		Class<?> editor = JICohortConfig2Panel.class, config = JICohortConfig.class, chooser = JICohortConfig2.class;
		// There are 28 steps. The two bare predicates wait for, respectively, the asynchronous
		// split interaction to be gone and the replay panel to exist, before the replay is enabled
		// and the results are read.
		List<Predicate<JoglInteractionManager>> steps = List.of(
				on(JISplitCohorts.class, s -> ((JISplitCohorts) s).Show()),
				// remove the cohort "All" (second row of the list), then Add: a literal cohort concept:name = t2
				on(config, c -> {
					click(c, -0.17, 0.375);
					click(c, 0.125, -0.375);
					click(c, -0.125, -0.375);
				}),
				on(chooser, c -> click(c, 0, 0.225)),
				on(editor, e -> click(e, 0.125, 0.225)),
				on(JIDropdownBox.class, d -> click(d, 0.125, 0.175)),
				on(editor, e -> click(e, -0.125, -0.45)),
				// an integer-range cohort priority 1..1
				on(config, c -> click(c, -0.125, -0.375)),
				on(chooser, c -> click(c, 0, 0.15)),
				on(editor, e -> click(e, 0.125, 0.225)),
				on(JITextboxInput.class, t -> type(t, "1")),
				on(editor, e -> click(e, 0.125, 0.125)),
				on(JITextboxInput.class, t -> type(t, "1")),
				on(editor, e -> click(e, -0.125, -0.45)),
				// a time-of-day cohort received 10..11 o'clock
				on(config, c -> click(c, -0.125, -0.375)),
				on(chooser, c -> click(c, 0, 0.075)),
				// an emptied start hour is marked as an error
				on(editor, e -> click(e, 0.025, 0.175)),
				on(JITextboxInput.class, t -> type(t, "")),
				on(editor, e -> error[0] = flag(e, "bHasError")),
				on(editor, e -> click(e, 0.025, 0.175)),
				on(JITextboxInput.class, t -> type(t, "10")),
				// 10..1 takes in no case: the labels under the histogram count 0 included
				on(editor, e -> shown[0] = label(e, "btnNoCohort") + " " + label(e, "btnTotalAll")),
				on(editor, e -> click(e, 0.025, 0.075)),
				on(JITextboxInput.class, t -> type(t, "11")),
				on(editor, e -> click(e, -0.125, -0.45)),
				on(config, c -> click(c, -0.125, -0.525)),
				iman -> iman.findInteraction(JIAsyncDataSplit.class) == null,
				on(JILogReplay.class, r -> ((JILogReplay) r).setVisMode("Enabled")),
				iman -> iman.findInteraction(JILogReplayPanel.class) != null);
		CompletableFuture<String> result = new CompletableFuture<String>();
		panel.getInteractionManager().addInteraction(new JoglInteraction() {
			// Index of the next step; only UpdateScene changes it.
			int step = 0;

			@Override
			public boolean ShouldAnimate() {
				// Tied to the result, so the interaction stops asking for animation once the run
				// has an outcome.
				return !result.isDone();
			}

			@Override
			public void UpdateScene(JoglScene scene) {
				try {
					// Short-circuiting means a step is tried only while no outcome exists, and
					// step advances only when the predicate returns true. The collection runs on
					// the frame where step reaches 28.
					if (!result.isDone() && steps.get(step).test(panel.getInteractionManager()) && ++step == steps.size()) {
						JSOCohortColorManager jccm = (JSOCohortColorManager) scene.findSceneObject(JSOCohortColorManager.class);
						String r = "";
						// Cohorts are read from the static list of the colour manager, in its
						// order.
						for (PP3DCohort c : JSOCohortColorManager.cohorts) {
							r += c.cohortName + " " + c.caseNum + " " + jccm.getColorForCohort(c.cohortName) + ", ";
						}
						// Sorting the classifier values in a TreeSet makes the text independent of
						// their stored order.
						result.complete(r + new TreeSet<String>(psen.getClassifierValues()));
					}
				} catch (Throwable e) {
					// Catching Throwable also turns assertion errors thrown in a step into a
					// failed future, not an error on the render thread.
					result.completeExceptionally(e);
				}
			}
		});
		// Each cohort holds one trace: the literal cohort holds t2, priority 1..1 holds t1, and
		// received 10..11 holds t3 (10:50). t1 (07:30) and t2 (09:45) fall outside that hour
		// range.
		assertEquals("Cohort1 1 (1.0, 0.0, 0.0), Cohort2 1 (0.0, 1.0, 0.0), Cohort3 1 (0.0, 0.0, 1.0), [Cohort1, Cohort2, Cohort3]",
				result.get(120, TimeUnit.SECONDS));
		// Recorded after the start hour 10 was typed and before the end hour 11 was typed, so all
		// three traces were still excluded.
		assertEquals("Excluded (3) Included (0)", shown[0]);
		// Recorded right after the start hour was emptied.
		assertTrue(error[0]);
	}
}
