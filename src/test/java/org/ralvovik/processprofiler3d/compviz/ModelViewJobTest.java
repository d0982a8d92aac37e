/*
 * Tests that open a net through the launcher's "Visualize Model" action and check the 3D scene
 * from inside its drawing thread. inView registers an interaction whose UpdateScene calls the
 * test's function once per frame, and the test thread waits on a CompletableFuture for the first
 * non-null result. Helpers look up transitions by label, project transitions to mouse coordinates
 * and build mouse events. The tests feed these straight into the selection, move, view-manager and
 * camera interactions. Tests that need several frames keep their progress in one-element arrays
 * captured by the lambda, because each frame calls the lambda anew.
 */
package org.ralvovik.processprofiler3d.compviz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.ralvovik.framework.boot.Launcher;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.JoglTextRenderer;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIMoveModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JISelectModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraDemo;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIViewManagerModel;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/** "Visualize Model" run through the host launcher on the test nets, under Xvfb. */
class ModelViewJobTest {
	/**
	 * The action name given to Launcher.run by inView; VRModeJobTest also reaches it through
	 * inView.
	 */
	static final String VIS = "Process Profiler 3D: Visualize Model";

	/**
	 * JUnit supplies a fresh directory for each test; it holds the edited copies of net.pnml.
	 */
	@TempDir
	Path tmp;

	/**
	 * Opens the view of the net and runs f on its drawing thread, frame after frame from the third
	 * frame with the net in the scene (the camera is placed by then), until f gives a result.
	 */
	static <T> T inView(String file, BiFunction<JoglInteractionManager, JoglModelScene, T> f) throws Exception {
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds src/test/resources.
		return inView(new File("src/test/resources/" + file), f);
	}

	static <T> T inView(File file, BiFunction<JoglInteractionManager, JoglModelScene, T> f) throws Exception {
		// Set before the Launcher is built; nothing here clears it, so it stays set for the rest
		// of the JVM.
		System.setProperty("launcher.keepAlive", "true");
		Launcher l = new Launcher();
		l.load(file);
		l.run(VIS);
		// Takes the first window that the launcher opened, whose content pane is expected to hold
		// the JoglPanel as its first component.
		JFrame frame = l.windows.get(0);
		JoglPanel panel = (JoglPanel) frame.getContentPane().getComponent(0);
		CompletableFuture<T> result = new CompletableFuture<T>();
		JoglInteraction ji = new JoglInteraction() {
			// Counts only frames in which the result is still open and the scene has a net,
			// because the short-circuit in UpdateScene reaches frames++ only then.
			int frames = 0;

			@Override
			public boolean ShouldAnimate() {
				// Keeps frames coming until a result or an exception completes the future.
				return !result.isDone();
			}

			@Override
			public void UpdateScene(JoglScene scene) {
				try {
					// With frames at 0, 1 and 2 the lambda is skipped, so f first runs on the
					// fourth frame that has the net, when frames is 3.
					T t = result.isDone() || ((JoglModelScene) scene).getPetriNet() == null || frames++ < 3 ? null
							: f.apply(panel.getInteractionManager(), (JoglModelScene) scene);
					// A null from f means "not yet", so f is tried again next frame and can never
					// deliver null as its result.
					if (t != null)
						result.complete(t);
				} catch (Throwable e) {
					// Any failure in f, assertion errors included, is rethrown on the test thread
					// by get, wrapped in an ExecutionException.
					result.completeExceptionally(e);
				}
			}
		};
		panel.getInteractionManager().addInteraction(ji);
		try {
			// After 60 seconds get throws TimeoutException; in every case the finally block
			// disposes the window.
			return result.get(60, TimeUnit.SECONDS);
		} finally {
			frame.dispose();
		}
	}

	static JSOPnTransition transition(JSOPetriNet jn, String label) {
		// findFirst().get() throws NoSuchElementException when no transition carries the label.
		return jn.getTransitions().stream().filter(t -> t.getLabel().equals(label)).findFirst().get();
	}

	/** The mouse position ([0, 1], y down) at which the camera shows the transition. */
	static JoglVectord2 onScreen(JoglInteractionManager iman, JSOPnTransition t) {
		// The projection's x and y, in [-1, 1], are both flipped and halved. For example, p =
		// (0.2, -0.4) gives (0.4, 0.7).
		JoglCamera cam = ((JICameraBase) iman.findInteraction(JICameraBase.class)).getCamera();
		// The position is made absolute through the parent net first, as transitions store it
		// relative to their own net.
		JoglVectord3 p = cam.ProjectToScreen(t.getParentNet().relativeToAbsolute(t.getPosition()), cam.getCameraLens().getAspect());
		return new JoglVectord2((1 - p.getX()) / 2, (1 - p.getY()) / 2);
	}

	static JoglInputMouseEvent mouse(double x, double y) {
		return new JoglInputMouseEvent(1, x, y, false, false);
	}

	@Test
	@Timeout(120)
	void netStandsInTheSceneWhereTheLayoutPutsIt() throws Exception {
		// Loads the same file again without a window, so the expected counts come from the model
		// itself rather than from fixed numbers.
		Petrinet net = (Petrinet) new Launcher().load(new File("src/test/resources/net.pnml"));
		String shown = inView("net.pnml", (iman, scene) -> scene.getPetriNet().getPlaces().size() + " " + scene.getPetriNet().getTransitions().size() + " " + scene.getPetriNet().getEdges().size()
				+ " " + transition(scene.getPetriNet(), "B").getPosition());
		assertEquals(net.getPlaces().size() + " " + net.getTransitions().size() + " " + net.getEdges().size() + " (375.0, 0.0, 50.0)", shown);
	}

	/** A transition narrower than one letter of its label: the view still comes up, with a label on each visible transition. */
	@Test
	@Timeout(120)
	void transitionNarrowerThanALetterStillGetsItsLabel() throws Exception {
		File narrow = tmp.resolve("narrow.pnml").toFile();
		// The literal replace only matches if net.pnml writes A's position and dimension in
		// exactly this form; it narrows the width from 50 to 8.
		Files.writeString(narrow.toPath(), Files.readString(Path.of("src/test/resources/net.pnml"))
				.replace("<position x=\"75\" y=\"100\"/><dimension x=\"50\"", "<position x=\"75\" y=\"100\"/><dimension x=\"8\""));
		// Counts the text renderers among the root subnet's elements; four are expected, next to
		// A's size of (8.0, 25.0).
		String shown = inView(narrow, (iman, scene) -> transition(scene.getPetriNet(), "A").getSize() + " "
				+ scene.getPetriNet().getRootSubNet().getElements().stream().filter(e -> e instanceof JoglTextRenderer).count());
		assertEquals("(8.0, 25.0) 4", shown);
	}

	@Test
	@Timeout(120)
	void rubberBandSelectsWhatItEncloses() throws Exception {
		List<Integer> counts = inView("net.pnml", (iman, scene) -> {
			JSOPetriNet jn = scene.getPetriNet();
			JISelectModelElement select = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
			JoglVectord2 b = onScreen(iman, transition(jn, "B"));
			// Undoes onScreen: x becomes minus the projected x and y the projected y, the form
			// SelectAllInRect takes here.
			double x = 2 * b.getX() - 1, y = 1 - 2 * b.getY();
			// A box 0.06 wide around B, expected to enclose B alone.
			select.SelectAllInRect(mouse(0, 0), new JoglVectord2(x - 0.03, y - 0.03), new JoglVectord2(x + 0.03, y + 0.03));
			int aroundB = select.getSelection().getElementCount();
			boolean isB = select.getSelection().contains(transition(jn, "B"));
			// The rectangle spans the whole screen. A 0 in the third slot of the result means the
			// selection count equals places, transitions and edges together.
			select.SelectAllInRect(mouse(0, 0), new JoglVectord2(-1, -1), new JoglVectord2(1, 1));
			int all = jn.getPlaces().size() + jn.getTransitions().size() + jn.getEdges().size();
			return List.of(aroundB, isB ? 1 : 0, select.getSelection().getElementCount() - all);
		});
		assertEquals(List.of(1, 1, 0), counts);
	}

	@Test
	@Timeout(120)
	void selectedTransitionMovesWithItsArcsOnlyWhenEditingLayout() throws Exception {
		double[] moved = inView("net.pnml", (iman, scene) -> {
			JSOPetriNet jn = scene.getPetriNet();
			JISelectModelElement select = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
			JIMoveModelElement move = (JIMoveModelElement) iman.findInteraction(JIMoveModelElement.class);
			JSOPnTransition b = transition(jn, "B");
			// Compares by identity to find an edge ending at B; the last of its points is the end
			// at B.
			JSOPnEdge in = jn.getEdges().stream().filter(e -> e.endObj == b).findFirst().get();
			double bx = b.getPosition().getX(), ex = in.getPoints().get(in.getPoints().size() - 1).getX();
			JoglVectord2 at = onScreen(iman, b);
			select.getSelection().add(b);
			// Pressing with the move interaction disabled must not start a move; 0 is asserted for
			// it.
			boolean pressedWhileOff = move.mousePressed(mouse(at.getX(), at.getY()));
			move.Enable(true);
			boolean pressed = move.mousePressed(mouse(at.getX(), at.getY()));
			move.mouseDragged(mouse(at.getX() + 0.05, at.getY()));
			// UpdateScene is called by hand, so the drag is applied within this frame before the
			// release.
			move.UpdateScene(scene);
			move.mouseReleased(mouse(at.getX() + 0.05, at.getY()));
			return new double[] { pressedWhileOff ? 1 : 0, pressed ? 1 : 0, b.getPosition().getX() - bx,
					in.getPoints().get(in.getPoints().size() - 1).getX() - ex };
		});
		assertEquals(0, moved[0]);
		assertEquals(1, moved[1]);
		assertTrue(moved[2] > 10, "B moves right: " + moved[2]);
		// The arc's end point must follow B by the same distance, to within 1e-6.
		assertEquals(moved[2], moved[3], 1e-6);
	}

	@Test
	@Timeout(120)
	void keyNExpandsTheSubnetOfTheSelectedTransitionAndCollapsesIt() throws Exception {
		// One-element arrays, because the lambda cannot assign captured locals but must carry its
		// step and recorded text across frames.
		int[] step = { 0 };
		String[] expanded = { null };
		String states = inView("hnet.pnml", (iman, scene) -> {
			JIViewManagerModel views = (JIViewManagerModel) iman.findInteraction(JIViewManagerModel.class);
			// The second subnet in the list; the assertion expects its parent to be S.
			JSOSubNet sub = scene.getPetriNet().getAllSubNets().get(1);
			if (step[0] == 0) {
				((JISelectModelElement) iman.findInteraction(JISelectModelElement.class)).getSelection().add(sub.getParent());
				// Step 0 selects S and presses N once, then returns null to wait.
				views.keyPressed(new JoglInputKeyEvent(KeyEvent.VK_N, 'n'));
				step[0] = 1;
			} else if (step[0] == 1 && sub.getIsVisible() && sub.getScale() == 1.0) {
				step[0] = 2;
				expanded[0] = sub.getParent().getLabel() + " " + sub.getIsVisible() + " " + sub.getSubnetYPos();
				views.keyPressed(new JoglInputKeyEvent(KeyEvent.VK_N, 'n'));
				return null;
			}
			// Step 2 finishes only once the same subnet is hidden.
			return step[0] == 2 && !sub.getIsVisible() ? expanded[0] + ", then hidden" : null;
		});
		assertEquals("S true 500.0, then hidden", states);
	}

	/** Before it is first expanded, the hidden subnet of S already stands with its centre 500 above S. */
	@Test
	@Timeout(120)
	void hiddenSubnetStandsCentredOverItsTransition() throws Exception {
		String placed = inView("hnet.pnml", (iman, scene) -> {
			JSOSubNet sub = scene.getPetriNet().getAllSubNets().get(1);
			JSOPnTransition s = sub.getParent();
			// The assertion expects both points at x 225 and z 100, with the subnet's centre at y
			// 500 against S's 0.
			return s.getLabel() + " " + sub.getIsVisible() + " " + s.getParentNet().relativeToAbsolute(s.getPosition()) + " "
					+ sub.relativeToAbsolute(sub.GetPetrinetCenter());
		});
		assertEquals("S false (225.0, 0.0, 100.0) (225.0, 500.0, 100.0)", placed);
	}

	/** C turns the orbit camera into the demo camera, whose arrow keys step through the transitions of its own view's net. */
	@Test
	@Timeout(120)
	void demoCameraOfASecondViewStepsThroughItsOwnNet() throws Exception {
		// Each file gets its own window, opened and disposed by inView.
		for (String file : List.of("net.pnml", "hnet.pnml")) {
			boolean own = inView(file, (iman, scene) -> {
				((JIViewManagerModel) iman.findInteraction(JIViewManagerModel.class)).keyPressed(new JoglInputKeyEvent(KeyEvent.VK_C, 'c'));
				List<JSOPnTransition> visits = ((JICameraDemo) iman.findInteraction(JICameraDemo.class)).getVisibleTransitons();
				// The list must be non-empty and hold only transitions of this scene's net.
				return !visits.isEmpty() && scene.getPetriNet().getTransitions().containsAll(visits);
			});
			assertTrue(own, file);
		}
	}
}
