// Stand-in for the host framework's widgets: shared colours.
package org.ralvovik.framework.util.ui.widgets;

import java.awt.Color;

public class WidgetColors {

	/** Text on the dark property rows. */
	public static Color TEXT_COLOR = new Color(230, 230, 230);
}
