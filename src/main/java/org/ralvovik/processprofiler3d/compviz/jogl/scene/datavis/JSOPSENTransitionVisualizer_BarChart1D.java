/*
 * For each transition of the layer's subnet, builds a one-dimensional bar-chart group with bar
 * height 10, appends it to the layer's elements and then has the layer build its quad mesh.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

public class JSOPSENTransitionVisualizer_BarChart1D extends JSOPSENTransitionVisualizer_Base
{

	public JSOPSENTransitionVisualizer_BarChart1D(JSOPSENTransitionVisualizationLayer tv)
	{
		super(tv);
	}
	
	@Override
	public void VisualizeTransitionData(VisualisationDataPipeline tdp)
	{	
		VisualizeTransitionDataBar1D(tdp, 10.0);
		// Runs after the loop so the mesh is built from the groups just added.
		tv.CreateQuadMesh();
	}

	
	private void VisualizeTransitionDataBar1D(VisualisationDataPipeline tdp, double barHeight)
	{
		for(JSOPnTransition t : tv.snet.getTransitions())
		{
			JSODataVisGroup group = new JSODataVisGroupBarChart1D(t, tdp, barHeight);
			tv.elements.add(group);
		}
	}
}
