/*
 * Wraps a caller-supplied panel in an overlay dialog with okay and cancel buttons and records
 * which button closed it. CreateDialog builds the dialog around CreateContentPanel's result and
 * registers this object as the listener of both buttons. actionPerformed then sets
 * interactionResult and closes the dialog.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;
import org.ralvovik.processprofiler3d.psen.gui.OkayCancelOverlayDialog;
import org.ralvovik.processprofiler3d.psen.gui.ProMUIOverlay;

public class AddCohortDialog extends ProMUIOverlay {

	/**
	 * Panel shown as the dialog body; CreateContentPanel returns it as is.
	 */
	private JPanel myComponent;
	
	/**
	 * Both buttons stay null until CreateDialog runs; actionPerformed compares event sources
	 * against them.
	 */
	private JButton okayButton;
	private JButton cancelButton;
	
	public AddCohortDialog(String title, JPanel component) {		
		
		myComponent = component;
		
		overlayTitle = title;		
		
		overlayWidth = 600;
		overlayHeight = 800;
	}	

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Okay maps to 0 and cancel to 1. Any other source leaves interactionResult unchanged, yet
		// the dialog still closes.
		if (e.getSource() == okayButton) {
			interactionResult = 0;
		} else if (e.getSource() == cancelButton) {
			interactionResult = 1;
		}
		
		CloseDialog();
		
		String message = "";
		message = "";
	}

	@Override
	protected JComponent CreateContentPanel() {
		return myComponent;
	}

	@Override
	protected AbstractOverlayDialog CreateDialog() {

		JComponent content = CreateContentPanel();				
		
		OkayCancelOverlayDialog dialog = new OkayCancelOverlayDialog(overlayTitle, content);
		
		// hookup here.
		okayButton = dialog.getYesButton();
		cancelButton = dialog.getNoButton();
		
		okayButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		return dialog;		
	}
}
