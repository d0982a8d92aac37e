// Stand-in for the 3D engine's input: a key event with AWT key code and typed char.
package org.ralvovik.visualisation3d.input;

public class JoglInputKeyEvent {
	private final int keyCode;
	private final char keyChar;

	public JoglInputKeyEvent(int keyCode, char keyChar) { this.keyCode = keyCode; this.keyChar = keyChar; }
	public int getKeyCode() { return keyCode; }
	public char getKeyChar() { return keyChar; }
}
