// Stand-in for the 3D engine's input: a wheel event (AWT rotation sign), position normalised like
// JoglInputMouseEvent.
package org.ralvovik.visualisation3d.input;

public class JoglInputMouseWheelEvent {
	private final int rotation;
	private final double x, y;

	public JoglInputMouseWheelEvent(int rotation, double x, double y) { this.rotation = rotation; this.x = x; this.y = y; }
	public int getWheelRotation() { return rotation; }
	public double getX() { return x; }
	public double getY() { return y; }
}
