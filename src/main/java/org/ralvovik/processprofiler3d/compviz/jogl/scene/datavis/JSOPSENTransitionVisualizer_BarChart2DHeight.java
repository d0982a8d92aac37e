/*
 * For each transition of the layer's subnet, builds a two-dimensional bar-chart group with bar
 * height 50, appends it to the layer's elements and then has the layer build its quad mesh.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

public class JSOPSENTransitionVisualizer_BarChart2DHeight extends JSOPSENTransitionVisualizer_Base
{
	public JSOPSENTransitionVisualizer_BarChart2DHeight(JSOPSENTransitionVisualizationLayer tv)
	{
		super(tv);
	}

	@Override
	public void VisualizeTransitionData(VisualisationDataPipeline tdp)
	{	
		VisualizeTransitionDataBar2D(tdp, 50.0);
		// Called after the groups are added so the mesh covers all of them.
		tv.CreateQuadMesh();
	}

	
	private void VisualizeTransitionDataBar2D(VisualisationDataPipeline tdp, double barHeight)
	{
		for(JSOPnTransition t : tv.snet.getTransitions())
		{
			JSODataVisGroup group = new JSODataVisGroupBarChart2D(t, tdp, barHeight);
			tv.elements.add(group);
		}
	}	
}
