// Stand-in for the host's widget library: makes widgets.
package com.fluxicon.slickerbox.factory;

import javax.swing.JCheckBox;

public class SlickerFactory {

	private static final SlickerFactory INSTANCE = new SlickerFactory();

	public static SlickerFactory instance() {
		return INSTANCE;
	}

	public JCheckBox createCheckBox(String label, boolean selected) {
		return new JCheckBox(label, selected);
	}
}
