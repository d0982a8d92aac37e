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

	public void ShowDialog(UIPluginContext context, OverlayEnclosure overlay) {
		Component ui = context.getGlobalContext().getUI();
		Window owner = ui instanceof Window ? (Window) ui : ui == null ? null : SwingUtilities.getWindowAncestor(ui);
		JDialog dialog = new JDialog(owner, overlay.getDialog().getTitle(), ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setContentPane(overlay);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialogs.push(dialog);
		// setVisible blocks until the dialog is closed; off the event thread, invokeAndWait waits for that.
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.setVisible(true);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
			} catch (InterruptedException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
		dialogs.remove(dialog);
	}

	public void CloseDialog() {
		if (!dialogs.isEmpty()) {
			dialogs.pop().dispose();
		}
	}
}
