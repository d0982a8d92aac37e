// Stand-in for the 3D engine: the panel's interactions in ascending z-level. Input events are queued
// from the AWT thread and dispatched on the GL thread at the start of a frame.
package org.ralvovik.visualisation3d;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.utils.IVRAdapter;

public class JoglInteractionManager implements IMouseProcessor {
	private final List<JoglInteraction> interactions = new ArrayList<JoglInteraction>();
	/** Queued input: the AWT event id and the engine's event. */
	private final ConcurrentLinkedQueue<Object[]> events = new ConcurrentLinkedQueue<Object[]>();
	private final JoglPanel panel;
	/** Path of a PNG to write from the next drawn frame, or null. */
	volatile String screenshotPath;
	/** Draws the frames instead of the panel while set (VR mode), or null. */
	volatile IVRAdapter vrAdapter;

	JoglInteractionManager(JoglPanel panel) { this.panel = panel; }

	public synchronized void addInteraction(JoglInteraction ji) { interactions.add(ji); }
	public synchronized void removeInteraction(JoglInteraction ji) { interactions.remove(ji); }

	public JoglInteraction findInteraction(Class<?> c) {
		for (JoglInteraction ji : snapshot())
			if (c.isInstance(ji))
				return ji;
		return null;
	}

	public void setVRAdapter(IVRAdapter a) { vrAdapter = a; }

	public void Screenshot(String filePath) { screenshotPath = filePath; }
	public void Screenshot(JoglPreRenderTask capture) { panel.prerenderTasks.add(capture); }

	/** Snapshot in ascending z-level (stable for equal levels). */
	synchronized List<JoglInteraction> snapshot() {
		List<JoglInteraction> l = new ArrayList<JoglInteraction>(interactions);
		Collections.sort(l, new Comparator<JoglInteraction>() {
			public int compare(JoglInteraction a, JoglInteraction b) { return Double.compare(a.getZLevel(), b.getZLevel()); }
		});
		return l;
	}

	/** Queues an event; it goes to the interactions in z order until one returns true. */
	void post(int id, Object ev) { events.add(new Object[] { id, ev }); }

	void ProcessEvents() {
		Object[] ev;
		while ((ev = events.poll()) != null)
			for (JoglInteraction ji : snapshot())
				if (Dispatch(ji, (Integer) ev[0], ev[1]))
					break;
	}

	private static boolean Dispatch(JoglInteraction ji, int id, Object ev) {
		switch (id) {
		case KeyEvent.KEY_PRESSED: return ji.keyPressed((JoglInputKeyEvent) ev);
		case KeyEvent.KEY_RELEASED: return ji.keyReleased((JoglInputKeyEvent) ev);
		case KeyEvent.KEY_TYPED: return ji.keyTyped((JoglInputKeyEvent) ev);
		case MouseEvent.MOUSE_PRESSED: return ji.mousePressed((JoglInputMouseEvent) ev);
		case MouseEvent.MOUSE_RELEASED: return ji.mouseReleased((JoglInputMouseEvent) ev);
		case MouseEvent.MOUSE_CLICKED: return ji.mouseClicked((JoglInputMouseEvent) ev);
		case MouseEvent.MOUSE_DRAGGED: ji.mouseDragged((JoglInputMouseEvent) ev); return false;
		case MouseEvent.MOUSE_MOVED: ji.mouseMoved((JoglInputMouseEvent) ev); return false;
		default: ji.mouseWheelMoved((JoglInputMouseWheelEvent) ev); return false;
		}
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
