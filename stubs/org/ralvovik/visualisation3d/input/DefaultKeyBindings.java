// Stand-in for the 3D engine's input: default camera key bindings (AWT key codes; static and
// non-final so they can be rebound).
package org.ralvovik.visualisation3d.input;

import java.awt.event.KeyEvent;

public class DefaultKeyBindings {
	public static int Camera_Up = KeyEvent.VK_W;
	public static int Camera_Up2 = KeyEvent.VK_UP;
	public static int Camera_Down = KeyEvent.VK_S;
	public static int Camera_Down2 = KeyEvent.VK_DOWN;
	public static int Camera_Left = KeyEvent.VK_A;
	public static int Camera_Left2 = KeyEvent.VK_LEFT;
	public static int Camera_Right = KeyEvent.VK_D;
	public static int Camera_Right2 = KeyEvent.VK_RIGHT;
	public static int Camera_RotateLeft = KeyEvent.VK_Q;
	public static int Camera_RotateRight = KeyEvent.VK_E;
	public static int Camera_Run = KeyEvent.VK_SHIFT;
}
