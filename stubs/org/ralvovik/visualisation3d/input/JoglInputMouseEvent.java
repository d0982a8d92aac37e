// Stand-in for the 3D engine's input: a mouse event, position normalised to [0,1] of the panel
// (y downwards), AWT button numbers.
package org.ralvovik.visualisation3d.input;

import org.ralvovik.visualisation3d.maths.JoglVectord2;

public class JoglInputMouseEvent {
	private final int button;
	private final double x, y;
	private final boolean shift, control;

	public JoglInputMouseEvent(int button, double x, double y, boolean shift, boolean control) {
		this.button = button;
		this.x = x;
		this.y = y;
		this.shift = shift;
		this.control = control;
	}
	public int getButton() { return button; }
	public double getX() { return x; }
	public double getY() { return y; }
	public JoglVectord2 getPoint() { return new JoglVectord2(x, y); }
	public boolean isShiftDown() { return shift; }
	public boolean isControlDown() { return control; }
}
