// Stand-in for the host's widget library: a dark panel with rounded corners, one row of a properties panel.
package com.fluxicon.slickerbox.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class RoundedPanel extends JPanel {

	public RoundedPanel() {
		setOpaque(false);
		setBackground(new Color(80, 80, 80));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRoundRect(0, 0, getWidth(), getHeight(), 16, 16);
	}
}
