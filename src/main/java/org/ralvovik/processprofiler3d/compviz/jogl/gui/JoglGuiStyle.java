package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * Shared look of the GUI panels: text scale (set from the preferences) and the colours of
 * backgrounds, highlighted and disabled controls.
 */
public class JoglGuiStyle {
	/**
	 * Shared by all panels; a change shows in whatever reads it afterwards.
	 */
	public static double textScale = 1.25;

	/**
	 * Components are RGBA in [0, 1], the last being alpha.
	 */
	public static JoglVectord4 backColor = new JoglVectord4(0.15, 0.15, 0.15, 0.85);
	public static JoglVectord4 highlightColor = new JoglVectord4(0.3, 0.45, 0.75, 0.9);
	public static JoglVectord4 transparentColor = new JoglVectord4(0.0, 0.0, 0.0, 0.0);
	public static JoglVectord4 disabledColor = new JoglVectord4(0.4, 0.4, 0.4, 0.85);
}
