/*
 * Clips its children to a rectangle given in GUI coordinates, which span -1 to 1 on each axis. On
 * every draw the rect is mapped to window pixels from the GUI's current size, the scissor test is
 * switched on, the children draw in insertion order, and the test is switched off again.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

/**
 * Draws its children clipped to its rect (GL scissor test, rect converted to pixels of the GUI).
 */
public class JoglGuiScissorBox extends JoglGuiObject {
	private JSOGraphicalUserInterface gui;
	private JoglScreenRect rect = new JoglScreenRect(0.0f, 0.0f, 1.0f, 1.0f);
	private Vector<JoglGuiObject> children = new Vector<JoglGuiObject>();

	public JoglGuiScissorBox(JSOGraphicalUserInterface gui) {
		this.gui = gui;
	}

	public void setRect(JoglVectord4 v) { rect = new JoglScreenRect(v); }
	public void addChild(JoglGuiObject o) { children.add(o); }
	public void removeChild(JoglGuiObject o) { children.remove(o); }

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		if (!bVisible)
			return;
		// Half sizes map -1..1 to pixels: with a width of 800, left -0.5 gives (-0.5 + 1) * 400 =
		// 200; width and height round up so a partly covered pixel stays inside.
		double w = gui.getWidth() * 0.5, h = gui.getHeight() * 0.5;
		pipe.gl.glEnable(GL.GL_SCISSOR_TEST);
		pipe.gl.glScissor((int) ((rect.getLeft() + 1.0) * w), (int) ((rect.getTop() + 1.0) * h),
				(int) Math.ceil(rect.getWidth() * w), (int) Math.ceil(rect.getHeight() * h));
		// Iterates a copy, so a child may add or remove children while drawing.
		for (JoglGuiObject o : new Vector<JoglGuiObject>(children))
			o.DrawObject(pipe);
		pipe.gl.glDisable(GL.GL_SCISSOR_TEST);
	}
}
