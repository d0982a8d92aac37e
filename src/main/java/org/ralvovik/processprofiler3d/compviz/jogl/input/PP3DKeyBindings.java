/*
 * Extends the inherited default key bindings with one public static key code per viewer action,
 * each set to a java.awt.event.KeyEvent virtual key constant.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.input;

import java.awt.event.KeyEvent;

import org.ralvovik.visualisation3d.input.DefaultKeyBindings;

public class PP3DKeyBindings extends DefaultKeyBindings {
	/**
	 * The fields are not final, so any code can reassign a binding at run time.
	 */
	public static int InitVR = KeyEvent.VK_V;
	public static int SwitchCameraMode = KeyEvent.VK_C;
	public static int ToggleFloatingLabels = KeyEvent.VK_F;
	public static int ToggleGrid = KeyEvent.VK_G;
	public static int ToggleInfoPanel = KeyEvent.VK_I;
	public static int ToggleSubprocess = KeyEvent.VK_N;
	public static int TakeScreenshot = KeyEvent.VK_U;	
	public static int TakeScreenshotSVG = KeyEvent.VK_Y;
	public static int ToggleReplay = KeyEvent.VK_M;
	public static int ToggleTransVisMethod = KeyEvent.VK_O;
	public static int ToggleEdgeVisMethod = KeyEvent.VK_P;
}
