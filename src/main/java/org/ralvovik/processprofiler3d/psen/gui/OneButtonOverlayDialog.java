/*
 * Builds an overlay dialog that shows the caller's content above a single Okay button whose color
 * follows a JOptionPane message type. The layout is the same vertical stack as the two-button
 * dialog: a title-bar gap, a gray content panel, and the button row, with 10-pixel struts between
 * and below.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OneButtonOverlayDialog extends ProMOverlayDialog {

	private JButton myButton;
	private JPanel cpanel;

	public OneButtonOverlayDialog(String title, JComponent content, int messageType) {

		super(title);
		titleFontSize = 18f;
		// The strut is added before setLayout installs this BoxLayout; the existing child is kept,
		// so the title-bar gap stays first.
		BoxLayout blayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth,
				borderWidth, borderWidth));
		this.add(Box.createVerticalStrut(titleBarHeight));
		this.setOpaque(false);
		this.setLayout(blayout);

		cpanel = new JPanel();
		cpanel.setMinimumSize(new Dimension(50, 50));
		cpanel.setMaximumSize(new Dimension(1000, 500));
		cpanel.setAlignmentX(CENTER_ALIGNMENT);
		cpanel.setBackground(ProMUIColors.BACKGROUND_GRAY);

		cpanel.add(content);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
		btnPanel.setBackground(ProMUIColors.BACKGROUND_GRAY);

		// non-error message types get a green button, everything else a red one
		if (messageType == JOptionPane.INFORMATION_MESSAGE
				|| messageType == JOptionPane.PLAIN_MESSAGE
				|| messageType == JOptionPane.QUESTION_MESSAGE
				|| messageType == JOptionPane.WARNING_MESSAGE) {
			myButton = ProMButtonFactory.createGreenButton(
					ProMButtonFactory.ButtonType_OK, "Okay");
		} else{
			// Any other value, for example JOptionPane.ERROR_MESSAGE, reaches this branch: the red
			// button uses the Cancel button type but is still labeled Okay.
			myButton = ProMButtonFactory.createRedButton(
					ProMButtonFactory.ButtonType_Cancel, "Okay");
		}
		
		// Fixed limits of 98 to 100 by 40 pixels stop the row's BoxLayout from stretching the
		// button.
		myButton.setMinimumSize(new Dimension(98, 40));
		myButton.setMaximumSize(new Dimension(100, 40));
		myButton.setSize(100, 40);
		myButton.setAlignmentX(CENTER_ALIGNMENT);
		
		Font fnt = myButton.getFont().deriveFont(14f);
		myButton.setFont(fnt);

		btnPanel.add(myButton);

		this.add(cpanel);
		this.add(Box.createVerticalStrut(10));
		this.add(btnPanel);
		this.add(Box.createVerticalStrut(10));

	}

	/**
	 * No listener is attached here, so callers register their close action on this button.
	 */
	public JButton getButton() {
		return myButton;
	}

}
