/*
 * Holds the shared gray background colour used by the message dialog.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Color;

public class ProMUIColors {
	public static Color BACKGROUND_GRAY = new Color(150,150,150);
}
