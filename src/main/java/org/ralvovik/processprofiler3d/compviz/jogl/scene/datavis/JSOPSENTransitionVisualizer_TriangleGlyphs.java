/*
 * Builds a triangle glyph group of height 40 for each transition of the layer's subnet, passing
 * the subnet too, adds each to the layer's elements and then asks the layer for a triangle mesh
 * instead of a quad mesh.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTransitionVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;

public class JSOPSENTransitionVisualizer_TriangleGlyphs extends JSOPSENTransitionVisualizer_Base
{

	public JSOPSENTransitionVisualizer_TriangleGlyphs(JSOPSENTransitionVisualizationLayer tv)
	{
		super(tv);
	}
	
	@Override
	public void VisualizeTransitionData(VisualisationDataPipeline tdp)
	{	
		VisualizeTransitionDataTri(tdp, 40.0);
		tv.CreateTriMesh();
	}

	
	private void VisualizeTransitionDataTri(VisualisationDataPipeline tdp, double triHeight)
	{
		for(JSOPnTransition t : tv.snet.getTransitions())
			tv.elements.add(new JSODataVisTriangleGroup(tv.snet, t, tdp, triHeight));
	}	
}
