/*
 * Lays out an overlay dialog as a vertical stack: a gap the height of the title bar, a gray panel
 * wrapping the caller's content, then a row with Cancel and Okay buttons. No listeners are
 * attached here, so callers get the buttons through the two getters and add their own actions.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class OkayCancelOverlayDialog extends ProMOverlayDialog {

	private JButton yesButton;
	private JButton noButton;
	private JPanel cpanel;

	public OkayCancelOverlayDialog(String title, JComponent content) {

		super(title);
		titleFontSize = 18f;
		// The layout is tied to this panel here but installed only after the title-bar strut is
		// added; setLayout does not remove children, so the strut stays on top.
		BoxLayout blayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth,
				borderWidth, borderWidth));
		this.add(Box.createVerticalStrut(titleBarHeight));
		this.setOpaque(false);
		this.setLayout(blayout);

		cpanel = new JPanel();
		cpanel.setMinimumSize(new Dimension(50, 50));
		// The maximum size limits how far the vertical BoxLayout can stretch the content panel, to
		// 1000 by 500 pixels.
		cpanel.setMaximumSize(new Dimension(1000, 500));
		cpanel.setAlignmentX(CENTER_ALIGNMENT);
		cpanel.setBackground(ProMUIColors.BACKGROUND_GRAY);

		cpanel.add(content);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
		btnPanel.setBackground(ProMUIColors.BACKGROUND_GRAY);

		yesButton = ProMButtonFactory.createGreenButton(
				ProMButtonFactory.ButtonType_OK, "Okay");

		// Widths of 98 to 100 and a fixed height of 40 keep the horizontal BoxLayout from
		// stretching the button to fill the row.
		yesButton.setMinimumSize(new Dimension(98, 40));
		yesButton.setMaximumSize(new Dimension(100, 40));
		yesButton.setSize(100, 40);
		yesButton.setAlignmentX(CENTER_ALIGNMENT);

		noButton = ProMButtonFactory.createRedButton(
				ProMButtonFactory.ButtonType_Cancel, "Cancel");

		noButton.setMinimumSize(new Dimension(98, 40));
		noButton.setMaximumSize(new Dimension(100, 40));
		noButton.setSize(100, 40);
		noButton.setAlignmentX(CENTER_ALIGNMENT);
		
		// One 14-point font, derived from the Okay button's font, is shared so both labels match.
		Font fnt = yesButton.getFont().deriveFont(14f);
		yesButton.setFont(fnt);
		noButton.setFont(fnt);

		// Cancel goes on the left and Okay on the right, with a 10-pixel gap between them.
		btnPanel.add(noButton);
		btnPanel.add(Box.createRigidArea(new Dimension(10, 40)));
		btnPanel.add(yesButton);

		this.add(cpanel);
		this.add(Box.createVerticalStrut(10));
		this.add(btnPanel);
		this.add(Box.createVerticalStrut(10));

	}

	public JButton getYesButton() {
		return yesButton;
	}

	public JButton getNoButton() {
		return noButton;
	}

}
