/*
 * Colors bars by bin index, giving indices 1 to 6 distinct colors and every other index white.
 * Selected and unselected bars get identical colors, so under this style a selection shows only
 * through the histogram's selection shading and frame.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.visualisation3d.maths.JoglColor4;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiHistogramStyleResourceCohorts extends JoglGuiHistogramStyle {

	@Override
	public JoglVectord4 getUnselectedBarColor(int i) { 
		if(i==1) return JoglColor4.RED;
		if(i==2) return JoglColor4.GREEN;
		if(i==3) return JoglColor4.BLUE;
		if(i==4) return JoglColor4.CYAN;
		if(i==5) return JoglColor4.MAGENTA;
		if(i==6) return JoglColor4.YELLOW;
		return JoglColor4.WHITE; 
	}
	
	@Override
	public JoglVectord4 getSelectedBarColor(int i) {
		if(i==1) return JoglColor4.RED;
		if(i==2) return JoglColor4.GREEN;
		if(i==3) return JoglColor4.BLUE;
		if(i==4) return JoglColor4.CYAN;
		if(i==5) return JoglColor4.MAGENTA;
		if(i==6) return JoglColor4.YELLOW;
		return JoglColor4.WHITE;
	}
}
