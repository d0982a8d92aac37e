/*
 * Callback that receives a GUI scroll bar and its new position after the bar is moved.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiScrollBar;
import org.ralvovik.visualisation3d.maths.JoglVectord2;

public interface IScrollBarListener {
	public void OnScrollBarMoved(JoglGuiScrollBar scrollBar,JoglVectord2 position);
}
