// Stand-in for the host framework's widgets: the column of property rows inside a properties panel; it takes the
// width of the view, so wide rows shrink rather than scroll sideways.
package org.ralvovik.framework.util.ui.widgets;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;

public class ProMScrollablePanel extends JPanel implements Scrollable {

	public ProMScrollablePanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
		return visible.height;
	}

	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
