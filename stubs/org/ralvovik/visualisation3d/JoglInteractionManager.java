// Stand-in for the 3D engine: the panel's interactions in ascending z-level. Input events are queued
// from the AWT thread and dispatched on the GL thread at the start of a frame.
package org.ralvovik.visualisation3d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JoglInteractionManager implements IMouseProcessor {
	private final List<JoglInteraction> interactions = new ArrayList<JoglInteraction>();
	private final ConcurrentLinkedQueue<Predicate<JoglInteraction>> events = new ConcurrentLinkedQueue<Predicate<JoglInteraction>>();
	private final JoglPanel panel;
	/** Path of a PNG to write from the next drawn frame, or null. */
	volatile String screenshotPath;

	JoglInteractionManager(JoglPanel panel) { this.panel = panel; }

	public synchronized void addInteraction(JoglInteraction ji) { interactions.add(ji); }
	public synchronized void removeInteraction(JoglInteraction ji) { interactions.remove(ji); }

	public JoglInteraction findInteraction(Class<?> c) {
		for (JoglInteraction ji : snapshot())
			if (c.isInstance(ji))
				return ji;
		return null;
	}

	public void Screenshot(String filePath) { screenshotPath = filePath; }
	public void Screenshot(JoglPreRenderTask capture) { panel.prerenderTasks.add(capture); }

	/** Snapshot in ascending z-level (stable for equal levels). */
	synchronized List<JoglInteraction> snapshot() {
		List<JoglInteraction> l = new ArrayList<JoglInteraction>(interactions);
		l.sort(Comparator.comparingDouble(JoglInteraction::getZLevel));
		return l;
	}

	/** Queues an event; it goes to the interactions in z order until one returns true. */
	void post(Predicate<JoglInteraction> ev) { events.add(ev); }

	void ProcessEvents() {
		Predicate<JoglInteraction> ev;
		while ((ev = events.poll()) != null)
			for (JoglInteraction ji : snapshot())
				if (ev.test(ji))
					break;
	}

	void UpdateScene(JoglScene scene) {
		for (JoglInteraction ji : snapshot())
			ji.UpdateScene(scene);
	}

	boolean ShouldAnimate() {
		for (JoglInteraction ji : snapshot())
			if (ji.ShouldAnimate())
				return true;
		return !events.isEmpty() || screenshotPath != null;
	}
}
