// Stand-in for the host's user-interface library: holds an overlay dialog at the size it is shown in.
package org.deckfour.uitopia.ui.overlay;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class OverlayEnclosure extends JPanel {

	private final AbstractOverlayDialog dialog;

	public OverlayEnclosure(AbstractOverlayDialog dialog, int width, int height) {
		super(new BorderLayout());
		this.dialog = dialog;
		add(dialog);
		setPreferredSize(new Dimension(width, height));
	}

	public AbstractOverlayDialog getDialog() {
		return dialog;
	}
}
