// Stand-in for the host framework's widgets: a scroll pane.
package org.ralvovik.framework.util.ui.widgets;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ProMScrollPane extends JScrollPane {

	public ProMScrollPane(Component view) {
		super(view);
	}
}
