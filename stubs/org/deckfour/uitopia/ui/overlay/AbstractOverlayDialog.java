// Stand-in for the host's user-interface library: the panel of an overlay dialog; subclasses paint it and lay out its content.
package org.deckfour.uitopia.ui.overlay;

import javax.swing.JPanel;

public class AbstractOverlayDialog extends JPanel {

	private final String title;

	public AbstractOverlayDialog(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
