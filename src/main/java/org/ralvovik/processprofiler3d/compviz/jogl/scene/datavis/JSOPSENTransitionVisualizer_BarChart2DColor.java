/*
 * For each transition of the layer's subnet, builds a colour-coded two-dimensional bar-chart group
 * using heights 10 and 5, appends it to the layer's elements, then has the layer build its quad
 * mesh.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

public class JSOPSENTransitionVisualizer_BarChart2DColor extends JSOPSENTransitionVisualizer_Base
{

	public JSOPSENTransitionVisualizer_BarChart2DColor(JSOPSENTransitionVisualizationLayer tv)
	{
		super(tv);
	}
	
	@Override
	public void VisualizeTransitionData(VisualisationDataPipeline tdp)
	{	
		VisualizeTransitionDataBar2DColor(tdp, 10.0, 5.0);
		tv.CreateQuadMesh();
	}
	
	private void VisualizeTransitionDataBar2DColor(VisualisationDataPipeline tdp, double barHeight, double barHeight2)
	{
		for(JSOPnTransition t : tv.snet.getTransitions())
		{
			// The element list is not cleared here, so groups already in it stay alongside the new
			// ones.
			JSODataVisGroup group = new JSODataVisGroupBarChart2DColor(t, tdp, barHeight, barHeight2);
			tv.elements.add(group);
		}
	}
}
