// Stand-in for the host's user-interface library: a coloured button with an optional icon; lighter while the mouse is over it.
package org.deckfour.uitopia.ui.components;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageLozengeButton extends JButton {

	public ImageLozengeButton(BufferedImage icon, String label, Color color, Color hoverColor, int iconGap) {
		super(label, icon == null ? null : new ImageIcon(icon));
		setIconTextGap(iconGap);
		setBackground(color);
		setFocusPainted(false);
		getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setBackground(getModel().isRollover() ? hoverColor : color);
			}
		});
	}

	public void setLabelColor(Color color) {
		setForeground(color);
	}
}
