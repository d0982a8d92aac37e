package org.ralvovik.processprofiler3d.psen.preprocess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;

/**
 * The okay/cancel overlay around the preprocessing menu. An action button confirms the menu at
 * once; the panel has recorded which action it was.
 */
public class PreprocessMenuDialog extends AddCohortDialog {

	private PreprocessMenuPanel panel;

	public PreprocessMenuDialog(String title, PreprocessMenuPanel panel) {
		super(title, panel);
		this.panel = panel;
		overlayWidth = 900;
		overlayHeight = 700;
	}

	@Override
	protected AbstractOverlayDialog CreateDialog() {
		// The superclass builds the okay/cancel dialog first; only then are the action buttons
		// hooked to it.
		AbstractOverlayDialog dialog = super.CreateDialog();
		for (JButton btn : panel.getButtons()) {
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Any action button ends the dialog with result 0, the same as confirming.
					interactionResult = 0;
					CloseDialog();
				}
			});
		}
		return dialog;
	}
}
