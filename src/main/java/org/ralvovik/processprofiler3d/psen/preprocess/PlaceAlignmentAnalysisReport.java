package org.ralvovik.processprofiler3d.psen.preprocess;

import javax.swing.JComponent;

import org.ralvovik.processprofiler3d.psen.gui.ProMUIOverlay;

/**
 * Overlay showing the place alignment analysis (a tabbed pane of tables) with one button to close
 * it.
 */
public class PlaceAlignmentAnalysisReport extends ProMUIOverlay {

	private JComponent myContent;

	public PlaceAlignmentAnalysisReport(String title, JComponent content) {
		// The content is kept as given and returned unchanged by CreateContentPanel; the size is
		// fixed at 600 by 600.
		myContent = content;
		overlayTitle = title;
		overlayWidth = 600;
		overlayHeight = 600;
	}

	@Override
	protected JComponent CreateContentPanel() {
		return myContent;
	}
}
