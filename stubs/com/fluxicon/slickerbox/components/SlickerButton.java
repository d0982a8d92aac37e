// Stand-in for the host's widget library: a plain push button.
package com.fluxicon.slickerbox.components;

import javax.swing.JButton;

public class SlickerButton extends JButton {

	public SlickerButton(String text) {
		super(text);
	}
}
