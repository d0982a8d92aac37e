package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.deckfour.uitopia.ui.overlay.OverlayEnclosure;
import org.ralvovik.contexts.uitopia.UIPluginContext;

/**
 * Shows overlay dialogs, each as a modal dialog over the host window. ShowDialog returns only once
 * CloseDialog has closed the overlay (or the user has closed its window); nested overlays close
 * newest first.
 */
public class UIInjectionStack {

	private UIPluginContext context;
	private Stack<JDialog> dialogs = new Stack<JDialog>();

	public UIInjectionStack(UIPluginContext context) {
		this.context = context;
	}

	public UIPluginContext getContext() {
		return context;
	}

	/**
	 * Uses the given context, not the one this stack holds.
	 */
	public void ShowDialog(UIPluginContext context, OverlayEnclosure overlay) {
		Component ui = context.getGlobalContext().getUI();
		// With no UI the dialog has no owner, and setLocationRelativeTo(null) centres it on
		// screen.
		Window owner = ui instanceof Window ? (Window) ui : ui == null ? null : SwingUtilities.getWindowAncestor(ui);
		// One-element array so the Runnable can set the dialog and this method can read it
		// afterwards.
		JDialog[] dialog = new JDialog[1];
		// Built, packed and shown on the event thread: setVisible blocks until the dialog is closed.
		Runnable show = new Runnable() {
			@Override
			public void run() {
				dialog[0] = new JDialog(owner, overlay.getDialog().getTitle(), ModalityType.APPLICATION_MODAL);
				dialog[0].setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog[0].setContentPane(overlay);
				dialog[0].pack();
				dialog[0].setLocationRelativeTo(owner);
				// Pushed before setVisible, which blocks; CloseDialog called while the dialog is
				// up must find it.
				dialogs.push(dialog[0]);
				dialog[0].setVisible(true);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			// invokeAndWait throws when called on the event thread, so the dialog is shown
			// directly there.
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException | InvocationTargetException e) {
				// Interruption, or an exception thrown while showing, is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		// remove rather than pop: a dialog closed by the user is still on the stack. Removing this
		// exact one leaves the others in place.
		dialogs.remove(dialog[0]);
	}

	public void CloseDialog() {
		if (!dialogs.isEmpty()) {
			// Disposing the newest dialog ends its blocking setVisible, so its ShowDialog returns.
			dialogs.pop().dispose();
		}
	}
}
