/*
 * Default bar coloring: red for unselected bars and green for selected bars, whatever the bin
 * index.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.visualisation3d.maths.JoglColor4;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiHistogramStyle {

	public JoglVectord4 getUnselectedBarColor(int i) { return JoglColor4.RED; }
	public JoglVectord4 getSelectedBarColor(int i) { return JoglColor4.GREEN; }
}
