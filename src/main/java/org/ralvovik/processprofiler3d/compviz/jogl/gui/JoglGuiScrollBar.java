package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IScrollBarListener;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * Vertical scroll bar: a track over the whole rect and a thumb as tall as the visible fraction
 * (perc). Scroll position 0 puts the thumb at the top, 1 at the bottom; dragging the thumb moves it
 * with the mouse and tells the listeners.
 */
public class JoglGuiScrollBar extends JoglGuiObject {
	private JoglScreenRect rect = new JoglScreenRect(0.0f, 0.0f, 1.0f, 1.0f);
	private float perc = 1.0f;
	private float scrollPerc = 0.0f;
	private boolean bCanTouch = false;
	private JoglGuiColoredRect track = new JoglGuiColoredRect();
	private JoglGuiColoredRect thumb = new JoglGuiColoredRect();
	private Vector<IScrollBarListener> listeners = new Vector<IScrollBarListener>();

	public JoglGuiScrollBar() {
		track.setColor(JoglGuiStyle.backColor);
		thumb.setColor(JoglGuiStyle.highlightColor);
	}

	@Override
	public boolean getCanTouch() { return bCanTouch; }
	public void setCanTouch(boolean b) { bCanTouch = b; }

	public boolean IsInside(float x, float y) { return bCanTouch && rect.IsInside(x, y); }

	public void setPerc(float p) {
		// Capped at 1 so the thumb is never taller than the track.
		perc = Math.min(1.0f, p);
		UpdateRects();
	}

	public float getScrollPerc() { return scrollPerc; }

	public void setScrollPerc(float p) {
		// Clamped to [0, 1], also for drag steps that overshoot.
		scrollPerc = Math.max(0.0f, Math.min(1.0f, p));
		UpdateRects();
	}

	public JoglVectord4 getRect() { return rect.getRect(); }

	public void setRect(float x, float y, float w, float h) {
		rect = new JoglScreenRect(x, y, w, h);
		UpdateRects();
	}

	public void setRect(JoglVectord4 v) {
		rect = new JoglScreenRect(v);
		UpdateRects();
	}

	public void addScrollbarListener(IScrollBarListener l) { listeners.add(l); }

	private void UpdateRects() {
		track.setRect(rect.getRect());
		float h = rect.getHeight() * perc;
		// Height 1.0 and perc 0.25 give a thumb of 0.25 and 0.75 of travel; scroll position 0.5
		// puts its upper edge 0.375 from where it is at 0.
		float upper = rect.getBottom() - scrollPerc * (rect.getHeight() - h);
		thumb.setRect(rect.getLeft(), upper - h, rect.getWidth(), h);
	}

	/**
	 * Follows the mouse from this press until the button is released.
	 */
	public void StartMoveInteraction(JoglInteractionManager iman, JoglInputMouseEvent e) {
		JoglInteraction drag = new JoglInteraction() {
			// The first drag step is measured from the press point.
			private double lastY = e.getY();

			public void mouseDragged(JoglInputMouseEvent m) {
				// mouse y runs down over [0, 1], the GUI's over 2 units upwards
				float range = rect.getHeight() * (1.0f - perc);
				if (range > 0.0f)
					setScrollPerc(scrollPerc + (float) ((m.getY() - lastY) * 2.0 / range));
				lastY = m.getY();
				// Listeners hear of every drag event, even when the position stays clamped; a copy
				// is iterated so a listener may register others.
				for (IScrollBarListener l : new Vector<IScrollBarListener>(listeners))
					l.OnScrollBarMoved(JoglGuiScrollBar.this, new JoglVectord2(0.0, scrollPerc));
			}

			public boolean mouseReleased(JoglInputMouseEvent m) {
				// The interaction ends itself on release, so each press needs its own
				// StartMoveInteraction.
				iman.removeInteraction(this);
				return false;
			}
		};
		drag.setZLevel(-1000.0f);
		iman.addInteraction(drag);
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		if (!bVisible)
			return;
		track.DrawObject(pipe);
		thumb.DrawObject(pipe);
	}
}
