/*
 * Base type for grid materials; both hooks do nothing here, and subclasses override them to change
 * depth handling and colour.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class MaterialGridBase extends JoglMaterial {
	public void setDepthState(boolean bDepthOff)
	{

	}
	
	public void DrawColor(JoglVectord4 gridColor) {
			
	}
}
