package org.ralvovik.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Answers the modal dialogs that a job opens, in order, the way a user clicks them. */
public class DialogDriver {

	/**
	 * For each step, waits for the next modal dialog to show, lets the step fill it, then clicks the button with
	 * the step's text. Runs on its own thread.
	 */
	@SafeVarargs
	public static Thread answer(Step... steps) {
		// Windows open before the call are never answered; each answered dialog joins the list, so
		// the next step waits for a new one.
		List<Window> before = new ArrayList<Window>(List.of(Window.getWindows()));
		Thread t = new Thread(() -> {
			for (Step step : steps) {
				Dialog d = waitForDialog(before);
				before.add(d);
				try {
					// let the dialog finish showing, so that a click is not undone by its own opening
					synchronized (d.getTreeLock()) {
					}
					// An empty task on the event queue returns only once the events queued before
					// it have run.
					SwingUtilities.invokeAndWait(() -> {
					});
					SwingUtilities.invokeAndWait(() -> {
						step.fill.accept(d);
						AbstractButton b = find(d, AbstractButton.class, step.button);
						if (b == null) {
							throw new IllegalStateException("No button " + step.button + " in " + d.getTitle());
						}
						b.doClick();
					});
					// The next step starts only after this dialog has closed.
					while (d.isShowing()) {
						Thread.sleep(20);
					}
				} catch (Exception e) {
					// The failure stays on this thread, so the test does not fail from it
					// directly.
					throw new RuntimeException(e);
				}
			}
		}, "dialog-driver");
		// Daemon, so a driver that is still waiting does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static Step click(String button) {
		return new Step(button, d -> {
		});
	}

	public static Step fill(Consumer<Dialog> fill, String button) {
		return new Step(button, fill);
	}

	public static class Step {
		final String button;
		final Consumer<Dialog> fill;

		Step(String button, Consumer<Dialog> fill) {
			this.button = button;
			this.fill = fill;
		}
	}

	private static Dialog waitForDialog(List<Window> before) {
		// 3000 × 20 ms: gives up after about 60 s.
		for (int i = 0; i < 3000; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal() && !before.contains(w)) {
					return (Dialog) w;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalStateException("No dialog opened");
	}

	/** The first component of that type, and with that text for a button, below the container. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || child instanceof AbstractButton
					&& text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
