package org.ralvovik.processprofiler3d.psen.gui;

import javax.swing.JComponent;

/**
 * The okay/cancel overlay with its buttons labelled Yes and No.
 */
public class YesNoOverlayDialog extends OkayCancelOverlayDialog {

	public YesNoOverlayDialog(String title, JComponent content) {
		super(title, content);
		// Only the captions are set; what the superclass ties to the buttons stays as it is.
		getYesButton().setText("Yes");
		getNoButton().setText("No");
	}
}
